/*
 * Starts VideoActivity for a tapped grid cell unless KidsAppUtils.checkWatchLimit returns true.
 * The title, VID, time, start time and end time come from the tags that GroupAdapter.getView put
 * on the cell view. It reaches GroupActivity through the GroupCheckRunnable that created it.
 */
package azlo.solutions.kidsapp;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class GroupItemClickListener implements AdapterView.OnItemClickListener {

	final GroupCheckRunnable checkRunnable;

	GroupItemClickListener(GroupCheckRunnable checkRunnable) {
		this.checkRunnable = checkRunnable;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// check if watch limit is reached
		if (KidsAppUtils.checkWatchLimit(this.checkRunnable.groupActivity)) {
			return;
		}
		// These tag keys must match the ones set in GroupAdapter.getView; the GameDesc key holds
		// the VID.
		final String strTitle = view.getTag(R.string.Title).toString();
		final String strKey = view.getTag(R.string.GameDesc).toString();
		final String strTime = view.getTag(R.string.Time).toString();
		final String strStartTime = view.getTag(R.string.StartTime).toString();
		final String strEndTime = view.getTag(R.string.EndTime).toString();
		// Clears standalonePlayerLaunched before the video starts.
		KidsAppUtils.standalonePlayerLaunched = false;

		Intent intent = new Intent(this.checkRunnable.groupActivity, VideoActivity.class);
		intent.putExtra("Group_Name", this.checkRunnable.groupActivity.groupName);
		intent.putExtra("Title", strTitle);
		intent.putExtra("VID", strKey);
		intent.putExtra("VideoTime", strTime);
		intent.putExtra("VideoStartTime", strStartTime);
		intent.putExtra("VideoEndTime", strEndTime);
		// If a VideoActivity is already in the task, the activities above it are closed first.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.checkRunnable.groupActivity.startActivity(intent);
	}
}

/*
 * Polls GroupActivity on its handler until the group's data is ready, then shows the grid. Each
 * run checks loadFailed first and shows an error dialog without reposting. It then checks loading
 * and reposts itself after 500 ms if that is still true. Otherwise it reveals the option boxes
 * and, in auto play mode, may start one random video. Finally it binds a new GroupAdapter and
 * GroupItemClickListener to the grid and swaps the loading layout for the main one.
 */
package azlo.solutions.kidsapp;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

final class GroupCheckRunnable implements Runnable {
	final GroupActivity groupActivity;

	GroupCheckRunnable(GroupActivity groupActivity) {
		this.groupActivity = groupActivity;
	}

	@Override
	public final void run() {

		// loadFailed is checked before loading, so a failed load ends the polling for good.
		if (this.groupActivity.loadFailed) {
			KidsAppUtils.showErrorDialog(this.groupActivity);
			return;
		}

		if (this.groupActivity.loading) {
			// Reposts this same instance; GroupActivity.onBackPressed removes it from the queue.
			this.groupActivity.handler.postDelayed(this, 500);
			return;
		}

		// adding items to grid
		this.groupActivity.toddlerModeCheckBox.setVisibility(View.VISIBLE);
		this.groupActivity.autoPlayCheckBox.setVisibility(View.VISIBLE);

		// auto play
		if (this.groupActivity.autoPlayMode) {
			// A video starts only when checkWatchLimit returns false. The first entry of
			// randomIndices picks it, and the extras match those GroupItemClickListener sends.
			if (!KidsAppUtils.checkWatchLimit(this.groupActivity)) {

				KidsAppUtils.fillRandomIndices(KidsAppUtils.groupItems.size(), KidsAppUtils.groupItems.size());
				HashMap<String, String> item = KidsAppUtils.groupItems
						.get(KidsAppUtils.randomIndices.get(0));
				Intent intent = new Intent(this.groupActivity, VideoActivity.class);
				intent.putExtra("Group_Name", this.groupActivity.groupName);
				intent.putExtra("Title", item.get("Title"));
				intent.putExtra("VID", item.get("VID"));
				intent.putExtra("VideoTime", item.get("Time"));
				intent.putExtra("VideoStartTime", item.get("StartTime"));
				intent.putExtra("VideoEndTime", item.get("EndTime"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.groupActivity.startActivity(intent);
			}
		}

		// The adapter holds the current groupItems reference; a later reassignment of that list is
		// not reflected in the grid.
		GroupActivity.GroupAdapter adapter = this.groupActivity.new GroupAdapter(this.groupActivity,
				KidsAppUtils.groupItems);
		// The grid is bound even after an auto play launch, so coming back to this screen finds it
		// ready.
		this.groupActivity.gridView.setAdapter(adapter);
		this.groupActivity.gridView.setOnItemClickListener(new GroupItemClickListener(this));

		// update ui
		this.groupActivity.loadingLayout.setVisibility(View.GONE);
		this.groupActivity.mainLayout.setVisibility(View.VISIBLE);
		return;
	}
}

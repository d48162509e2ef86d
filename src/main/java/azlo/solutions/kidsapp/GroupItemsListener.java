package azlo.solutions.kidsapp;

import com.google.firebase.database.a;
import com.google.firebase.database.b;
import com.google.firebase.database.m;

import java.util.HashMap;

/**
 * Receives a group's items from the database and fills thirdList, also storing one random item's
 * VID as the group thumbnail.
 */
final class GroupItemsListener implements m {
	final GroupActivity groupActivity;

	GroupItemsListener(GroupActivity groupActivity) {
		this.groupActivity = groupActivity;
	}

	@Override
	public final void a(a dataSnapshot) {
		KidsAppUtils.thirdList.clear();
		// used to select group thumbnail
		int childCount = (int) dataSnapshot.a.b.c();
		// rand ranges over 0 to childCount-1; it is compared after each add, so rand 0 never
		// matches and a list of n items never picks the first.
		int rand = childCount > 0 ? KidsAppUtils.random.nextInt(childCount) : 0;
		// extracting items of a group
		for (a child : dataSnapshot.c()) {
			HashMap<String, String> temp = new HashMap<String, String>();
			temp.put("Title", child.a("Title").a(String.class));
			temp.put("VID", child.a("VID").a(String.class));
			// Time, StartTime and EndTime may be absent and default to ""; Title and VID are read
			// as they are.
			temp.put("Time", (child.a("Time").a()) ? (String) child.a("Time").a(String.class) : "");
			temp.put("StartTime", (child.a("StartTime").a()) ? (String) child.a("StartTime").a(String.class) : "");
			temp.put("EndTime", (child.a("EndTime").a()) ? (String) child.a("EndTime").a(String.class) : "");

			KidsAppUtils.thirdList.add(temp);
			if (rand == KidsAppUtils.thirdList.size()) {
				SplashActivity.database.a("GroupInfo/" + GroupActivity.groupIndex + "/Group_Img")
						.a((Object) child.a("VID").a(String.class));
			}

		}

		// An empty result counts as a failure, so the check runnable shows the error dialog
		// instead of an empty grid.
		if (KidsAppUtils.thirdList.size() == 0) {
			this.groupActivity.loadFailed = true;
		} else {
			this.groupActivity.loading = false;
		}

		// moving watched videos at end
		GroupActivity.moveWatchedToEnd();

	}

	@Override
	public final void a(b databaseError) {
		this.groupActivity.loadFailed = true;
	}

}

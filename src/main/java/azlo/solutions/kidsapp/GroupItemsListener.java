package azlo.solutions.kidsapp;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

/**
 * Receives a group's items from the database and fills groupItems, also storing one random item's
 * VID as the group thumbnail.
 */
final class GroupItemsListener implements ValueEventListener {
	final GroupActivity groupActivity;

	GroupItemsListener(GroupActivity groupActivity) {
		this.groupActivity = groupActivity;
	}

	@Override
	public final void onDataChange(DataSnapshot dataSnapshot) {
		KidsAppUtils.groupItems.clear();
		// used to select group thumbnail
		int childCount = (int) dataSnapshot.getChildrenCount();
		// rand ranges over 0 to childCount-1 and is compared with the index of the item just added.
		int rand = childCount > 0 ? KidsAppUtils.random.nextInt(childCount) : 0;
		// extracting items of a group
		for (DataSnapshot child : dataSnapshot.getChildren()) {
			HashMap<String, String> temp = new HashMap<String, String>();
			temp.put("Title", child.child("Title").getValue(String.class));
			temp.put("VID", child.child("VID").getValue(String.class));
			// Time, StartTime and EndTime may be absent and default to ""; Title and VID are read
			// as they are.
			temp.put("Time", (child.child("Time").exists()) ? (String) child.child("Time").getValue(String.class) : "");
			temp.put("StartTime", (child.child("StartTime").exists()) ? (String) child.child("StartTime").getValue(String.class) : "");
			temp.put("EndTime", (child.child("EndTime").exists()) ? (String) child.child("EndTime").getValue(String.class) : "");

			KidsAppUtils.groupItems.add(temp);
			if (rand == KidsAppUtils.groupItems.size() - 1) {
				SplashActivity.database.a("GroupInfo/" + GroupActivity.groupIndex + "/Group_Img")
						.a((Object) child.child("VID").getValue(String.class));
			}

		}

		// An empty result counts as a failure, so the check runnable shows the error dialog
		// instead of an empty grid.
		if (KidsAppUtils.groupItems.size() == 0) {
			this.groupActivity.loadFailed = true;
		} else {
			this.groupActivity.loading = false;
		}

		// moving watched videos at end
		GroupActivity.moveWatchedToEnd();

	}

	@Override
	public final void onCancelled(DatabaseError databaseError) {
		this.groupActivity.loadFailed = true;
	}

}

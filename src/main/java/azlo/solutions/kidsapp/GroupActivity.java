/*
 * Shows one group of videos as a thumbnail grid by filling the shared KidsAppUtils.groupItems list
 * and then handing display to GroupCheckRunnable. onCreate reads the intent extras, then builds
 * groupItems locally from watchHistory for a history day or the recent list, or asks the database
 * and lets GroupItemsListener fill it. The loading and loadFailed flags connect the two sides: the
 * local branches or the listener set them, and GroupCheckRunnable, posted on handler every 500 ms,
 * waits on them before it builds the grid. GroupItemsListener reads the static groupIndex, so it
 * has to be set before that listener fires.
 */
package azlo.solutions.kidsapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantemex.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupActivity extends Activity {
	/**
	 * Set from the "GrpIndex" extra in each onCreate. For history groups it holds a day label with
	 * a watched-time suffix; otherwise GroupItemsListener uses it in the database path where the
	 * group thumbnail VID is written.
	 */
	public static String groupIndex = "";
	RelativeLayout loadingLayout, mainLayout;
	GridView gridView;
	Handler handler;
	/**
	 * While loading is true, GroupCheckRunnable reposts itself. When loadFailed is true, it shows
	 * the error dialog and stops polling, whatever loading holds.
	 */
	boolean loadFailed = false, loading = false;
	String groupName = "";
	/**
	 * Taken from the intent extra, not from the "AutoPlayMode" preference behind autoPlayCheckBox.
	 */
	boolean autoPlayMode = false;
	CheckBox toddlerModeCheckBox, autoPlayCheckBox;
	TextView titleView;

	/**
	 * Binds each map in items to a gallery_item view. getItem and getItemId return nothing useful,
	 * so the row's values reach GroupItemClickListener through view tags instead.
	 */
	public final class GroupAdapter extends BaseAdapter {

		private Activity activity;
		ArrayList<HashMap<String, String>> items;
		private LayoutInflater inflater = null;

		public GroupAdapter(Activity activity, ArrayList<HashMap<String, String>> contDesc) {
			super();
			this.activity = activity;
			this.items = contDesc;
			inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public final int getCount() {
			return this.items.size();
		}

		@Override
		public final Object getItem(int position) {
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return 0;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View localView = null;
			final HashMap<String, String> item = this.items.get(position);
			// A recycled convertView is reused as it is, so every field below must be set on each
			// call, or a value from another row would still show.
			if (convertView == null) {
				localView = new View(this.activity.getApplicationContext());
				localView = inflater.inflate(R.layout.gallery_item, null);
			} else {
				localView = (View) convertView;
			}
			final TextView tvTitle = (TextView) localView.findViewById(R.id.tvGameNameGI);
			final ImageView ivImage = (ImageView) localView.findViewById(R.id.ivGameImage);
			final TextView tvTime = (TextView) localView.findViewById(R.id.tvTime);
			final String strTitle = item.get("Title");
			final String strVID = item.get("VID");
			final String strTime = item.get("Time");

			String strStartTime = (String) item.get("StartTime");
			String strEndTime = (String) item.get("EndTime");

			// The keys are string resource ids because View.setTag(int, Object) needs an
			// application resource id. GroupItemClickListener reads the same five keys back.
			localView.setTag(R.string.Title, strTitle);
			localView.setTag(R.string.GameDesc, strVID);
			localView.setTag(R.string.Time, strTime);
			localView.setTag(R.string.StartTime, strStartTime);
			localView.setTag(R.string.EndTime, strEndTime);

			tvTitle.setText(strTitle);
			tvTime.setText(strTime);
			// Watched state is a preference keyed by the VID itself and defaults to false, so
			// unwatched titles are blue and watched ones are black.
			boolean watched = KidsAppUtils.prefs.getBoolean(strVID, false);
			if (watched) {
				tvTitle.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.black));
			} else {
				tvTitle.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.blue));
			}
			String strImagePath = "https://img.youtube.com/vi/" + strVID + "/default.jpg";
			ImageLoader.with(GroupActivity.this).load(strImagePath).placeholder(R.drawable.downloading).into(ivImage, null);

			return localView;
		}
	}

	/**
	 * Lets the screen show over the lock screen and keeps it on while this activity is attached.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Pending GroupCheckRunnable posts are dropped first, so the poller cannot touch the grid
	 * after the activity is gone. Leaving while still loading sets adRequested before
	 * showInterstitial is called.
	 */
	@Override
	public void onBackPressed() {

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (loading) {
			KidsAppUtils.adRequested = true;
		}
		KidsAppUtils.showInterstitial();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, which throws otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_group);
		loadingLayout = findViewById(R.id.rlGrpLoading);
		mainLayout = findViewById(R.id.rlGrpMain);
		gridView = (GridView) findViewById(R.id.gvGrid);
		toddlerModeCheckBox = (CheckBox) findViewById(R.id.checkBoxTM);
		autoPlayCheckBox = (CheckBox) findViewById(R.id.checkBoxAP);

		// initializing options
		KidsAppUtils.toddlerMode = KidsAppUtils.prefs.getBoolean("ToddlerMode", true);
		// The listener below writes only the preference, with a synchronous commit;
		// KidsAppUtils.toddlerMode is read from the stored value just above, which defaults to
		// true.
		toddlerModeCheckBox.setChecked(KidsAppUtils.toddlerMode);
		toddlerModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(CompoundButton view, boolean checked) {
				SharedPreferences.Editor edit = KidsAppUtils.prefs.edit();
				edit.putBoolean("ToddlerMode", checked);
				edit.commit();
			}
		});

		boolean autoPlayEnabled = KidsAppUtils.prefs.getBoolean("AutoPlayMode", false);
		autoPlayCheckBox.setChecked(autoPlayEnabled);
		autoPlayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(CompoundButton view, boolean checked) {
				SharedPreferences.Editor edit = KidsAppUtils.prefs.edit();
				edit.putBoolean("AutoPlayMode", checked);
				edit.commit();
			}
		});

		// hiding options
		toddlerModeCheckBox.setVisibility(View.GONE);
		// Both boxes stay hidden until GroupCheckRunnable reveals them once loading ends.
		autoPlayCheckBox.setVisibility(View.GONE);

		// showing loading screen
		loadingLayout.setVisibility(View.VISIBLE);
		mainLayout.setVisibility(View.GONE);

		groupIndex = getIntent().getStringExtra("GrpIndex");
		groupName = getIntent().getStringExtra("Group_Name");
		autoPlayMode = getIntent().getBooleanExtra("AutoPlayMode", false);

		// A missing or empty name finishes the activity at once. The return keeps the poller and
		// the ad load from starting for an activity that is finishing.
		if (groupName == null || groupName.length() == 0) {
			Toast.makeText(this, "Nothing Found", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// setting title
		titleView = (TextView) findViewById(R.id.tvTitleG10);
		titleView.setText(groupName);

		// In auto play mode groupItems is not rebuilt, so whatever list is already there is used
		// and loading stays false.
		if (!autoPlayMode) {
			String strName = groupName;

			// groupItems is shared and static, so it is emptied before any branch refills it.
			// loading stays true until a branch or GroupItemsListener ends it.
			KidsAppUtils.groupItems.clear();
			loadFailed = false;
			loading = true;

			// History groups are built locally from watchHistory, so loading ends at once and no
			// database call is made.
			if (groupName.compareTo("My Watch History") == 0) {

				// extrating day & date from group index
				String strDayNDate;
				int index;
				// With groupIndex "X(Y) - 1 Hr 5 Min", index points at the ")", so strDayNDate
				// becomes "X(Y)". The four characters ") - " are then skipped, giving strName "My
				// Watch History#X(Y)#1 Hr 5 Min". Without that marker, the whole index is used as
				// the day.
				if ((index = groupIndex.indexOf(") - ")) > 0) {
					strDayNDate = groupIndex.substring(0, index + 1);
					strName = strName + "#" + strDayNDate + "#" + groupIndex.substring(index + 4);
				} else {
					strDayNDate = groupIndex;
					strName = strName + "#" + groupIndex;
				}

				// setting title : name, day, time duration
				titleView.setText(KidsAppUtils.colorLines(new String[]{strName}));

				// extracting group details
				KidsAppUtils.groupItems.clear();
				for (int i = 0; i < KidsAppUtils.watchHistory.size(); i++) {
					HashMap<String, String> temp = KidsAppUtils.watchHistory.get(i);
					// Keeps only the entries whose DayNDate equals the parsed day, in watchHistory
					// order.
					if ((temp.get("DayNDate").compareTo(strDayNDate) == 0)) {
						KidsAppUtils.groupItems.add(temp);
					}
				}

				// The history branches clear loading at once, so the first poll builds the grid.
				loading = false;

			} else if (groupName.compareTo("My recently watched videos") == 0) {
				// Takes at most recentlyWatchedLimit entries from the front of watchHistory.
				int count = (KidsAppUtils.watchHistory.size() <= KidsAppUtils.recentlyWatchedLimit) ? KidsAppUtils.watchHistory.size()
						: KidsAppUtils.recentlyWatchedLimit;
				// With a limit of 10, three history entries give count 3 and 25 entries give 10.
				for (int i = 0; i < count; i++) {
					HashMap<String, String> map = KidsAppUtils.watchHistory.get(i);
					KidsAppUtils.groupItems.add(map);
				}
				loading = false;
			} else {
				// Nothing waits here. The GroupItemsListener passed in later sets loading to
				// false, or sets loadFailed to true when the result is empty or the read is
				// cancelled.
				SplashActivity.database.a("GroupItemsDetails/" + strName).a(new GroupItemsListener(this));
			}
		}

		// The handler is kept in a field so onBackPressed can clear its queue. The first poll runs
		// 500 ms after this line.
		if (handler == null) {
			handler = new Handler();
		}
		handler.postDelayed(new GroupCheckRunnable(this), 500);
		// The second argument is the "LoadNextAd" preference, which defaults to true.
		KidsAppUtils.loadInterstitial(this, KidsAppUtils.prefs.getBoolean("LoadNextAd", true));
	}

	/**
	 * Shuffles groupItems, then puts unwatched videos first and watched ones after, each part
	 * keeping the shuffled order.
	 */
	static void moveWatchedToEnd() {
		ArrayList<HashMap<String, String>> temp = new ArrayList<>();
		ArrayList<HashMap<String, String>> tempWatched = new ArrayList<>();

		// Both arguments are the list size. The loop below then reads groupItems in the order held
		// by randomIndices.
		KidsAppUtils.fillRandomIndices(KidsAppUtils.groupItems.size(), KidsAppUtils.groupItems.size());

		// picking unwatched videos, watched videos saved in tempWatched
		for (int i = 0; i < KidsAppUtils.randomIndices.size(); i++) {
			HashMap<String, String> tempObj = KidsAppUtils.groupItems.get(KidsAppUtils.randomIndices.get(i));
			String vidUrl = tempObj.get("VID");
			// Uses the same preference key as getView: the VID, which reads as false when never
			// set.
			boolean watched = KidsAppUtils.prefs.getBoolean(vidUrl, false);
			if (!watched) {
				temp.add(tempObj);
			} else {
				tempWatched.add(tempObj);
			}
		}

		// unwatched videos at top and watched videos at bottom
		temp.addAll(tempWatched);

		// final list ready
		KidsAppUtils.groupItems.clear();
		// groupItems now points to a copy of temp. The clear above has already emptied the old
		// list object.
		KidsAppUtils.groupItems = (ArrayList<HashMap<String, String>>) temp.clone();
	}
}

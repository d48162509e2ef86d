/*
 * Lists the days found in watch history, each with its watched time, and holds the daily watch
 * limit and recently-watched settings in the list footer. onCreate groups watchHistory by DayNDate
 * and appends the time read from preferences. It then shows the first page through loadMoreItems,
 * which grows the page by 7 on each "more" tap. Tapping a day opens GroupActivity as "My Watch
 * History" with that row's label. The limit is edited in the static watchLimit, in 10-minute steps
 * with anything above 30 meaning no limit, and it is saved only from onBackPressed.
 */
package azlo.solutions.kidsapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryActivity extends Activity {
	RelativeLayout loadingLayout, mainLayout;
	/**
	 * Holds one label per distinct DayNDate, suffixed with " - H Hr M Min". Its positions match
	 * the list rows, and the label is what GroupActivity parses as GrpIndex.
	 */
	public static ArrayList<String> dayItems = new ArrayList<String>();
	/**
	 * This is the adapter's backing list. loadMoreItems refills this same object with a prefix of
	 * dayItems, so the adapter must keep it.
	 */
	public static ArrayList<String> shownItems = new ArrayList<String>();

	ListView historyList;
	ArrayAdapter adapter = null;
	CheckBox recentlyWatchCheckBox;
	/**
	 * TimeOutActivity also reads this field through formatWatchLimit.
	 */
	public static int watchLimit = 1;

	TextView limitLabel;
	TextView moreDataView;
	int pageSize = 7;

	/**
	 * Each unit is 10 minutes. A value of 8 gives 80 minutes, shown as "1 Hour 20 Minutes". A
	 * value of 6 gives "1 Hour" and 3 gives "30 Minutes". Both 0 and anything over 30 give "No
	 * Limit".
	 */
	public static String formatWatchLimit() {
		if (watchLimit > 30) {
			return "No Limit";
		}
		int hours = (watchLimit * 10) / 60;
		int minutes = (watchLimit * 10) % 60;
		if (hours > 0 && minutes > 0) {
			return hours + ((hours > 1) ? " Hours " : " Hour ") + minutes + " Minutes";
		} else if (hours > 0) {
			return hours + ((hours > 1) ? " Hours" : " Hour");
		} else if (minutes > 0) {
			return minutes + " Minutes";
		} else {
			return "No Limit";
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_history);
		loadingLayout = findViewById(R.id.rlHistoryLoading);
		mainLayout = findViewById(R.id.rlHistoryMain);
		historyList = (ListView) findViewById(R.id.lvHistoryList);

		loadingLayout.setVisibility(View.VISIBLE);
		mainLayout.setVisibility(View.GONE);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout footerView = (LinearLayout) inflater.inflate(R.layout.footer_history_list, null, false);
		// The footer is added before loadMoreItems sets the adapter, and it scrolls with the rows.
		historyList.addFooterView(footerView);

		limitLabel = footerView.findViewById(R.id.tvLimitText);

		recentlyWatchCheckBox = (CheckBox) footerView.findViewById(R.id.checkBoxRWV);
		// A stored 31 is the no-limit default.
		watchLimit = KidsAppUtils.prefs.getInt("WatchLimit", 31);
		limitLabel.setText(formatWatchLimit());
		footerView.setVisibility(View.VISIBLE);

		boolean showRecentlyWatched = KidsAppUtils.prefs.getBoolean("ShowRecentlyWatchVideo", true);
		recentlyWatchCheckBox.setChecked(showRecentlyWatched);
		String cboxText = "Show my recently watched " + KidsAppUtils.recentlyWatchedLimit + " videos at top.";
		recentlyWatchCheckBox.setText(cboxText);
		recentlyWatchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(CompoundButton view, boolean checked) {
				SharedPreferences.Editor edit = KidsAppUtils.prefs.edit();
				edit.putBoolean("ShowRecentlyWatchVideo", checked);
				edit.commit();
			}
		});

		SeekBar seekBar = (SeekBar) footerView.findViewById(R.id.seekBar);
		// Progress runs one below watchLimit, so a limit of 31 sets progress 30.
		seekBar.setProgress(watchLimit - 1);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public final void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public final void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Repeated values are skipped. Changes stay in watchLimit and the label until
				// onBackPressed saves them.
				if (progress + 1 == watchLimit) {
					return;
				}
				// Progress is stored plus one, so a progress of 0 means 10 minutes.
				watchLimit = progress + 1;
				limitLabel.setText(formatWatchLimit());
			}
		});

		moreDataView = footerView.findViewById(R.id.tvMoreData);
		moreDataView.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				loadMoreItems();
			}
		});

		// An empty history still opens the screen, with an empty list and no "more" link.
		if (KidsAppUtils.watchHistory.size() == 0) {
			Toast.makeText(this, "Nothing Found", Toast.LENGTH_SHORT).show();
		}

		dayItems.clear();
		HashMap<String, String> temp = new HashMap<>();
		// extracting dates
		for (int i = 0; i < KidsAppUtils.watchHistory.size(); i++) {
			temp = KidsAppUtils.watchHistory.get(i);
			String strDayNDate = temp.get("DayNDate");
			// contains keeps each day once, in the order it is first seen in watchHistory.
			if (!dayItems.contains(strDayNDate)) {
				dayItems.add(strDayNDate);
			}
		}

		// updating dates with watching time
		for (int i = 0; i < dayItems.size(); i++) {
			String strDayNDate = dayItems.get(i);

			// watching time in milisec
			long msec = KidsAppUtils.prefs.getLong(strDayNDate, 0);
			// changing millisec to min
			msec = msec / 60000;
			// extracting hours and minutes out of minutes
			long hour = msec / 60;
			// Each day's watched milliseconds come from a preference keyed by the day. For
			// 3,900,000 ms that is 65 minutes, so hour is 1 and minute is 5, giving " - 1 Hr 5
			// Min".
			long minute = msec % 60;
			String strTime = " - " + Long.toString(hour) + " Hr " + Long.toString(minute) + " Min";

			// GroupActivity splits on this " - " joint to get the day back.
			strDayNDate = strDayNDate + strTime;
			dayItems.set(i, strDayNDate);
		}

		// The first call creates the adapter and shows up to 7 days.
		loadMoreItems();

		loadingLayout.setVisibility(View.GONE);
		mainLayout.setVisibility(View.VISIBLE);

		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				view.setBackgroundColor(Color.LTGRAY);
				// The rows hold a prefix of dayItems, so the row position indexes dayItems
				// directly.
				String strGroupIndex = dayItems.get(position);
				Intent intent = new Intent(HistoryActivity.this, GroupActivity.class);
				intent.putExtra("GrpIndex", strGroupIndex);
				intent.putExtra("Group_Name", "My Watch History");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	/**
	 * A limit of 0 or above 30 is saved as 31 without asking, and an unchanged limit just goes
	 * back. Otherwise a dialog asks first, and either button then leaves the screen. Cancelling
	 * the dialog without a button stays on this screen and saves nothing.
	 */
	@Override
	public void onBackPressed() {
		int savedWatchLimit = KidsAppUtils.prefs.getInt("WatchLimit", 31);
		if (watchLimit > 30 || watchLimit == 0) {
			SharedPreferences.Editor edit = KidsAppUtils.prefs.edit();
			edit.putInt("WatchLimit", 31);
			edit.commit();
		} else if (savedWatchLimit != watchLimit) {
			// create a dialog to confirm watch limit
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String message = "Daily Watch Limit: " + formatWatchLimit();
			message += "#\nThis App will not allow you to watch more videos after " + formatWatchLimit();

			TextView textView = new TextView(this);
			textView.setGravity(Gravity.LEFT);
			textView.setPadding(15, 15, 15, 25);
			textView.setBackgroundColor(Color.WHITE);
			textView.setText(KidsAppUtils.colorLines(new String[]{message}));

			builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

				@Override
				public final void onClick(DialogInterface dialog, int which) {
					SharedPreferences.Editor edit = KidsAppUtils.prefs.edit();
					edit.putInt("WatchLimit", watchLimit);
					edit.commit();
					HistoryActivity.super.onBackPressed();

				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					HistoryActivity.super.onBackPressed();
				}
			});
			builder.setView(textView);
			builder.setCancelable(true);
			builder.show();
			return;
		}
		super.onBackPressed();
	}

	public final void loadMoreItems() {
		// With 10 days, the first call shows 7 rows and the "more" link. The second call, with
		// pageSize 14, shows all 10 and hides the link.
		int limit = (dayItems.size() <= pageSize) ? dayItems.size() : pageSize;
		shownItems.clear();
		for (int i = 0; i < limit; i++) {
			shownItems.add(dayItems.get(i));
		}
		moreDataView.setVisibility((dayItems.size() <= pageSize) ? View.GONE : View.VISIBLE);
		// Later calls only notify the adapter after shownItems is refilled, then scroll to the
		// last row.
		if (adapter == null) {
			adapter = new ArrayAdapter<String>(HistoryActivity.this, R.layout.history_list_row, shownItems);
			historyList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
			historyList.smoothScrollToPosition(adapter.getCount() - 1);
		}
		// pageSize grows after it is used, so the next call shows 7 more days.
		pageSize = pageSize + 7;
	}
}

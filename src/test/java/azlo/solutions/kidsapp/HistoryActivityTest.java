/*
 * Checks the watch-history screen opened from the splash footer. It covers the per-day list with
 * watch times and its paging, opening a day as a group, and the daily-limit seek bar. The bar's
 * labels are checked, and so is the confirm-on-back dialog that saves WatchLimit.
 */
package azlo.solutions.kidsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

public class HistoryActivityTest extends KidsAppTestBase {

    static HistoryActivity openHistory() {
        group(0, "Songs", "v1");
        SplashActivity splash = startSplash();
        splash.footerText.performClick();
        return next(splash, HistoryActivity.class);
    }

    static SeekBar seekBar(HistoryActivity history) {
        return (SeekBar) history.findViewById(R.id.seekBar);
    }

    @Test
    public void historyListsDaysWithTimeMoreByAWeekAndOpensADay() {
        // Nine days with two videos each, so the list must page beyond its first seven days.
        for (int day = 1; day <= 9; day++) {
            for (int n = 0; n < 2; n++) {
                HashMap<String, String> item = new HashMap<>();
                item.put("VID", "d" + day + "v" + n);
                item.put("DayNDate", "0" + day + "-Dec-2026 (Day)");
                KidsAppUtils.watchHistory.add(item);
            }
        }
        SplashActivity splash = startSplash();
        // A day's watch time is kept in prefs under the day label, in milliseconds. 65 × 60000 ms
        // reads as 1 Hr 5 Min, and a day with no key reads 0 Hr 0 Min.
        KidsAppUtils.prefs.edit().putLong("01-Dec-2026 (Day)", 65 * 60000).commit();
        splash.footerText.performClick();
        HistoryActivity history = next(splash, HistoryActivity.class);

        // The list starts with seven days. The more link adds the remaining two and then hides
        // itself.
        assertEquals(7, HistoryActivity.shownItems.size());
        assertEquals("01-Dec-2026 (Day) - 1 Hr 5 Min", HistoryActivity.shownItems.get(0));
        assertEquals("02-Dec-2026 (Day) - 0 Hr 0 Min", HistoryActivity.shownItems.get(1));
        history.moreDataView.performClick();
        assertEquals(9, HistoryActivity.shownItems.size());
        assertEquals(View.GONE, history.moreDataView.getVisibility());

        history.historyList.performItemClick(history.historyList.getAdapter().getView(0, null, history.historyList), 0, 0);
        GroupActivity group = next(history, GroupActivity.class);
        idle(1000);
        // The day opens as a group titled with the heading, the day and its time, and it holds
        // that day's two videos.
        assertEquals("My Watch History\n01-Dec-2026 (Day)\n1 Hr 5 Min", group.titleView.getText().toString());
        assertEquals(2, group.gridView.getAdapter().getCount());
        assertTrue(GroupActivityTest.vidAt(group, 0).startsWith("d1v"));
    }

    @Test
    public void seekBarOpensAtTheSavedLimitAndStepsOneByOne() {
        HistoryActivity history = openHistory();
        // With no WatchLimit saved the bar opens at 30, which reads "No Limit". Progress 29 stands
        // for limit 30, which reads 5 Hours.
        assertEquals(30, seekBar(history).getProgress());
        assertEquals("No Limit", history.limitLabel.getText().toString());
        seekBar(history).setProgress(29);
        assertEquals("5 Hours", history.limitLabel.getText().toString());
        seekBar(history).setProgress(30);
        assertEquals("No Limit", history.limitLabel.getText().toString());

        KidsAppUtils.prefs.edit().putInt("WatchLimit", 3).commit();
        history = openHistory();
        // Progress is the saved limit minus one, and each step is ten minutes. WatchLimit 3 opens
        // at 2, which reads 30 Minutes, and progress 3 reads 40 Minutes.
        assertEquals(2, seekBar(history).getProgress());
        seekBar(history).setProgress(3);
        assertEquals("40 Minutes", history.limitLabel.getText().toString());
        seekBar(history).setProgress(2);
        assertEquals("30 Minutes", history.limitLabel.getText().toString());
    }

    @Test
    public void changedLimitIsConfirmedOnBackAndNoLimitSavedAtOnce() {
        HistoryActivity history = openHistory();
        // Progress 5 means limit 6, one hour. Back names it in a dialog, and OK saves 6 and
        // finishes the screen.
        seekBar(history).setProgress(5);
        history.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(text(dialog).contains("Daily Watch Limit: 1 Hour\n\nThis App will not allow you to watch more videos after 1 Hour"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(6, KidsAppUtils.prefs.getInt("WatchLimit", 31));
        assertTrue(history.isFinishing());

        ShadowAlertDialog.reset();
        history = openHistory();
        // Choosing "No Limit" saves 31 with no dialog. The read's default of 0 shows that the
        // write happened.
        seekBar(history).setProgress(30);
        history.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(31, KidsAppUtils.prefs.getInt("WatchLimit", 0));
    }
}

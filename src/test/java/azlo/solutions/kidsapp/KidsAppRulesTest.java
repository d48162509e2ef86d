/*
 * Checks the app's static rules without starting the splash: colorLines formatting, when the watch
 * limit trips, random index picking, watched-last ordering, limit labels and sorting groups by
 * play count. Tests that need prefs assign KidsAppUtils.prefs themselves, because the base class
 * clears it.
 */
package azlo.solutions.kidsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The rules the jobs rest on. */
public class KidsAppRulesTest extends KidsAppTestBase {

    static int colorAt(Spannable text, int index) {
        // Returns the colour of the first foreground span covering index. It throws an array index
        // error if no span covers it.
        return text.getSpans(index, index + 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }

    @Test
    public void colorLinesSplitsOnHashAndCyclesFiveColours() {
        Spannable text = KidsAppUtils.colorLines("ab#cd#e#f#g#h");
        assertEquals("ab\ncd\ne\nf\ng\nh", text.toString());
        assertEquals(0xFF000000, colorAt(text, 0));
        assertEquals(0xFF000000, colorAt(text, 2));
        assertEquals(0xFF0000FF, colorAt(text, 3));
        assertEquals(0xFFFF0000, colorAt(text, 6));
        assertEquals(0xFFFF00FF, colorAt(text, 8));
        assertEquals(0xFF8E4600, colorAt(text, 10));
        assertEquals(0xFF000000, colorAt(text, 12));
        assertEquals("", KidsAppUtils.colorLines("").toString());
    }

    @Test
    public void watchLimitIsReachedJustPastItsMinutes() {
        KidsAppUtils.prefs = RuntimeEnvironment.getApplication().getSharedPreferences("GamesCache", Context.MODE_PRIVATE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KidsAppUtils.watchTime = Long.MAX_VALUE;
        // With no WatchLimit saved, even Long.MAX_VALUE milliseconds of watching stays within the
        // limit.
        assertFalse("31 means no limit", KidsAppUtils.checkWatchLimit(activity));
        KidsAppUtils.prefs.edit().putInt("WatchLimit", 3).commit();
        // Limit 3 is 30 minutes. 30 × 60000 − 500 = 1,799,500 ms is expected within it, and
        // 1,799,501 ms past it, which starts TimeOutActivity.
        KidsAppUtils.watchTime = 30 * 60000 - 500;
        assertFalse(KidsAppUtils.checkWatchLimit(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        KidsAppUtils.watchTime++;
        assertTrue(KidsAppUtils.checkWatchLimit(activity));
        assertEquals(TimeOutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void randomIndicesAreDistinctAndInRange() {
        // Asking for 5 of 5 must yield each index exactly once, and asking for 2 of 50 must yield
        // two distinct values below 50.
        KidsAppUtils.fillRandomIndices(5, 5);
        assertEquals(Set.of(0, 1, 2, 3, 4), new HashSet<>(KidsAppUtils.randomIndices));
        KidsAppUtils.fillRandomIndices(2, 50);
        assertEquals(2, new HashSet<>(KidsAppUtils.randomIndices).size());
        assertTrue(KidsAppUtils.randomIndices.get(0) < 50 && KidsAppUtils.randomIndices.get(1) < 50);
    }

    @Test
    public void watchedVideosMoveToTheEnd() {
        KidsAppUtils.prefs = RuntimeEnvironment.getApplication().getSharedPreferences("GamesCache", Context.MODE_PRIVATE);
        // Only w1 and w2 are watched, so after the move the three unwatched ids must come first
        // and the two watched last, with none lost.
        KidsAppUtils.prefs.edit().putBoolean("w1", true).putBoolean("w2", true).commit();
        for (String vid : new String[] {"w1", "u1", "w2", "u2", "u3"}) {
            HashMap<String, String> item = new HashMap<>();
            item.put("VID", vid);
            KidsAppUtils.groupItems.add(item);
        }
        GroupActivity.moveWatchedToEnd();
        assertEquals(5, KidsAppUtils.groupItems.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(i >= 3, KidsAppUtils.groupItems.get(i).get("VID").startsWith("w"));
        }
    }

    @Test
    public void watchLimitReadsInHoursAndMinutes() {
        // Each step is ten minutes. 9 gives 90 min, which reads 1 Hour 30 Minutes, and 13 gives
        // 130 min, which reads 2 Hours 10 Minutes. Both 31 and 0 read No Limit.
        int[] limits = {1, 6, 9, 13, 30, 31, 0};
        String[] texts = {"10 Minutes", "1 Hour", "1 Hour 30 Minutes", "2 Hours 10 Minutes", "5 Hours", "No Limit", "No Limit"};
        for (int i = 0; i < limits.length; i++) {
            HistoryActivity.watchLimit = limits[i];
            assertEquals(texts[i], HistoryActivity.formatWatchLimit());
        }
    }

    @Test
    public void groupsSortByPlayCountMostFirst() {
        // The comparator is an inner class and needs an enclosing SplashActivity; setup is not run
        // on it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        ArrayList<Map<String, String>> groups = new ArrayList<>();
        for (String count : new String[] {"3", "12", "0", "7"}) {
            groups.add(Map.of("GroupViewCount", count));
        }
        // Counts compare as numbers, most first. As text, "7" would come before "12".
        groups.sort(splash.new GroupViewComparator("GroupViewCount"));
        assertEquals("12", groups.get(0).get("GroupViewCount"));
        assertEquals("7", groups.get(1).get("GroupViewCount"));
        assertEquals("0", groups.get(3).get("GroupViewCount"));
    }
}

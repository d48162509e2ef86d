/*
 * Drives the group screen from the splash list. Each test writes groups into the database, starts
 * the splash and opens a group, then checks one of these: the grid order, the saved options, the
 * thumbnail choice, the recently-watched row or the interstitial click counting.
 * HistoryActivityTest reuses openFirstGroup and vidAt.
 */
package azlo.solutions.kidsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class GroupActivityTest extends KidsAppTestBase {

    /** Opens the group in the first row of the main list. */
    static GroupActivity openFirstGroup(SplashActivity splash) {
        // These tests treat list position 1 as the first group's row. idle(1000) runs a second of
        // main-looper work so the group's data arrives before the caller asserts.
        splash.mainList.performItemClick(null, 1, 0);
        GroupActivity group = next(splash, GroupActivity.class);
        idle(1000);
        return group;
    }

    static String vidAt(GroupActivity group, int position) {
        // Every grid cell carries its video id as a tag under the GameDesc key, so a cell built
        // fresh with no convertView is enough to read it.
        return (String) group.gridView.getAdapter().getView(position, null, group.gridView).getTag(R.string.GameDesc);
    }

    @Test
    public void openGroupListsUnwatchedFirstAndSavesOptions() throws Exception {
        group(0, "Songs", "v1", "v2", "v3");
        SplashActivity splash = startSplash();
        // v1 is marked watched after the splash starts, so it is expected last, at position 2 of
        // 3.
        KidsAppUtils.prefs.edit().putBoolean("v1", true).commit();
        GroupActivity group = openFirstGroup(splash);

        assertEquals(View.VISIBLE, group.mainLayout.getVisibility());
        assertEquals(3, group.gridView.getAdapter().getCount());
        assertEquals("v1", vidAt(group, 2));
        View cell = group.gridView.getAdapter().getView(2, null, group.gridView);
        assertEquals("Video v1", ((TextView) cell.findViewById(R.id.tvGameNameGI)).getText().toString());
        // Opening the group is expected to rewrite Group_Img with one of its own video ids.
        assertTrue(read("GroupInfo/0/Group_Img").getValue(String.class).matches("v[123]"));
        group.toddlerModeCheckBox.setChecked(false);
        group.autoPlayCheckBox.setChecked(true);
        // Each default here is the opposite of the value the checkbox should have written, so a
        // missing write fails the assertion.
        assertEquals(false, KidsAppUtils.prefs.getBoolean("ToddlerMode", true));
        assertEquals(true, KidsAppUtils.prefs.getBoolean("AutoPlayMode", false));

        // Clicking the first cell should start VideoActivity with the group's name and that cell's
        // video id.
        group.gridView.performItemClick(group.gridView.getAdapter().getView(0, null, group.gridView), 0, 0);
        VideoActivity video = next(group, VideoActivity.class);
        assertEquals("Songs", video.groupName);
        assertEquals(vidAt(group, 0), video.videoId);
    }

    @Test
    public void groupWithoutItemsShowsUnableToLoad() {
        // A count of 0 is expected to raise the "Unable To Load." alert and hide the main layout.
        put("GroupInfo/0/Group_Name", "Empty");
        put("GroupInfo/0/GroupItemCount", "0 Videos");
        SplashActivity splash = startSplash();
        GroupActivity group = openFirstGroup(splash);
        assertTrue(text(ShadowAlertDialog.getLatestAlertDialog()).contains("Unable To Load."));
        assertEquals(View.GONE, group.mainLayout.getVisibility());
    }

    @Test
    public void anyItemOfAGroupCanBeItsThumbnail() {
        group(0, "Songs", "v1", "v2");
        SplashActivity splash = startSplash();
        GroupActivity group = openFirstGroup(splash);
        Set<String> picked = new HashSet<>();
        // Group_Img is cleared before each of 40 rounds. If each pick were even, missing one of
        // two ids in 40 rounds has a chance of 2 in 2^40, so seeing both shows either can be
        // chosen.
        for (int i = 0; i < 40; i++) {
            put("GroupInfo/0/Group_Img", null);
            new GroupItemsListener(group).onDataChange(read("GroupItemsDetails/Songs"));
            picked.add(read("GroupInfo/0/Group_Img").getValue(String.class));
        }
        assertEquals(Set.of("v1", "v2"), picked);
    }

    @Test
    public void recentlyWatchedRowOpensLastVideosCappedByTheLimit() {
        group(0, "Songs", "v1");
        // With three history entries and a limit of 2, the header should show 2, and the group it
        // opens should list only r1 and r2, in history order.
        put("OtherInfo/RecentlyWatchedLimit", 2);
        for (String vid : new String[] {"r1", "r2", "r3"}) {
            HashMap<String, String> item = new HashMap<>();
            item.put("VID", vid);
            item.put("Title", vid);
            KidsAppUtils.watchHistory.add(item);
        }
        SplashActivity splash = startSplash();
        assertEquals(View.VISIBLE, splash.headerGroupLayout.getVisibility());
        assertEquals("2", splash.headerGroupItemCount.getText().toString());
        splash.headerGroupLayout.performClick();
        GroupActivity group = next(splash, GroupActivity.class);
        idle(1000);
        assertEquals(2, group.gridView.getAdapter().getCount());
        assertEquals("r1", vidAt(group, 0));
        assertEquals("r2", vidAt(group, 1));
    }

    @Test
    public void interstitialShowsOnLeavingAGroupPastTheClickLimit() {
        group(0, "Songs", "v1");
        SplashActivity splash = startSplash();
        KidsAppUtils.adLimit = 1;
        String date = KidsAppUtils.getDateLabel();
        // Each opened group counts a click until the count passes adLimit.
        openFirstGroup(splash).onBackPressed();
        openFirstGroup(splash).onBackPressed();
        // After two openings the counter is 2, past the adLimit of 1. Leaving the third opening is
        // then expected to reset the counter to 0 and add one to today's ad count, both in prefs
        // under Ads-<date> and in Usage_Daily_Ads.
        assertEquals(2, KidsAppUtils.prefs.getInt("CounterForGClicked", 0));
        GroupActivity group = openFirstGroup(splash);
        assertTrue(KidsAppUtils.interstitialAd.a.a());
        group.onBackPressed();
        idle(0);
        assertEquals(0, KidsAppUtils.prefs.getInt("CounterForGClicked", -1));
        assertEquals(1, KidsAppUtils.prefs.getInt("Ads-" + date, 0));
        assertEquals(1, (int) read("Usage_Daily_Ads/" + date).getValue(Integer.class));

        // Past ten ads a day none is shown.
        KidsAppUtils.adsShownCount = 0;
        // Here the counter of 5 is past adLimit but today's count of 11 is not. Leaving must keep
        // the counter at 5, since nothing was shown and so nothing is reset.
        KidsAppUtils.prefs.edit().putInt("CounterForGClicked", 5).putInt("Ads-" + date, 11).commit();
        group = openFirstGroup(splash);
        group.onBackPressed();
        assertTrue(KidsAppUtils.interstitialAd.a.a());
        assertEquals(5, KidsAppUtils.prefs.getInt("CounterForGClicked", 0));
    }
}

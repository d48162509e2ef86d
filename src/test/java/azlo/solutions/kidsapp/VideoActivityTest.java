/*
 * Plays videos through VideoActivity under Robolectric and checks what playback records. The
 * checks cover watch history, per-video watched flags, group play counts, daily watch time,
 * auto-play, the daily-limit screen, and the fallbacks when the player can't start. Tests reach a
 * video through the splash, the first group and a grid tap, mostly via playFirstVideo, then run
 * the main looper with idle to move playback along. KidsAppUtils static fields such as
 * watchHistory, watchTime, prefs and standalonePlayerLaunched carry over between activities, so
 * tests set or clear them directly to put the app in a given state.
 */
package azlo.solutions.kidsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

public class VideoActivityTest extends KidsAppTestBase {

    /** Starts the app, opens the first group and taps its first video. */
    static VideoActivity playFirstVideo(SplashActivity splash) {
        GroupActivity group = GroupActivityTest.openFirstGroup(splash);
        // The grid's first item view is passed as the clicked view at position 0.
        group.gridView.performItemClick(group.gridView.getAdapter().getView(0, null, group.gridView), 0, 0);
        VideoActivity video = next(group, VideoActivity.class);
        // Six seconds of looper time let playback begin, so callers can check it right away.
        idle(6000);
        return video;
    }

    @Test
    public void completedVideoIsWatchedCountedAndListedAfterRestart() throws Exception {
        group(0, "Songs", "v1");
        VideoActivity video = playFirstVideo(startSplash());
        assertTrue(video.playing);
        assertEquals("v1", KidsAppUtils.watchHistory.get(0).get("VID"));
        // The history is also saved in preferences as JSON, under "MY_HSG WatchHistory".
        assertTrue(KidsAppUtils.prefs.getString("MY_HSG WatchHistory", "").contains("\"VID\":\"v1\""));

        // Running 20 s more passes the seeded video's end. Completion finishes the activity, marks
        // v1 as watched and raises the Songs play count to 1.
        idle(20000);
        assertTrue(video.isFinishing());
        assertTrue(KidsAppUtils.prefs.getBoolean("v1", false));
        assertEquals(1, KidsAppUtils.prefs.getInt("GroupVideoPlayedCountSongs", 0));

        // The next start reads the saved history back.
        KidsAppUtils.watchHistory.clear();
        SplashActivity splash = startSplash();
        waitFor(() -> KidsAppUtils.watchHistory.size() == 1);
        assertEquals("v1", KidsAppUtils.watchHistory.get(0).get("VID"));
        idle(100);
        assertEquals(View.VISIBLE, splash.headerGroupLayout.getVisibility());
        assertEquals("1", KidsAppUtils.shownGroups.get(0).get("GroupViewCount"));
    }

    @Test
    public void videoWithoutEndTimeEndsAtThePlayersLength() {
        put("GroupInfo/0/Group_Name", "Songs");
        put("GroupItemsDetails/Songs/0/Title", "No end");
        put("GroupItemsDetails/Songs/0/VID", "v1");
        put("GroupItemsDetails/Songs/0/Time", "0:30");
        VideoActivity video = playFirstVideo(startSplash());
        assertFalse(video.videoCompleted);

        // This subtracts the 6000 ms already run in playFirstVideo and stops 1000 ms short of the
        // value player.c() gives. The next 1000 ms reaches it, and the activity finishes.
        idle(video.player.c() - 6000 - 1000);
        assertFalse(video.isFinishing());
        idle(1000);
        assertTrue(video.isFinishing());
        assertEquals(1, KidsAppUtils.prefs.getInt("GroupVideoPlayedCountSongs", 0));
    }

    @Test
    public void backWhilePlayingPausesFirstAndPauseSavesWatchTime() {
        group(0, "Songs", "v1");
        SplashActivity splash = startSplash();
        GroupActivity group = GroupActivityTest.openFirstGroup(splash);
        group.gridView.performItemClick(group.gridView.getAdapter().getView(0, null, group.gridView), 0, 0);
        // The intent is taken here and the activity built by hand, so the test keeps a controller
        // and can call pause on it later.
        Intent intent = shadowOf(group).getNextStartedActivity();
        // watchTime is set before creation so the saved total can be checked after pause.
        KidsAppUtils.watchTime = 60000;
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity video = controller.get();
        idle(6000);
        int position = video.player.b();
        // The first back press while playing only pauses, and the position stays within 100 of the
        // value read before.
        video.onBackPressed();
        idle(3000);
        assertFalse(video.playing);
        assertFalse(video.isFinishing());
        assertEquals(position, video.player.b(), 100);

        // Pausing the activity stores the watch time under today's date label, at least the 60000
        // set above.
        controller.pause();
        assertTrue(KidsAppUtils.prefs.getLong(KidsAppUtils.getDateLabel(), 0) >= 60000);
        // A second back press, now paused, finishes the activity, and v1 is not marked watched
        // because it never completed.
        video.onBackPressed();
        assertTrue(video.isFinishing());
        assertFalse(KidsAppUtils.prefs.getBoolean("v1", false));
    }

    @Test
    public void autoPlayReopensTheGroupAndStartsAVideo() {
        group(0, "Songs", "v1", "v2");
        SplashActivity splash = startSplash();
        // AutoPlayMode is set after the splash has started and before the group opens.
        KidsAppUtils.prefs.edit().putBoolean("AutoPlayMode", true).commit();
        VideoActivity video = playFirstVideo(splash);
        // On completion the video reopens GroupActivity in auto-play, and 600 ms later the group
        // starts v1 or v2.
        idle(20000);
        GroupActivity group = next(video, GroupActivity.class);
        assertTrue(group.autoPlayMode);
        idle(600);
        VideoActivity nextVideo = next(group, VideoActivity.class);
        assertTrue(nextVideo.videoId.matches("v[12]"));
    }

    @Test
    public void dailyLimitStopsPlaybackThenTimeOutClosesTheApp() {
        group(0, "Songs", "v1");
        SplashActivity splash = startSplash();
        // From the assertions, a WatchLimit of 1 shows as "10 Minutes", which is 600000 ms.
        // watchTime starts 10 s short of that.
        KidsAppUtils.prefs.edit().putInt("WatchLimit", 1).commit();
        KidsAppUtils.watchTime = 600000 - 10000;
        VideoActivity video = playFirstVideo(splash);
        // Ten more seconds of play reach the limit, which sets timeUp, finishes the video and
        // opens TimeOutActivity.
        idle(10000);
        assertTrue(video.timeUp);
        assertTrue(video.isFinishing());
        TimeOutActivity timeOut = next(video, TimeOutActivity.class);
        assertEquals("Daily Watch Limit: 10 Minutes", timeOut.limitView.getText().toString());
        timeOut.closeButton.performClick();
        // Close starts an intent flagged EXIT, and the splash finishes in onCreate when given it.
        Intent exit = shadowOf(timeOut).getNextStartedActivity();
        assertTrue(exit.getBooleanExtra("EXIT", false));
        // Finishing in onCreate, the splash closes the app without starting again.
        assertTrue(Robolectric.buildActivity(SplashActivity.class, exit).create().get().isFinishing());

        // Past the limit a tapped video opens the time-out screen instead.
        KidsAppUtils.watchTime = 600000;
        // With watchTime at the limit, a tap in the group goes straight to TimeOutActivity.
        GroupActivity group = GroupActivityTest.openFirstGroup(splash);
        group.gridView.performItemClick(group.gridView.getAdapter().getView(0, null, group.gridView), 0, 0);
        next(group, TimeOutActivity.class);
    }

    @Test
    public void initializationFailuresShowTheirDialogOrFallBack() {
        group(0, "Songs", "v1");
        VideoActivity video = playFirstVideo(startSplash());
        // With SERVICE_MISSING, a dialog appears, and its positive button starts the YouTube store
        // page for result with request code 1.
        video.a(YouTubeInitializationResult.SERVICE_MISSING);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        ShadowActivity.IntentForResult update = shadowOf(video).getNextStartedActivityForResult();
        assertEquals(1, update.requestCode);
        assertEquals("market://details?id=com.google.android.youtube", update.intent.getDataString());

        // INTERNAL_ERROR opens the video's web page instead and finishes the activity.
        video.a(YouTubeInitializationResult.INTERNAL_ERROR);
        assertEquals("https://www.youtube.com/watch?v=v1", shadowOf(video).getNextStartedActivity().getDataString());
        assertTrue(video.isFinishing());
    }

    @Test
    public void unplayableVideoFallsBackAndDisconnectionCloses() throws Exception {
        put("GroupInfo/0/Group_Name", "Songs");
        put("GroupItemsDetails/Songs/0/Title", "No id");
        // An empty VID cannot be played, so the activity starts an ACTION_VIEW intent and
        // finishes.
        put("GroupItemsDetails/Songs/0/VID", "");
        VideoActivity video = playFirstVideo(startSplash());
        assertEquals(Intent.ACTION_VIEW, shadowOf(video).getNextStartedActivity().getAction());
        assertTrue(video.isFinishing());

        group(1, "Animals", "a1");
        // The static flag carries over from the first part, so it is reset before the second
        // start.
        KidsAppUtils.standalonePlayerLaunched = false;
        SplashActivity splash = startSplash();
        // Position 2 opens the second shown group.
        splash.mainList.performItemClick(null, 2, 0);
        GroupActivity group = next(splash, GroupActivity.class);
        idle(1000);
        group.gridView.performItemClick(group.gridView.getAdapter().getView(0, null, group.gridView), 0, 0);
        video = next(group, VideoActivity.class);
        idle(6000);
        // Reflection reads the player's private state listener so the test can send it an error
        // directly.
        Field listener = YouTubePlayer.class.getDeclaredField("mStateChangeListener");
        listener.setAccessible(true);
        ((YouTubePlayer.PlayerStateChangeListener) listener.get(video.player))
                .onError(YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION);
        // A service disconnection drops the player to null and finishes the activity.
        assertNull(video.player);
        assertTrue(video.isFinishing());
    }
}

/*
 * Plays one video passed in by intent in a full-screen YouTube player view, saves it at the front
 * of a watch history, and closes the screen when the video ends or the daily watch limit runs out.
 * onCreate reads the extras and preferences, saves the history, starts the progress check and
 * initializes the player view. The player callbacks store the player and restart the polling loop,
 * which reads the shared KidsAppUtils.watchTime that onPause adds to. Every exit goes through
 * onBackPressed, which chooses between staying, the time-out screen, group autoplay and closing;
 * early player failures fall back to the standalone player.
 */
package azlo.solutions.kidsapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.a.aa;
import com.google.android.youtube.player.a.o;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Filled from intent extras in onCreate; videoId also serves as the preference key that marks
     * a video as counted once completed.
     */
    String videoId = "";
    YouTubePlayerView playerView;
    boolean playerReady = false;
    String groupName = "", title = "", videoTime = "", startTime = "", endTime = "";
    /**
     * Parsed from the start and end extras; zero means no value was given, so playback starts at
     * zero and the length comes from the player.
     */
    float startSeconds = 0f, endSeconds = 0f;
    YouTubePlayer.PlayerStyle playerStyle = YouTubePlayer.PlayerStyle.MINIMAL;
    /**
     * Bracket each visible interval: onResume stamps the start and onPause adds the difference to
     * the shared daily watch time.
     */
    long pauseTimeMillis, resumeTimeMillis;
    Handler handler = null;
    YouTubePlayer player = null;
    boolean playing = false, videoCompleted = false;
    /**
     * 310 minutes is the value the progress check reads as no limit, so any smaller value turns
     * the limit on.
     */
    int watchLimitMinutes = 310;
    /**
     * exiting is set on the first back press so that the pause it causes does not call
     * onBackPressed again in toddler mode.
     */
    boolean timeUp = false, exiting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        player = null;
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_videos);

        // Any uncaught exception on any thread ends the whole process with exit code 10 instead of
        // showing a crash dialog; this replaces the process-wide default handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        });

        Intent intent1 = getIntent();
        groupName = intent1.getStringExtra("Group_Name");
        title = intent1.getStringExtra("Title");
        videoId = intent1.getStringExtra("VID");
        videoTime = intent1.getStringExtra("VideoTime");
        startTime = intent1.getStringExtra("VideoStartTime");
        endTime = intent1.getStringExtra("VideoEndTime");

        // Empty or blank extras leave the times at zero; a non-numeric value throws here, outside
        // the try block below.
        if (startTime != null && startTime.trim().length() > 0)
            startSeconds = Float.parseFloat(startTime);
        if (endTime != null && endTime.trim().length() > 0)
            endSeconds = Float.parseFloat(endTime);

        // The stored WatchLimit is multiplied by 10. The default of 31 gives 310, which the progress check
        // treats as "no limit". A stored 6 gives 60 minutes.
        watchLimitMinutes = KidsAppUtils.prefs.getInt("WatchLimit", 31) * 10;

        try {

            playerView = findViewById(R.id.youtube_view);
            KidsAppUtils.loadInterstitial(VideoActivity.this, KidsAppUtils.prefs.getBoolean("LoadNextAd", true));

            // The history entry includes today's date label, so the same video on another day is a
            // separate entry.
            HashMap<String, String> hm = new HashMap<>();
            hm.put("Title", title);
            hm.put("VID", videoId);
            hm.put("Time", videoTime);
            hm.put("StartTime", startTime);
            hm.put("EndTime", endTime);
            hm.put("DayNDate", KidsAppUtils.getDateLabel());

            // HashMap equality compares contents, so an identical entry is removed and re-added at
            // index 0, keeping the newest on top without duplicates.
            if (KidsAppUtils.watchHistory.contains(hm))
                KidsAppUtils.watchHistory.remove(hm);
            KidsAppUtils.watchHistory.add(0, hm);

            Gson g = new Gson();
            String json = "";

            Type _type = new TypeToken<ArrayList<HashMap<String, String>>>() {
            }.getType();
            json = g.toJson(KidsAppUtils.watchHistory, _type);

            // commit writes the whole list synchronously as one JSON string.
            KidsAppUtils.prefs.edit().putString("MY_HSG WatchHistory", json).commit();

            // new Handler() binds to the looper of the calling thread, here the main thread, so
            // the progress checks run on the UI thread.
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
            else
                handler = new Handler();

            // The first check runs 5 s later; if the player callback has not stored the player by
            // then, that check returns without rescheduling.
            scheduleProgressCheck();

            if (player != null) {
                try {
                    // The int cast binds before the multiplication: a start of 12.7 s becomes 12
                    // and then 12000.
                    player.a(videoId, (int) startSeconds * 1000);
                } catch (IllegalStateException e) {
                    initializePlayer();
                }
            } else {
                initializePlayer();
            }


        } catch (Exception e) {
            onBackPressed();
        }
    }

    /**
     * Reads ToddlerMode (default true) into the shared flag that onPause also reads; true gives
     * the MINIMAL style, false gives DEFAULT.
     */
    private void initializePlayer() {
        KidsAppUtils.toddlerMode = KidsAppUtils.prefs.getBoolean("ToddlerMode", true);
        switch (KidsAppUtils.toddlerMode ? 3 : 5) {
            case 3:
            case 1:
            case 2:
                playerStyle = YouTubePlayer.PlayerStyle.MINIMAL;
                break;
            default:
                playerStyle = YouTubePlayer.PlayerStyle.DEFAULT;
                break;
        }
        // Initialization reports back through the two a(...) overrides below, which this activity
        // implements as the listener.
        playerView.initialize("YOUR_YOUTUBE_API_KEY", (YouTubePlayer.OnInitializedListener) this);
    }

    /**
     * Polls the player on the handler and closes the screen near the end of the video or of the
     * remaining watch time.
     */
    final void scheduleProgressCheck() {
        if (handler == null)
            handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (player == null)
                        return;
                    int currentProgress = player.b();
                    // An end extra overrides the length the player reports: endSeconds 90.5 gives
                    // 90000 ms.
                    int totalDuration = endSeconds > 0 ? (int) endSeconds * 1000 : player.c();
                    // Time left until the daily watch limit ends, if it ends before the video does
                    int watchLimit = 0;
                    // Example: a 60-minute limit is 3,600,000 ms; with 3,500,000 ms already
                    // watched, 100,000 ms remain, less than a 300,000 ms video, so watchLimit
                    // becomes 100,000.
                    if (watchLimitMinutes < 310)
                        if ((watchLimitMinutes * 60 * 1000) - KidsAppUtils.watchTime < totalDuration)
                            watchLimit = (int) ((int) (watchLimitMinutes * 60 * 1000) - KidsAppUtils.watchTime);

                    // Passing 85% counts as completed: for 200,000 ms, any value from b() above
                    // 170,000.
                    if (!videoCompleted && currentProgress > totalDuration * 0.85)
                        videoCompleted = true;

                    // Exits once within 301 ms of the end, since the next poll could land past it.
                    if (totalDuration > 0 && currentProgress >= totalDuration - 301) {
                        videoCompleted = true;
                        onBackPressed();
                        return;
                    }

                    if (watchLimit > 0 && currentProgress >= watchLimit - 301) {
                        timeUp = true;
                        onBackPressed();
                        return;
                    }

                    // With no limit, watchLimit is 0, time becomes 0 and the loop polls every 199
                    // ms.
                    int time = totalDuration < watchLimit ? totalDuration : watchLimit;

                    // With watchLimit 100,000 and a value of 40,000 from b(), the next poll waits
                    // 59,800 ms and lands just inside the 301 ms window.
                    handler.postDelayed(this, time > 0 ? time - currentProgress - 200 : 199);
                } catch (Exception e) {
                    onBackPressed();
                }
            }
        }, 5 * 1000);
    }

    @Override
    public void a(YouTubeInitializationResult errorReason) {
        boolean isUserRecoverableError = false;
        switch (errorReason) {
            case SERVICE_MISSING:
            case SERVICE_VERSION_UPDATE_REQUIRED:
            case SERVICE_DISABLED:
                isUserRecoverableError = true;
                break;
            default:
                isUserRecoverableError = false;
        }
        if (isUserRecoverableError) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            Intent intnt = null;
            // SERVICE_DISABLED builds its intent with a different aa call than the other two
            // reasons.
            switch (errorReason) {
                case SERVICE_MISSING:
                case SERVICE_VERSION_UPDATE_REQUIRED:
                    intnt = aa.b(aa.a((Context) this));
                    break;
                case SERVICE_DISABLED:
                    intnt = aa.a(aa.a((Context) this));
                    break;
            }
            // The dialog button's listener is built from this activity and the intent chosen
            // above; title, message and button text come from o.
            YouTubeInitializationResult.a listener = new YouTubeInitializationResult.a(this, intnt);
            o aud = new o(this);
            AlertDialog dlg;
            switch (errorReason) {
                case SERVICE_MISSING:
                    dlg = builder.setTitle(aud.b).setMessage(aud.c).setPositiveButton(aud.d, listener).create();
                    break;
                case SERVICE_VERSION_UPDATE_REQUIRED:
                    dlg = builder.setTitle(aud.h).setMessage(aud.i).setPositiveButton(aud.j, listener).create();
                    break;
                case SERVICE_DISABLED:
                    dlg = builder.setTitle(aud.e).setMessage(aud.f).setPositiveButton(aud.g, listener).create();
                    break;
                default:
                    throw new IllegalArgumentException(new StringBuilder(51).append("Unexpected errorReason: ").append(errorReason.name()).toString());
            }
            dlg.show();
        } else {
            launchStandalonePlayer();
        }
    }

    @Override
    public void a(YouTubePlayer player, boolean restored) {
        if (!restored) {
            try {
                player.a(videoId, (int) startSeconds * 1000);
                player.setPlayerStyle(playerStyle);
                player.a(new YouTubePlayer.b() {
                    @Override
                    public void a(boolean playing) {
                        // Feeds the playing flag that onBackPressed checks to decide whether to
                        // stay.
                        VideoActivity.this.playing = playing;
                    }
                });
                player.a(new YouTubePlayer.d() {
                    @Override
                    public void a() {
                        try {
                            // This is where the player field becomes non-null, so only after it do
                            // progress checks keep rescheduling; videoCompleted is reset for the
                            // new playback.
                            VideoActivity.this.player = player;
                            videoCompleted = false;
                            scheduleProgressCheck();
                        } catch (Exception e) {
                            onBackPressed();
                        }
                    }
                });
                player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                    @Override
                    public void a() {
                        // playerReady gates both the standalone fallback below and the
                        // toddler-mode exit in onPause.
                        playerReady = true;
                    }

                    @Override
                    public void onError(YouTubePlayer.ErrorReason error) {
                        try {
                            // A service disconnection drops the player so onBackPressed skips the
                            // player calls; other errors fall back only before the player is ready
                            // and are ignored after.
                            if (error == YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION) {
                                Toast.makeText(VideoActivity.this, "Unexpected Disconnection!!!", Toast.LENGTH_LONG).show();
                                VideoActivity.this.player = null;
                                onBackPressed();
                            } else if (!playerReady) {
                                launchStandalonePlayer();
                            }
                        } catch (Exception e) {
                            onBackPressed();
                        }
                    }
                });
            } catch (Exception e) {
                onBackPressed();
            }
        }
    }

    public void launchStandalonePlayer() {
        // standalonePlayerLaunched allows the standalone fallback only once. Later calls do nothing, so the screen
        // stays open.
        if (!KidsAppUtils.standalonePlayerLaunched) {
            // Pending progress checks are cleared so none runs against this finishing activity.
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
            Intent intent = YouTubeStandalonePlayer.a(this, "YOUR_YOUTUBE_API_KEY", videoId);
            startActivity(intent);
            KidsAppUtils.standalonePlayerLaunched = true;
            finish();
        }
    }

    /**
     * Only request code 1 reinitializes the player view with this activity as the listener.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1)
            ((YouTubePlayerView) findViewById(R.id.youtube_view)).initialize("YOUR_YOUTUBE_API_KEY", (YouTubePlayer.OnInitializedListener) this);
    }

    @Override

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Keeps the screen on and lets the activity show over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    public void onPause() {
        pauseTimeMillis = System.currentTimeMillis();
        // Example: resumed at 1,000,000 ms and paused at 1,090,000 ms adds 90,000 ms, then the
        // total is saved under today's date label.
        KidsAppUtils.watchTime += (pauseTimeMillis - resumeTimeMillis);
        KidsAppUtils.prefs.edit().putLong(KidsAppUtils.getDateLabel(), KidsAppUtils.watchTime).commit();

        super.onPause();
        // In toddler mode, leaving the screen once the player is ready closes it, unless an exit
        // is already in progress.
        if (KidsAppUtils.toddlerMode && playerReady && !exiting)
            this.onBackPressed();

    }

    @Override
    public void onResume() {
        resumeTimeMillis = System.currentTimeMillis();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        exiting = true;
        try {
            // While a video is playing, not completed and within the watch limit, back stays on
            // this screen rather than leaving. A later press, completion or the limit takes the
            // exit path.
            if (playing && player != null && !videoCompleted && !timeUp) {
                player.d();
            } else {
                // No interstitial is shown on a locked device or when time is up.
                if (!KidsAppUtils.isDeviceLocked(this) && !timeUp)
                    KidsAppUtils.showInterstitial();

                if (timeUp) {
                    Intent intent = new Intent(VideoActivity.this, TimeOutActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (videoCompleted) {
                    // The videoId flag counts each video once: a group "Songs" counter of 4
                    // becomes 5 under "GroupVideoPlayedCountSongs" only the first time.
                    if (!KidsAppUtils.prefs.getBoolean(videoId, false)) {
                        final String k = "GroupVideoPlayedCount" + groupName;
                        final int val = KidsAppUtils.prefs.getInt(k, 0) + 1;
                        KidsAppUtils.prefs.edit().putBoolean(videoId, true).putInt(k, val).commit();
                    }
                    // Autoplay reopens the group screen with AutoPlayMode set, clearing activities
                    // above it.
                    if (KidsAppUtils.prefs.getBoolean("AutoPlayMode", false)) {
                        Toast.makeText(VideoActivity.this, "Auto Play is ON.", Toast.LENGTH_LONG).show();

                        Intent intent1 = new Intent(VideoActivity.this, GroupActivity.class);
                        intent1.putExtra("Group_Name", groupName);
                        intent1.putExtra("GrpIndex", GroupActivity.groupIndex);
                        intent1.putExtra("AutoPlayMode", true);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                    }
                }
                // Pending checks are removed before closing so none calls onBackPressed on a
                // finished activity.
                if (handler != null)
                    handler.removeCallbacksAndMessages(null);
                if (player != null)
                    player.a();
                super.onBackPressed();
            }
        } catch (Exception e) {
            // Any failure on the exit path still clears the handler and closes the screen.
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
            super.onBackPressed();
        }
    }
}

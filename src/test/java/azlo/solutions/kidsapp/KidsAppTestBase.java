/*
 * Before each test this resets KidsAppUtils' static fields to fixed start values, points the
 * database at a new empty JSON file and clears a FirebaseAuth field. After each test it removes
 * any default uncaught-exception handler. Its helpers write and read database paths, advance the
 * main looper, wait for work on other threads, start the splash or the next activity, and gather a
 * dialog's text.
 */
package azlo.solutions.kidsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.f;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts each test on a fresh app: Robolectric keeps static state between tests, so the app's
 * shared state and the database and sign-in stand-ins are reset, and the database holds only what
 * the test writes into it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class KidsAppTestBase {

    @Before
    public void resetApp() throws Exception {
        // Left null here; tests that need prefs without the splash assign it themselves, as
        // KidsAppRulesTest does.
        KidsAppUtils.prefs = null;
        KidsAppUtils.clientId = "";
        KidsAppUtils.toddlerMode = true;
        KidsAppUtils.standalonePlayerLaunched = false;
        KidsAppUtils.watchTime = 0;
        KidsAppUtils.allGroups = new ArrayList<>();
        KidsAppUtils.shownGroups = new ArrayList<>();
        KidsAppUtils.groupItems = new ArrayList<>();
        KidsAppUtils.watchHistory = new ArrayList<>();
        // 100 is more than the few group openings in any test here. GroupActivityTest lowers it to
        // 1 where it counts ads.
        KidsAppUtils.adLimit = 100;
        KidsAppUtils.maxAdsPerSession = 1;
        KidsAppUtils.recentlyWatchedLimit = 25;
        KidsAppUtils.shareOptionThreshold = 10;
        KidsAppUtils.clientUsageCount = 1;
        KidsAppUtils.latestAppVersion = 0;
        KidsAppUtils.newVersionText = "";
        KidsAppUtils.appPackageId = "";
        KidsAppUtils.interstitialAd = null;
        KidsAppUtils.adsShownCount = 0;
        KidsAppUtils.exitRequested = false;
        // Each test gets its own temporary file holding an empty JSON object, so nothing written
        // by one test reaches the next.
        File data = File.createTempFile("database", ".json");
        data.deleteOnExit();
        Files.writeString(data.toPath(), "{}");
        useDatabaseFile(data.getPath());
        FirebaseAuth.getInstance().c = null;
    }

    @After
    public void removeCrashHandler() {
        // VideoActivity installs a handler that ends the process on any uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    static void useDatabaseFile(String path) throws Exception {
        System.setProperty("kidsapp.database", path);
        Field instance = f.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static void put(String path, Object value) {
        f.a().a(path).a(value);
    }

    /** Writes a group at index with one item per video id (EndTime 20 s). */
    static void group(int index, String name, String... vids) {
        put("GroupInfo/" + index + "/Group_Name", name);
        // Group_Img starts as the first video id, or empty for a group with none. GroupItemCount
        // is text such as "3 Videos".
        put("GroupInfo/" + index + "/Group_Img", vids.length > 0 ? vids[0] : "");
        put("GroupInfo/" + index + "/GroupItemCount", vids.length + " Videos");
        for (int i = 0; i < vids.length; i++) {
            // Items are keyed by group name, not index, so two groups with the same name share
            // their items.
            String item = "GroupItemsDetails/" + name + "/" + i + "/";
            put(item + "Title", "Video " + vids[i]);
            put(item + "VID", vids[i]);
            put(item + "Time", "0:20");
            put(item + "StartTime", "0");
            put(item + "EndTime", "20");
        }
    }

    /** Reads a value from the database stand-in as the app does. */
    static DataSnapshot read(String path) {
        // The one-element array lets the anonymous listener hand back the snapshot. It stays null
        // if the listener has not run by the time idle(0) returns, or if onCancelled fires
        // instead.
        final DataSnapshot[] result = new DataSnapshot[1];
        f.a().a(path).a(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle(0);
        return result[0];
    }

    static void idle(long millis) {
        // Robolectric's main looper is paused, so posted work, including ImageLoader deliveries,
        // runs only when these tests advance it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until cond holds, waiting for work on other threads. */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Runs at most 250 rounds of a 20 ms sleep plus 20 ms of looper time, about 5 s of wall
        // time. It returns quietly if cond never holds, leaving the caller's assertion to fail.
        for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
    }

    static SplashActivity startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Gives the splash up to 100 × 100 ms = 10 s of looper time to show its main layout, and
        // returns it either way.
        for (int i = 0; i < 100 && splash.mainLayout.getVisibility() != View.VISIBLE; i++) {
            idle(100);
        }
        return splash;
    }

    /** Builds the activity that from started last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each recorded start can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent, so its onCreate sees the extras the
        // caller set.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** All the text a dialog shows, lines joined. */
    static String text(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Walks the views depth-first. Only visible TextViews, buttons included, add their text,
        // each followed by a newline.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('\n');
        }
    }
}

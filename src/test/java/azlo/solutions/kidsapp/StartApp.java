/*
 * Builds SplashActivity on the sample data and runs the main looper in 100 ms steps until the main
 * layout becomes visible, for at most 400 steps or 40 s of looper time. It then alternates real
 * sleeps with looper steps, so work finished on background threads reaches the main thread. If the
 * list shows, it prints the titles, each group row with its counts, the texts of the visible
 * footer links and the first started activity, then renders the window into a 480 x 800 PNG.
 */
package azlo.solutions.kidsapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start (the README's start command, not part of the plain test run): SplashActivity in
 * Robolectric on the sample data in stubs/data. Prints what the main screen shows and writes a
 * picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start, resume and becoming visible.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the main looper until the main list shows, then a little longer for the images
        // that the loader fetches on its own threads.
        for (int i = 0; i < 400 && splash.mainLayout.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The 20 rounds of a real 50 ms sleep followed by a 50 ms idle give background loads about
        // a second of wall time, and the idle runs whatever they posted.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (splash.mainLayout.getVisibility() != View.VISIBLE) {
            throw new AssertionError("The main list did not show.");
        }
        System.out.println("== KidsApp main screen ==");
        System.out.println(splash.mainTitle.getText().toString().replace('\n', ' ') + " | " + splash.mainTitle2.getText());
        for (int i = 0; i < splash.adapter.getCount(); i++) {
            View row = splash.adapter.getView(i, null, splash.mainList);
            // The count view holds two lines, and replacing the newline turns a text such as
            // "3\n2" into "3 times, 2".
            String counts = ((TextView) row.findViewById(R.id.tvGroupItemCount)).getText().toString();
            System.out.println("  " + ((TextView) row.findViewById(R.id.tvGroupTitle)).getText()
                    + " - played " + counts.replace("\n", " times, "));
        }
        StringBuilder links = new StringBuilder("Links:");
        for (int i = 0; i < splash.footerLayout.getChildCount(); i++) {
            collectLinks(splash.footerLayout.getChildAt(i), links);
        }
        System.out.println(links);
        // getNextStartedActivity removes and returns the earliest started intent, or null if none
        // was started.
        Intent started = shadowOf(splash).getNextStartedActivity();
        System.out.println("Started: " + (started == null ? "nothing" : started.getComponent().getShortClassName()));

        View root = splash.getWindow().getDecorView();
        int width = 480, height = 800;
        // Exact measure specs fix the window at 480 x 800. Measure and layout must run before
        // draw, or the views have no size and the picture is empty.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // for the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    private static void collectLinks(View view, StringBuilder links) {
        // A hidden view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLinks(((ViewGroup) view).getChildAt(i), links);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            links.append(" [").append(((TextView) view).getText()).append(']');
        }
    }
}

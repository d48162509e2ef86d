/*
 * Runs ImageLoader against a local file and an unreachable host, using waitFor to let its pool
 * threads finish. It checks that the placeholder appears at once, that the success and error
 * callbacks fire, and that a second load into the same view silences the first.
 */
package azlo.solutions.kidsapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lantemex.core.Callback;
import com.lantemex.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class ImageLoaderTest extends KidsAppTestBase {

    /** Records what a load reported. */
    static class Result implements Callback {
        /**
         * Outcomes are appended, so a result reported twice shows up as two words.
         */
        String outcome = "";

        @Override
        public void onSuccess() {
            outcome += "success ";
        }

        @Override
        public void onError() {
            outcome += "error ";
        }
    }

    /**
     * A file: URL, which ImageLoader.sourceOf treats as DISK; the image it names is expected to be
     * 320 pixels wide.
     */
    static final String HEADER = new File("stubs/data/storage/header.jpg").toURI().toString();

    @Test
    public void placeholderThenTheImage() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Result result = new Result();
        ImageLoader.with(view.getContext()).load(HEADER).placeholder(R.drawable.logo2).into(view, result);
        // into sets the placeholder on the calling thread before any pool thread runs, so it can
        // be checked straight away.
        assertEquals(R.drawable.logo2, shadowOf(view.getDrawable()).getCreatedFromResId());
        waitFor(() -> !result.outcome.isEmpty());
        assertEquals("success ", result.outcome);
        assertEquals(320, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void unreachableAddressKeepsThePlaceholder() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Result result = new Result();
        // A .invalid host never resolves, so fetch throws, the loader delivers an error, and the
        // placeholder stays.
        ImageLoader.with(view.getContext()).load("https://unreachable.invalid/x.jpg")
                .placeholder(R.drawable.downloading).into(view, result);
        waitFor(() -> !result.outcome.isEmpty());
        assertEquals("error ", result.outcome);
        assertEquals(R.drawable.downloading, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newerLoadIntoTheSameViewCancelsTheOlder() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Result older = new Result();
        Result newer = new Result();
        ImageLoader.with(view.getContext()).load(HEADER).placeholder(R.drawable.logo2).into(view, older);
        // This second into cancels the first through cancelExisting; the newer load then fails on
        // the missing file.
        ImageLoader.with(view.getContext()).load("file:///no/such/file.jpg").placeholder(R.drawable.downloading).into(view, newer);
        waitFor(() -> !newer.outcome.isEmpty());
        // The sleep and idle give the older load time to finish and post its result. Its cancelled
        // flag must keep its callback silent and leave the downloading placeholder in place.
        Thread.sleep(200);
        idle(100);
        assertEquals("", older.outcome);
        assertEquals(R.drawable.downloading, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}

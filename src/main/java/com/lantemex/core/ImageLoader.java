package com.lantemex.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from http, https and file: URLs into ImageViews. Fetching and decoding run on a
 * small pool of daemon threads; results are delivered on the main thread. There is no cache.
 */
public class ImageLoader {

    /** Where a loaded image came from: file: URLs are DISK, http(s) URLs NETWORK. */
    public enum Source {
        DISK, NETWORK
    }

    /**
     * At most three loads run at once; later ones wait in the pool's queue.
     */
    private static final int THREAD_COUNT = 3;
    /**
     * Applies to connecting and to each read separately, so one slow load can take longer than 15
     * s in all.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private static ImageLoader singleton;

    /** Receives the references of actions whose target was garbage-collected. */
    final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<Object>();
    /**
     * Daemon threads, so a pending load never keeps the process or a test run alive.
     */
    final ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });
    /** The pending action of each ImageView. Only touched on the main thread. */
    final Map<ImageView, Action<?>> targetToAction = new WeakHashMap<ImageView, Action<?>>();

    /**
     * Returns the single loader, created on first use. Main thread only.
     */
    public static ImageLoader with(Context context) {
        // There is no locking; only the main-thread rule keeps this to one instance.
        if (singleton == null) {
            singleton = new ImageLoader();
        }
        return singleton;
    }

    /**
     * Starts building a load of the image at url.
     */
    public Request load(String url) {
        return new Request(this, url);
    }

    /** Cancels the actions whose target has been collected. Main thread only. */
    void cleanReferenceQueue() {
        Reference<?> ref;
        // The cast requires every reference registered with this queue to be an Action.ActionRef.
        while ((ref = referenceQueue.poll()) != null) {
            ((Action.ActionRef<?>) ref).action.cancel();
        }
    }

    /** Cancels the pending action of target, if any. Main thread only. */
    void cancelExisting(ImageView target) {
        // Removing the entry first means the old action's later delivery finds no mapping and is
        // dropped as cancelled.
        Action<?> old = targetToAction.remove(target);
        if (old != null) {
            old.cancel();
        }
    }

    /** Records action as target's pending one and starts it off the main thread. */
    void enqueue(ImageView target, final Action<?> action) {
        // Replaces any earlier entry; into() has already cancelled that action.
        targetToAction.put(target, action);
        final String url = action.request.url;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Skips the fetch for actions cancelled while queued. Later cancellations are
                // caught in deliver.
                if (action.cancelled) {
                    return;
                }
                // Nothing may escape this thread: any failure becomes an error delivery.
                Source source = null;
                Bitmap bitmap = null;
                try {
                    source = sourceOf(url);
                    bitmap = fetch(url);
                } catch (Throwable t) {
                    bitmap = null;
                }
                post(action, bitmap, source);
            }
        });
    }

    private void post(final Action<?> action, final Bitmap bitmap, final Source source) {
        // Delivery must reach the main looper, because targetToAction and the view are only
        // touched there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(action, bitmap, source);
            }
        });
    }

    /** Hands the result to action unless it was cancelled or lost its target. Main thread. */
    void deliver(Action<?> action, Bitmap bitmap, Source source) {
        Object target = action.getTarget();
        if (action.cancelled || target == null) {
            return;
        }
        // Only the entry that still points to this action is removed, so a newer action for the
        // same view keeps its entry.
        if (targetToAction.get(target) == action) {
            targetToAction.remove(target);
        }
        if (bitmap != null) {
            action.complete(bitmap, source);
        } else {
            // Set before error(), so the action reads as failed while its error handling runs.
            action.errored = true;
            action.error();
        }
    }

    /** DISK for file: URLs, NETWORK for http(s); anything else cannot be loaded. */
    static Source sourceOf(String url) throws IOException {
        // A null or empty URL fails here, before parsing.
        if (url == null || url.length() == 0) {
            throw new IOException("No URL.");
        }
        // A string without a known protocol, such as "x.jpg", fails to parse and throws
        // MalformedURLException, which is an IOException.
        String protocol = new URL(url).getProtocol();
        if ("file".equals(protocol)) {
            return Source.DISK;
        }
        if ("http".equals(protocol) || "https".equals(protocol)) {
            return Source.NETWORK;
        }
        throw new IOException("Unsupported URL: " + url);
    }

    /** Downloads and decodes the image at url, which sourceOf has accepted. */
    static Bitmap fetch(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        // file: connections are not HTTP, so they skip the status check and the disconnect.
        HttpURLConnection http = connection instanceof HttpURLConnection
                ? (HttpURLConnection) connection : null;
        try {
            if (http != null) {
                int code = http.getResponseCode();
                // Anything but 200 fails, including a redirect from http to https, which
                // HttpURLConnection does not follow.
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
            }
            InputStream in = connection.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null rather than throwing when the data is not an image it
                // can read.
                if (bitmap == null) {
                    throw new IOException("Cannot decode " + url);
                }
                return bitmap;
            } finally {
                in.close();
            }
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }
}

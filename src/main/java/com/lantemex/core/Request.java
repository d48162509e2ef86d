package com.lantemex.core;

import android.widget.ImageView;

/**
 * Builds one load of an image from a URL into an ImageView.
 */
public class Request {

    final ImageLoader loader;
    final String url;
    /**
     * 0 until placeholder() is called, meaning no placeholder.
     */
    int placeholderResId;

    Request(ImageLoader loader, String url) {
        this.loader = loader;
        this.url = url;
    }

    /**
     * Sets the drawable resource shown in the target while the image loads. 0 means none.
     */
    public Request placeholder(int resId) {
        this.placeholderResId = resId;
        return this;
    }

    /**
     * Shows the placeholder at once, then loads the image off the main thread and sets it on the
     * target. A later load into the same target cancels this one. Called on the main thread; the
     * callback, if not null, is told of success or failure on the main thread.
     */
    public void into(ImageView target, Callback callback) {
        loader.cleanReferenceQueue();
        // Cancelling before the placeholder is shown stops an older load from overwriting it
        // later.
        loader.cancelExisting(target);
        // With no placeholder the view keeps what it showed, possibly an earlier image.
        if (placeholderResId != 0) {
            target.setImageResource(placeholderResId);
        }
        // The action keeps this Request, so a later placeholder() call no longer changes what this
        // load shows.
        loader.enqueue(target, new ImageViewAction(loader, target, this, callback));
    }
}

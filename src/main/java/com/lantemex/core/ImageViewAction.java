/*
 * Puts a finished load's bitmap into its ImageView and reports to the optional callback. On
 * failure it sets the error drawable only when one exists; otherwise the view keeps what it
 * showed, such as the placeholder from Request.into.
 */
package com.lantemex.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A load whose result goes into an ImageView, optionally reported to a callback.
 */
final class ImageViewAction extends Action<ImageView> {

    final Callback callback;

    ImageViewAction(ImageLoader loader, ImageView target, Request request, Callback callback) {
        super(loader, target, request, 0, 0, 0, null, request.url, null, true);
        this.callback = callback;
    }

    @Override
    void complete(Bitmap result, ImageLoader.Source from) {
        // getTarget cannot be null here, because ImageLoader.deliver returns early once the target
        // has been collected.
        getTarget().setImageBitmap(result);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    void error() {
        if (errorDrawable != null) {
            getTarget().setImageDrawable(errorDrawable);
        }
        if (callback != null) {
            callback.onError();
        }
    }

}

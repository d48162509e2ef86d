package com.lantemex.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A load whose result goes into an ImageView, optionally reported to a callback.
 */
final class ImageViewAction extends Action<ImageView> {

    Callback callback;

    ImageViewAction(ImageLoader loader, ImageView target, Request request, Callback callback) {
        super(loader, target, request, 0, 0, 0, null, request.url, null, true);
        this.callback = callback;
    }

    @Override
    void complete(Bitmap result, ImageLoader.Source from) {
        ImageView target = getTarget();
        if (target == null) {
            return;
        }
        target.setImageBitmap(result);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    void error() {
        ImageView target = getTarget();
        if (target == null) {
            return;
        }
        if (errorDrawable != null) {
            target.setImageDrawable(errorDrawable);
        }
        if (callback != null) {
            callback.onError();
        }
    }

    @Override
    void cancel() {
        super.cancel();
        // A cancelled action is never delivered, so it need not keep the callback alive.
        callback = null;
    }
}

/*
 * Holds everything one image request needs, including the loader, the request, target size, cache
 * and network policy, error drawable, key and tag. Subclasses deliver the outcome through error
 * and complete. The target is held weakly through an ActionRef registered on the loader's
 * referenceQueue, so a reference taken from that queue still carries its action.
 */
package com.lantemex.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Base for a single image load whose result is delivered to a weakly held target.
 */
abstract class Action<T> {

    static final class ActionRef<M> extends WeakReference<M> {
        final Action action;
        public ActionRef(Action action, M r, ReferenceQueue<? super M> q) {
            super(r, q);
            this.action = action;
        }
    }

    final ImageLoader picasso;
    final Request request;
    final WeakReference<T> targetRef;
    final int targetWidth;
    final int targetHeight;
    final boolean noCache;
    final int networkPolicy;
    final Drawable errorDrawable;
    final String key;
    final Object tag;

    boolean cancelled;
    boolean errored;

    Action(ImageLoader picasso, T target, Request request, int targetWidth, int targetHeight, int networkPolicy,
           Drawable errorDrawable, String key, Object tag, boolean noCache) {
        this.picasso = picasso;
        this.request = request;
        // A null target gives a null targetRef, and getTarget then returns null.
        this.targetRef = target == null ? null : new ActionRef<T>(this, target, picasso.referenceQueue);
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.noCache = noCache;
        this.networkPolicy = networkPolicy;
        this.errorDrawable = errorDrawable;
        this.key = key;
        // Falls back to the action itself, so tag is never null.
        this.tag = (tag != null ? tag : this);
    }

    abstract void error();

    abstract void complete(Bitmap result, ImageLoader.Source from);

    /**
     * Only sets the flag; no work is stopped here.
     */
    void cancel() {
        cancelled = true;
    }

    final T getTarget() {
        return targetRef == null ? null : targetRef.get();
    }
}

package com.lantemex.core;

/**
 * Told, on the main thread, whether a load into an ImageView succeeded or failed.
 */
public interface Callback {
    /**
     * Called after the bitmap has been set on the view.
     */
    void onSuccess();

    /**
     * Called after any failure, including an unsupported or empty URL.
     */
    void onError();
}

// Stand-in for a Google Play services task. Tasks here are created already ended: succeeded with
// a result or failed with an Exception. Listeners are called later on the main thread.
package com.google.android.gms.c;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class e {

    private final boolean succeeded;
    private final Object result;
    private final Exception exception;

    e(boolean succeeded, Object result, Exception exception) {
        this.succeeded = succeeded;
        this.result = result;
        this.exception = exception;
    }

    /** Adds a success listener; the activity is not used. */
    public e a(Activity activity, c listener) {
        return a(listener);
    }

    /** Adds a success listener, called later on the main thread if this task succeeded. */
    public e a(final c listener) {
        if (succeeded) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.a(result);
                }
            });
        }
        return this;
    }

    /** Adds a failure listener, called later on the main thread if this task failed. */
    public e a(final b listener) {
        if (!succeeded) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.a(exception);
                }
            });
        }
        return this;
    }
}

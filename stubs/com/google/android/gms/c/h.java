// Stand-in for the Google Play services task factory: makes tasks that have already ended.
package com.google.android.gms.c;

public final class h {

    private h() {
    }

    /** A task that has succeeded with the given result. */
    public static e a(Object result) {
        return new e(true, result, null);
    }

    /** A task that has failed with the given exception. */
    public static e a(Exception exception) {
        return new e(false, null, exception);
    }
}

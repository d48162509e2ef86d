// Stand-in for the result of a Firebase sign-in: holds the signed-in user.
package com.google.android.gms.internal;

public class cp {

    private final cs user;

    public cp(cs user) {
        this.user = user;
    }
}

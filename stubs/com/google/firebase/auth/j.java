// Stand-in for a Firebase Authentication user.
package com.google.firebase.auth;

public abstract class j {

    /** Whether the user signed in anonymously. */
    public abstract boolean c();
}

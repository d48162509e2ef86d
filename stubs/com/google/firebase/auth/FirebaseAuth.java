// Stand-in for Firebase Authentication: it only lets the app sign in anonymously, locally.
package com.google.firebase.auth;

import com.google.android.gms.common.api.d;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    /** The Firebase app. */
    public final com.google.firebase.b a = new com.google.firebase.b();
    /** The sign-in service. */
    public final d b = new d();
    /** The signed-in user, null until someone signs in. */
    public volatile j c;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Receives the user of a finished sign-in. */
    public class a {

        /** Stores the user as the signed-in one. */
        public void a(j user) {
            c = user;
        }
    }
}

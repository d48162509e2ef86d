// Stand-in for a Firebase sign-in request: the app and the callback that receives the user.
package com.google.android.gms.internal;

import com.google.firebase.auth.FirebaseAuth;

public class bd {

    private com.google.firebase.b app;
    private FirebaseAuth.a callback;

    public bd a(com.google.firebase.b app) {
        this.app = app;
        return this;
    }

    public bd a(FirebaseAuth.a callback) {
        this.callback = callback;
        return this;
    }

    public FirebaseAuth.a getCallback() {
        return callback;
    }
}

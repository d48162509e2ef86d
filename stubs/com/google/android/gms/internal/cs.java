// Stand-in for an anonymously signed-in Firebase user.
package com.google.android.gms.internal;

import com.google.firebase.auth.j;

public class cs extends j {

    @Override
    public boolean c() {
        return true;
    }
}

// Stand-in for the Firebase sign-in service. Replacement for the server's anonymous sign-in,
// since the server can't be had here: every call makes a new anonymous user locally.
package com.google.android.gms.common.api;

import com.google.android.gms.c.e;
import com.google.android.gms.c.h;
import com.google.android.gms.internal.ba;
import com.google.android.gms.internal.cp;
import com.google.android.gms.internal.cs;

public class d {

    /** Signs in anonymously; the kind of call is not looked at. */
    public e a(int kind, ba call) {
        cs user = new cs();
        call.request.getCallback().a(user);
        return h.a(new cp(user));
    }
}

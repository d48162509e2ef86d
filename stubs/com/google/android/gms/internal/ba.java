// Stand-in for a Firebase sign-in call: wraps the request handed to the sign-in service.
package com.google.android.gms.internal;

public class ba {

    public final bd request;

    private ba(bd request) {
        this.request = request;
    }

    public static ba a(bd request) {
        return new ba(request);
    }
}

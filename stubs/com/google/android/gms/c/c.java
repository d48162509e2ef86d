// Stand-in for a Google Play services task success listener.
package com.google.android.gms.c;

public interface c {

    void a(Object result);
}

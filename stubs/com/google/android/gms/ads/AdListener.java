// Stand-in for the Google Mobile Ads SDK's ad listener: an ad service, and there is no ad network
// here, so this is a plain listener with nothing to do by default.
package com.google.android.gms.ads;

public class AdListener {

    /** Called later on the main thread after a loaded ad has been shown. */
    public void a() {
    }
}

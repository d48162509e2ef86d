// Stand-in for the Google Mobile Ads SDK's interstitial ad: an ad service, and there is no ad
// network here, so loading an ad always succeeds at once and showing one displays nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    /** Tells whether an ad is loaded and shows it. */
    public final Controller a = new Controller();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
    }

    /** Loads one ad: from then on it is loaded until shown. */
    public void loadAd(AdRequest request) {
        mLoaded = true;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public final class Controller {

        private Controller() {
        }

        /** Whether an ad is loaded. */
        public boolean a() {
            return mLoaded;
        }

        /**
         * Shows the loaded ad, if any: it is used up, and later on the main thread the ad
         * listener set at that time is told.
         */
        public void b() {
            if (!mLoaded) {
                return;
            }
            mLoaded = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdListener listener = mAdListener;
                    if (listener != null) {
                        listener.a();
                    }
                }
            });
        }
    }
}

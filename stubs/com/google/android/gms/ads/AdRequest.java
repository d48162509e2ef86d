// Stand-in for the Google Mobile Ads SDK's ad request: an ad service, and there is no ad network
// here, so a request only records what was set on its builder.
package com.google.android.gms.ads;

public class AdRequest {

    private final boolean mFlag;

    private AdRequest(boolean flag) {
        mFlag = flag;
    }

    public static class Builder {

        private boolean mFlag;

        public Builder a(boolean flag) {
            mFlag = flag;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(mFlag);
        }
    }
}

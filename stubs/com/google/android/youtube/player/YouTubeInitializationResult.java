// Stand-in for the YouTube Android player API's initialization results: a renderer needing the
// YouTube service can't run here, so these are plain constants and a plain dialog listener.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

public enum YouTubeInitializationResult {
    SERVICE_MISSING,
    SERVICE_VERSION_UPDATE_REQUIRED,
    SERVICE_DISABLED,
    INTERNAL_ERROR;

    /** Dialog button listener that starts the given intent for result with request code 1. */
    public static class a implements DialogInterface.OnClickListener {

        private static final int REQUEST_CODE = 1;

        private final Activity mActivity;
        private final Intent mIntent;

        public a(Activity activity, Intent intent) {
            mActivity = activity;
            mIntent = intent;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mIntent == null) {
                return;
            }
            mActivity.startActivityForResult(mIntent, REQUEST_CODE);
        }
    }
}

// Stand-in for the YouTube Android player API's service-app helper: a renderer needing the
// YouTube service can't run here, so this only names the app and builds intents to fix it.
package com.google.android.youtube.player.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class aa {

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private aa() {
    }

    /** The player app's package name. */
    public static String a(Context context) {
        return YOUTUBE_PACKAGE;
    }

    /** An intent to open the package's store page, to install or update it. */
    public static Intent b(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    /** An intent to open the package's app details settings, to enable it. */
    public static Intent a(String packageName) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + packageName));
    }
}

// Stand-in for the YouTube Android player API's error dialog texts: a renderer needing the
// YouTube service can't run here, so these are fixed plain English strings.
package com.google.android.youtube.player.a;

import android.content.Context;

public class o {

    // YouTube app missing: title, message, button.
    public final String b = "YouTube app missing";
    public final String c = "This app needs the YouTube app to play videos, but it is not"
            + " installed on this device.";
    public final String d = "Get YouTube app";

    // YouTube app disabled: title, message, button.
    public final String e = "Enable YouTube app";
    public final String f = "This app needs the YouTube app to play videos, but it is turned off"
            + " on this device. Turn it on to continue.";
    public final String g = "Enable YouTube app";

    // YouTube app out of date: title, message, button.
    public final String h = "Update YouTube app";
    public final String i = "This app needs a newer version of the YouTube app to play videos."
            + " Update it to continue.";
    public final String j = "Update YouTube app";

    public o(Context context) {
    }
}

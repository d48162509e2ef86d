// Stand-in for the YouTube Android player API's standalone player: a renderer needing the YouTube
// service can't run here, so this only builds an intent to view the video's web address.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    private static final String WATCH_URL = "https://www.youtube.com/watch?v=";

    private YouTubeStandalonePlayer() {
    }

    public static Intent a(Activity activity, String apiKey, String videoId) {
        // Ignores apiKey, unlike the YouTube player API.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(WATCH_URL + videoId));
    }
}

// Stand-in for the YouTube Android player API's base activity: a renderer needing the YouTube
// service can't run here, so this is a plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}

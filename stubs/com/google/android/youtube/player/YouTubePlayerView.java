// Stand-in for the YouTube Android player API's player view: a renderer needing the YouTube
// service can't run here, so this view draws nothing and hands out stand-in players.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Later on the main thread, hands the listener a new player (never a restored one).
     */
    public void initialize(String apiKey, final YouTubePlayer.OnInitializedListener listener) {
        // Ignores apiKey and never fails, unlike the YouTube player API.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new YouTubePlayer(), false);
            }
        });
    }
}

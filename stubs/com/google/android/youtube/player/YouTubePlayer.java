// Stand-in for the YouTube Android player API's player: a renderer needing the YouTube service
// can't run here, so this one plays by the app's clock and only reports position and state.
// No video data can be had here either: every loaded video is LENGTH_MILLIS long.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class YouTubePlayer {

    /** The length of every loaded video: 10 minutes, longer than any EndTime of the sample data. */
    static final int LENGTH_MILLIS = 10 * 60 * 1000;

    public interface OnInitializedListener {
        void a(YouTubePlayer player, boolean restored);

        void a(YouTubeInitializationResult result);
    }

    /** Playback listener: told when playing starts or stops. */
    public interface b {
        void a(boolean playing);
    }

    /** Told that playback has begun. */
    public interface d {
        void a();
    }

    public interface PlayerStateChangeListener {
        /** The video is loaded. */
        void a();

        void onError(ErrorReason reason);
    }

    public enum PlayerStyle {
        DEFAULT,
        MINIMAL
    }

    public enum ErrorReason {
        UNEXPECTED_SERVICE_DISCONNECTION,
        NOT_PLAYABLE
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private b mPlaybackListener;
    private d mPlayingListener;
    private PlayerStateChangeListener mStateChangeListener;

    private boolean mReleased;
    private boolean mPlaying;
    // The position while not playing, or the position when playing last began.
    private long mHeldMillis;
    private long mPlayingSinceUptime;

    YouTubePlayer() {
    }

    /**
     * Loads the video and plays it from startMillis. Later on the main thread the state-change
     * listener hears it is loaded (or NOT_PLAYABLE for a null or empty id), then playback starts.
     * Listeners are read when the callbacks run, so they may be set after this call.
     */
    public void a(final String videoId, int startMillis) {
        if (mReleased) {
            throw new IllegalStateException("This YouTubePlayer has been released");
        }
        stopPlaying();
        mHeldMillis = startMillis;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (videoId == null || videoId.isEmpty()) {
                    if (mStateChangeListener != null) {
                        mStateChangeListener.onError(ErrorReason.NOT_PLAYABLE);
                    }
                    return;
                }
                if (mStateChangeListener != null) {
                    mStateChangeListener.a();
                }
                mPlaying = true;
                mPlayingSinceUptime = SystemClock.uptimeMillis();
                if (mPlaybackListener != null) {
                    mPlaybackListener.a(true);
                }
                if (mPlayingListener != null) {
                    mPlayingListener.a();
                }
            }
        });
    }

    /** Current position in milliseconds. */
    public int b() {
        long position = mHeldMillis;
        if (mPlaying) {
            position += SystemClock.uptimeMillis() - mPlayingSinceUptime;
        }
        return (int) Math.min(position, LENGTH_MILLIS);
    }

    /** Duration in milliseconds. */
    public int c() {
        return LENGTH_MILLIS;
    }

    /** Pauses: holds the position and, later on the main thread, reports not playing. */
    public void d() {
        if (mReleased) {
            return;
        }
        stopPlaying();
    }

    /** Releases the player: stops, drops the listeners and delivers no more callbacks. */
    public void a() {
        if (mReleased) {
            return;
        }
        if (mPlaying) {
            mHeldMillis = b();
            mPlaying = false;
        }
        mReleased = true;
        mPlaybackListener = null;
        mPlayingListener = null;
        mStateChangeListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing here, unlike the YouTube player API, where the style changes which controls the
     * player shows.
     */
    public void setPlayerStyle(PlayerStyle style) {
    }

    public void a(b listener) {
        mPlaybackListener = listener;
    }

    public void a(d listener) {
        mPlayingListener = listener;
    }

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        mStateChangeListener = listener;
    }

    // If playing, holds the position and later on the main thread reports not playing.
    private void stopPlaying() {
        if (!mPlaying) {
            return;
        }
        mHeldMillis = b();
        mPlaying = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased && mPlaybackListener != null) {
                    mPlaybackListener.a(false);
                }
            }
        });
    }
}

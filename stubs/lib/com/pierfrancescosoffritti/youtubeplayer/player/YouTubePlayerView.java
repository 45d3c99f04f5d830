// Stand-in for Android-YouTube-Player's YouTubePlayerView (com.pierfrancescosoffritti.youtubeplayer.player):
// the real one plays YouTube's web player in a WebView, which a JVM host lacks; this plain view plays
// nothing and shows the id of the cued video.
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.arch.lifecycle.LifecycleObserver;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pierfrancescosoffritti.youtubeplayer.ui.PlayerUIController;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {
    private final TextView mVideoLabel;
    private final PlainPlayer mPlayer = new PlainPlayer();

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        mVideoLabel = new TextView(context);
        mVideoLabel.setTextColor(Color.WHITE);
        mVideoLabel.setGravity(Gravity.CENTER);
        addView(mVideoLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Hands the player to the listener, then tells the player's listeners it is ready. */
    public void initialize(YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initListener.onInitSuccess(mPlayer);
            for (YouTubePlayerListener listener : new ArrayList<>(mPlayer.mListeners)) {
                listener.onReady();
            }
        });
    }

    public PlayerUIController getPlayerUIController() {
        // A new controller that does nothing on each call, unlike the real view, which shows or
        // hides its fullscreen button.
        return show -> {
        };
    }

    private class PlainPlayer implements YouTubePlayer {
        private final List<YouTubePlayerListener> mListeners = new ArrayList<>();

        @Override
        public void cueVideo(String videoId, float startSeconds) {
            mVideoLabel.setText(videoId);
        }

        @Override
        public boolean addListener(YouTubePlayerListener listener) {
            return !mListeners.contains(listener) && mListeners.add(listener);
        }
    }
}

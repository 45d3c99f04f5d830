// Stand-in for Android-YouTube-Player's AbstractYouTubePlayerListener (com.pierfrancescosoffritti.youtubeplayer.player).
package com.pierfrancescosoffritti.youtubeplayer.player;

public abstract class AbstractYouTubePlayerListener implements YouTubePlayerListener {
    @Override
    public void onReady() {
    }
}

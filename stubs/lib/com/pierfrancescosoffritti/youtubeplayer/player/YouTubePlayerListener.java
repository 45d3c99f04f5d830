// Stand-in for Android-YouTube-Player's YouTubePlayerListener (com.pierfrancescosoffritti.youtubeplayer.player).
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayerListener {
    /** The player is ready to take videos. */
    void onReady();
}

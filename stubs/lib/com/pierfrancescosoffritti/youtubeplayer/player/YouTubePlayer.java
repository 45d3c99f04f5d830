// Stand-in for Android-YouTube-Player's YouTubePlayer (com.pierfrancescosoffritti.youtubeplayer.player).
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayer {
    /** Loads the video without playing it, from startSeconds. */
    void cueVideo(String videoId, float startSeconds);

    boolean addListener(YouTubePlayerListener listener);
}

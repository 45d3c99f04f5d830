// Stand-in for Android-YouTube-Player's YouTubePlayerInitListener (com.pierfrancescosoffritti.youtubeplayer.player).
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayerInitListener {
    void onInitSuccess(YouTubePlayer youTubePlayer);
}

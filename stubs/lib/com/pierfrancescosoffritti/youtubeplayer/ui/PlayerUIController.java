// Stand-in for Android-YouTube-Player's PlayerUIController (com.pierfrancescosoffritti.youtubeplayer.ui).
package com.pierfrancescosoffritti.youtubeplayer.ui;

public interface PlayerUIController {
    void showFullscreenButton(boolean show);
}

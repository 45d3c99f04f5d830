// Stand-in for overscroll-decor's IOverScrollDecor (me.everything.android.ui.overscroll).
package me.everything.android.ui.overscroll;

import android.view.View;

/** An over-scroll effect attached to a view. */
public interface IOverScrollDecor {
    int STATE_IDLE = 0;
    int STATE_DRAG_START_SIDE = 1;
    int STATE_DRAG_END_SIDE = 2;
    int STATE_BOUNCE_BACK = 3;

    View getView();

    /**
     * Unlike the library's interface, this stub has no state listener.
     */
    void setOverScrollUpdateListener(IOverScrollUpdateListener listener);
}

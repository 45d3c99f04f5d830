// Stand-in for overscroll-decor's IOverScrollUpdateListener (me.everything.android.ui.overscroll).
package me.everything.android.ui.overscroll;

/** Told each change of the pull: the state and the offset (positive from the start side). */
public interface IOverScrollUpdateListener {
    void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset);
}

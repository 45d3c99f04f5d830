// Stand-in for overscroll-decor's IOverScrollDecoratorAdapter (me.everything.android.ui.overscroll.adapters).
package me.everything.android.ui.overscroll.adapters;

import android.view.View;

/** Tells a decorator whether its view is scrolled to either edge. */
public interface IOverScrollDecoratorAdapter {
    View getView();

    boolean isInAbsoluteStart();

    boolean isInAbsoluteEnd();
}

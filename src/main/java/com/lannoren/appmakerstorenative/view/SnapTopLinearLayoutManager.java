/*
 * Changes only smooth scrolling, so that the target item ends up aligned with the start edge of
 * the list. Each call builds a new scroller, points it at the position and starts it. The
 * scroller's direction comes from this manager's own `computeScrollVectorForPosition`.
 */
package com.lannoren.appmakerstorenative.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * ScrollTo top of item, instead of top of RecyclerView
 */
public class SnapTopLinearLayoutManager extends LinearLayoutManager {

    public SnapTopLinearLayoutManager(Context context) {
        super(context);
    }

    public SnapTopLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SnapTopLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The nested scroller is abstract, so this anonymous subclass supplies the direction
        // vector by delegating to the enclosing manager.
        LinearSmoothScroller scroller = new SnapTopLinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return SnapTopLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    /**
     * An inner, non-static class, so instances need an enclosing manager.
     */
    public abstract class SnapTopLinearSmoothScroller extends  LinearSmoothScroller {
        public SnapTopLinearSmoothScroller(final Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Only the vertical preference is overridden; horizontal lists keep the default
            // snapping of `LinearSmoothScroller`.
            return SNAP_TO_START;
        }

    }
}

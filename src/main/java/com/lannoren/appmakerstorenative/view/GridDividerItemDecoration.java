package com.lannoren.appmakerstorenative.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing between the cells of a grid: each cell gets half the divider's intrinsic width on every
 * side, and the divider is drawn into that space.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public GridDividerItemDecoration(Context context, int orientation) {
    }

    public void setDrawable(Drawable drawable) {
        mDivider = drawable;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each side gets half, so neighbouring cells are a whole divider apart. Width 9 gives 4
        // per side and 8 between cells, because odd widths lose a pixel. A drawable without
        // intrinsic width (-1) gives 0.
        int half = mDivider == null ? 0 : mDivider.getIntrinsicWidth() / 2;
        outRect.set(half, half, half, half);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // With no drawable, the offsets are zero and nothing is drawn.
        if (mDivider == null) return;
        int half = mDivider.getIntrinsicWidth() / 2;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The divider covers the child's area plus the margin. Decorations draw before the
            // items, so the child hides its middle and only the gap shows.
            mDivider.setBounds(child.getLeft() - half, child.getTop() - half, child.getRight() + half, child.getBottom() + half);
            mDivider.draw(canvas);
        }
    }
}

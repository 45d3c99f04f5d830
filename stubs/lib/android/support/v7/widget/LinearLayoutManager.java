// Stand-in for android.support.v7.widget.LinearLayoutManager: one item after another along its
// orientation; the find* methods answer from where the bound items lie in the visible area.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
        mReverse = reverseLayout;
    }

    /**
     * Only android:orientation is read here; the library also takes reverseLayout and stackFromEnd
     * from the attributes, while this stub always passes false and leaves stackFromEnd unset.
     */
    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs == null ? VERTICAL
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", VERTICAL), false);
    }

    public void setStackFromEnd(boolean stackFromEnd) {
        mStackFromEnd = stackFromEnd;
        if (mRecyclerView != null) mRecyclerView.requestLayout();
    }

    public boolean getStackFromEnd() {
        return mStackFromEnd;
    }

    public int findFirstVisibleItemPosition() {
        return mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.findVisible(true, false);
    }

    public int findFirstCompletelyVisibleItemPosition() {
        return mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.findVisible(true, true);
    }

    public int findLastCompletelyVisibleItemPosition() {
        return mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.findVisible(false, true);
    }

    /** The direction to scroll in to reach targetPosition from the first visible item. */
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int first = findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) return null;
        int direction = (targetPosition < first) != mReverse ? -1 : 1;
        return isVertical() ? new PointF(0, direction) : new PointF(direction, 0);
    }
}

// Stand-in for android.support.v7.widget.LinearSmoothScroller: says where the target item should
// end up (start, end or anywhere visible); the layout manager jumps there.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.PointF;

public class LinearSmoothScroller extends RecyclerView.SmoothScroller {
    public static final int SNAP_TO_START = -1;
    public static final int SNAP_TO_END = 1;
    public static final int SNAP_TO_ANY = 0;

    public LinearSmoothScroller(Context context) {
    }

    public PointF computeScrollVectorForPosition(int targetPosition) {
        return mLayoutManager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) mLayoutManager).computeScrollVectorForPosition(targetPosition) : null;
    }

    /**
     * Fixed SNAP_TO_ANY here; the library snaps by scroll direction.
     */
    protected int getVerticalSnapPreference() {
        return SNAP_TO_ANY;
    }

    protected int getHorizontalSnapPreference() {
        return SNAP_TO_ANY;
    }

    @Override
    int snapPreference(boolean vertical) {
        return vertical ? getVerticalSnapPreference() : getHorizontalSnapPreference();
    }
}

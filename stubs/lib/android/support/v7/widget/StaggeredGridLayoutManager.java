// Stand-in for android.support.v7.widget.StaggeredGridLayoutManager: each item goes into the
// shortest of spanCount lanes.
package android.support.v7.widget;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    private final int mSpanCount;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        mSpanCount = spanCount;
        mOrientation = orientation;
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    /** For each lane, the last item in it that is wholly visible (NO_POSITION for none). */
    public int[] findLastCompletelyVisibleItemPositions(int[] into) {
        // A short array is replaced here; the library throws IllegalArgumentException.
        if (into == null || into.length < mSpanCount) into = new int[mSpanCount];
        java.util.Arrays.fill(into, RecyclerView.NO_POSITION);
        if (mRecyclerView == null) return into;
        for (int i = 0; i < mRecyclerView.mHolders.size(); i++) {
            RecyclerView.ViewHolder holder = mRecyclerView.mHolders.get(i);
            if (holder != null && mRecyclerView.isVisible(holder, true)) into[holder.mLane] = i;
        }
        return into;
    }

    @Override
    int lanes() {
        return mSpanCount;
    }

    @Override
    boolean staggered() {
        return true;
    }
}

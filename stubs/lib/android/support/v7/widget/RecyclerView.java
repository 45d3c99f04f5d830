// Stand-in for android.support.v7.widget.RecyclerView (recyclerview-v7 27.1). Items are bound into
// child views from the first one on, as far as the visible area (plus any position scrolled to)
// reaches; bound views are kept. The LayoutManager places them in content coordinates, the view
// scrolls (drag, scrollBy, scrollToPosition) and tells its scroll listener, also with (0, 0)
// after a layout that changed the visible range. Item animations are not played.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    private static final long NO_ID = -1;
    static final int INF = Integer.MAX_VALUE / 4;

    /** Holders of positions 0..size-1 (null: not created yet). */
    final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private final ArrayList<ItemDecoration> mDecorations = new ArrayList<>();
    final State mState = new State();
    Adapter mAdapter;
    LayoutManager mLayout;
    private OnScrollListener mScrollListener;
    private ItemAnimator mItemAnimator = new DefaultItemAnimator();
    /** Length of the laid out content on the scrolling axis; mMore: items after it. */
    int mExtent;
    boolean mMore;
    int mBindUpTo = NO_POSITION;
    private int mLastCrossSpec = -1;
    private int mLastViewport = -1;
    private int mPendingPosition = NO_POSITION;
    private int mPendingSnap;
    private int mFirstVisible = NO_POSITION;
    private int mLastVisible = NO_POSITION;
    private boolean mAtEnd = true;
    private final int mTouchSlop;
    private float mLastTouch;
    private boolean mDragging;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) mAdapter.mViews.remove(this);
        removeAllViews();
        mHolders.clear();
        mAdapter = adapter;
        if (adapter != null) adapter.mViews.add(this);
        resetScroll();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) mLayout.mRecyclerView = null;
        mLayout = layout;
        // The library throws IllegalArgumentException when the layout manager is already attached
        // to another RecyclerView; this stub takes it over without that check.
        if (layout != null) layout.mRecyclerView = this;
        resetScroll();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        mDecorations.add(decoration);
        markChanged();
    }

    public void removeItemDecorationAt(int index) {
        mDecorations.remove(index);
        markChanged();
    }

    public int getItemDecorationCount() {
        return mDecorations.size();
    }

    /**
     * The animator is only stored; the library plays item additions, removals and changes through
     * it, while this stub never calls it.
     */
    public void setItemAnimator(ItemAnimator animator) {
        mItemAnimator = animator;
    }

    public ItemAnimator getItemAnimator() {
        return mItemAnimator;
    }

    @Deprecated
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    /** Scrolls the least that shows the item whole (its start when it is longer than the view). */
    public void scrollToPosition(int position) {
        scrollToPosition(position, LinearSmoothScroller.SNAP_TO_ANY);
    }

    void scrollToPosition(int position, int snap) {
        if (isLaidOut() && !isLayoutRequested() && mLayout != null && mAdapter != null) {
            scrollToPositionNow(position, snap);
        } else {
            mPendingPosition = position;
            mPendingSnap = snap;
            requestLayout();
        }
    }

    private void scrollToPositionNow(int position, int snap) {
        if (position < 0 || position >= mAdapter.getItemCount()) return;
        if (position >= mHolders.size()) {
            mBindUpTo = position;
            relayout(scroll() + viewport());
            mBindUpTo = NO_POSITION;
        }
        ViewHolder holder = mHolders.get(position);
        int start = holder.mStart;
        int end = start + holder.mSize;
        int scroll = scroll();
        int viewport = viewport();
        if (snap == LinearSmoothScroller.SNAP_TO_ANY) {
            if (start < scroll || end - start > viewport) snap = LinearSmoothScroller.SNAP_TO_START;
            else if (end > scroll + viewport) snap = LinearSmoothScroller.SNAP_TO_END;
            else return;
        }
        int target = snap == LinearSmoothScroller.SNAP_TO_START ? start : end - viewport;
        boolean vertical = mLayout.isVertical();
        scrollBy(vertical ? 0 : target - scroll, vertical ? target - scroll : 0);
    }

    @Override
    public void scrollBy(int x, int y) {
        if (mLayout == null || mAdapter == null || !isLaidOut()) return;
        int target = scroll() + (mLayout.isVertical() ? y : x);
        if (mMore && target + viewport() > mExtent) relayout(target + viewport());
        scrollToOffset(target);
    }

    @Override
    public void scrollTo(int x, int y) {
        scrollBy(x - getScrollX(), y - getScrollY());
    }

    // ---- adapter changes

    void onItemsChanged(int start, int count) {
        for (int i = start; i < Math.min(mHolders.size(), start + count); i++) {
            if (mHolders.get(i) != null) mHolders.get(i).mBound = false;
        }
        markChanged();
    }

    void onItemsInserted(int start, int count) {
        if (start < mHolders.size()) {
            for (ViewHolder holder : mHolders) {
                if (holder != null && holder.mPosition >= start) holder.mPosition += count;
            }
            mHolders.addAll(start, Collections.nCopies(count, (ViewHolder) null));
        }
        markChanged();
    }

    void onItemsRemoved(int start, int count) {
        for (int i = Math.min(mHolders.size(), start + count) - 1; i >= start; i--) {
            ViewHolder holder = mHolders.remove(i);
            if (holder != null) {
                removeView(holder.itemView);
                holder.mPosition = NO_POSITION;
            }
        }
        for (ViewHolder holder : mHolders) {
            if (holder != null && holder.mPosition >= start + count) holder.mPosition -= count;
        }
        markChanged();
    }

    private void markChanged() {
        mLastCrossSpec = -1;
        requestLayout();
        invalidate();
    }

    private void resetScroll() {
        super.scrollTo(0, 0);
        mAtEnd = true;
        markChanged();
    }

    // ---- binding and layout

    /** The holder of position, created and bound if it is not yet. */
    ViewHolder holderFor(int position) {
        int type = mAdapter.getItemViewType(position);
        ViewHolder holder = position < mHolders.size() ? mHolders.get(position) : null;
        if (holder != null && holder.mItemViewType != type) {
            removeViewInLayout(holder.itemView);
            holder = null;
        }
        if (holder == null) {
            holder = mAdapter.onCreateViewHolder(this, type);
            holder.mItemViewType = type;
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            addViewInLayout(holder.itemView, -1, lp == null ? generateDefaultLayoutParams()
                    : checkLayoutParams(lp) ? lp : generateLayoutParams(lp), true);
            if (position < mHolders.size()) mHolders.set(position, holder);
            else mHolders.add(holder);
        }
        if (!holder.mBound) {
            holder.mPosition = position;
            holder.mBound = true;
            mAdapter.onBindViewHolder(holder, position);
        }
        return holder;
    }

    Rect insetsFor(View child) {
        Rect total = new Rect();
        Rect offsets = new Rect();
        for (ItemDecoration decoration : mDecorations) {
            offsets.setEmpty();
            decoration.getItemOffsets(offsets, child, this, mState);
            total.left += offsets.left;
            total.top += offsets.top;
            total.right += offsets.right;
            total.bottom += offsets.bottom;
        }
        return total;
    }

    /** Binds and places the items starting before limit; returns the cross-axis size used. */
    private int pass(int crossSpec, int viewport, int limit) {
        mLastCrossSpec = crossSpec;
        mLastViewport = viewport;
        int count = mAdapter.getItemCount();
        while (mHolders.size() > count) {
            ViewHolder holder = mHolders.remove(mHolders.size() - 1);
            if (holder != null) removeViewInLayout(holder.itemView);
        }
        return mLayout.layoutChildren(crossSpec, viewport, limit);
    }

    private void relayout(int limit) {
        pass(MeasureSpec.makeMeasureSpec(mLayout.isVertical() ? getWidth() : getHeight(), MeasureSpec.EXACTLY),
                viewport(), limit);
        for (ViewHolder holder : mHolders) {
            if (holder != null) holder.itemView.layout(holder.mRect.left, holder.mRect.top,
                    holder.mRect.right, holder.mRect.bottom);
        }
    }

    private int limit(int viewport) {
        return mLayout.mStackFromEnd || mLayout.mReverse ? INF : Math.min(INF, scroll() + viewport);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mLayout == null || mAdapter == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        boolean vertical = mLayout.isVertical();
        int mainSpec = vertical ? heightSpec : widthSpec;
        int crossSpec = vertical ? widthSpec : heightSpec;
        int mainPad = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int crossPad = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int viewport = MeasureSpec.getMode(mainSpec) == MeasureSpec.UNSPECIFIED ? INF
                : Math.max(0, MeasureSpec.getSize(mainSpec) - mainPad);
        int cross = resolveSize(pass(crossSpec, viewport, limit(viewport)) + crossPad, crossSpec);
        int main = resolveSize(mExtent + mainPad, mainSpec);
        setMeasuredDimension(vertical ? cross : main, vertical ? main : cross);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mLayout == null || mAdapter == null) return;
        int crossSpec = MeasureSpec.makeMeasureSpec(mLayout.isVertical() ? getWidth() : getHeight(),
                MeasureSpec.EXACTLY);
        if (crossSpec != mLastCrossSpec || viewport() != mLastViewport) {
            pass(crossSpec, viewport(), limit(viewport()));
        }
        for (ViewHolder holder : mHolders) {
            if (holder != null) holder.itemView.layout(holder.mRect.left, holder.mRect.top,
                    holder.mRect.right, holder.mRect.bottom);
        }
        int max = Math.max(0, mExtent - viewport());
        scrollToOffset(mLayout.mStackFromEnd && mAtEnd ? max : Math.min(scroll(), max));
        if (mPendingPosition != NO_POSITION) {
            int position = mPendingPosition;
            mPendingPosition = NO_POSITION;
            scrollToPositionNow(position, mPendingSnap);
        }
        scrolled(0, 0);
    }

    int scroll() {
        return mLayout.isVertical() ? getScrollY() : getScrollX();
    }

    int viewport() {
        return mLayout.isVertical() ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void scrollToOffset(int target) {
        target = Math.max(0, Math.min(target, mExtent - viewport()));
        int delta = target - scroll();
        if (delta == 0) return;
        boolean vertical = mLayout.isVertical();
        // The library keeps the view's own scroll offset at zero and moves the children instead;
        // this stub scrolls the view itself, so getScrollX or getScrollY change.
        super.scrollTo(vertical ? getScrollX() : target, vertical ? target : getScrollY());
        scrolled(vertical ? 0 : delta, vertical ? delta : 0);
    }

    private void scrolled(int dx, int dy) {
        int first = findVisible(true, false);
        int last = findVisible(false, false);
        boolean rangeChanged = first != mFirstVisible || last != mLastVisible;
        mFirstVisible = first;
        mLastVisible = last;
        mAtEnd = scroll() >= mExtent - viewport() && !mMore;
        if ((dx != 0 || dy != 0 || rangeChanged) && mScrollListener != null) {
            mScrollListener.onScrolled(this, dx, dy);
        }
    }

    boolean isVisible(ViewHolder holder, boolean completely) {
        int start = scroll();
        int end = start + viewport();
        int itemEnd = holder.mStart + holder.mSize;
        return completely ? holder.mStart >= start && itemEnd <= end : holder.mStart < end && itemEnd > start;
    }

    int findVisible(boolean first, boolean completely) {
        int n = mHolders.size();
        for (int k = 0; k < n; k++) {
            int i = first ? k : n - 1 - k;
            ViewHolder holder = mHolders.get(i);
            if (holder != null && isVisible(holder, completely)) return i;
        }
        return NO_POSITION;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return mLayout != null && mLayout.isVertical() ? mExtent + (mMore ? viewport() : 0)
                : super.computeVerticalScrollRange();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return mLayout != null && mLayout.isVertical() ? viewport() : super.computeVerticalScrollExtent();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return mLayout != null && !mLayout.isVertical() ? mExtent + (mMore ? viewport() : 0)
                : super.computeHorizontalScrollRange();
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return mLayout != null && !mLayout.isVertical() ? viewport() : super.computeHorizontalScrollExtent();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return drag(event, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        drag(event, false);
        return mLayout != null;
    }

    private boolean drag(MotionEvent event, boolean intercepting) {
        if (mLayout == null) return false;
        boolean vertical = mLayout.isVertical();
        float position = vertical ? event.getY() : event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouch = position;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (mLastTouch - position);
                if (!mDragging && Math.abs(delta) > mTouchSlop) {
                    mDragging = true;
                    mLastTouch = position;
                } else if (mDragging && !intercepting && delta != 0) {
                    scrollBy(vertical ? 0 : delta, vertical ? delta : 0);
                    mLastTouch = position;
                }
                break;
            // Lifting the finger only ends the drag here; the library starts a fling from the
            // tracked velocity when it is fast enough.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration decoration : mDecorations) decoration.onDraw(canvas, this, mState);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * State carries nothing in this stub; the library's State answers questions such as
     * getItemCount for decorations and layout managers.
     */
    public static class State {
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;
        boolean mBound;
        /** Slot on the scrolling axis (decorations and margins included) and lane. */
        int mStart;
        int mSize;
        int mLane;
        /** Where the view is laid out, in this view's content coordinates. */
        final Rect mRect = new Rect();

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mPosition;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final ArrayList<RecyclerView> mViews = new ArrayList<>();
        private boolean mHasStableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public void setHasStableIds(boolean hasStableIds) {
            // The library throws IllegalStateException when this changes while the adapter has
            // registered observers; this stub sets the flag without that check.
            mHasStableIds = hasStableIds;
        }

        public final boolean hasStableIds() {
            return mHasStableIds;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : mViews) view.onItemsChanged(0, Integer.MAX_VALUE);
        }

        public final void notifyItemChanged(int position) {
            for (RecyclerView view : mViews) view.onItemsChanged(position, 1);
        }

        public final void notifyItemInserted(int position) {
            notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (RecyclerView view : mViews) view.onItemsInserted(positionStart, itemCount);
        }

        public final void notifyItemRemoved(int position) {
            notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (RecyclerView view : mViews) view.onItemsRemoved(positionStart, itemCount);
        }
    }

    /**
     * Places items along the scrolling axis in lanes across it (one lane for a list, the spans
     * of a grid); a staggered grid puts each item into its shortest lane.
     */
    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;
        int mOrientation = LinearLayoutManager.VERTICAL;
        boolean mReverse;
        boolean mStackFromEnd;

        public int getItemCount() {
            return mRecyclerView == null || mRecyclerView.mAdapter == null ? 0 : mRecyclerView.mAdapter.getItemCount();
        }

        /**
         * The library's base LayoutManager only logs that subclasses must override this, and
         * LinearLayoutManager animates; here it jumps at once like scrollToPosition.
         */
        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
            recyclerView.scrollToPosition(position);
        }

        /** Jumps (without animation) to the scroller's target, aligned as it prefers. */
        public void startSmoothScroll(SmoothScroller smoothScroller) {
            smoothScroller.mLayoutManager = this;
            if (mRecyclerView != null) {
                mRecyclerView.scrollToPosition(smoothScroller.getTargetPosition(),
                        smoothScroller.snapPreference(isVertical()));
            }
        }

        boolean isVertical() {
            return mOrientation == LinearLayoutManager.VERTICAL;
        }

        int lanes() {
            return 1;
        }

        int spanSize(int position) {
            return 1;
        }

        boolean staggered() {
            return false;
        }

        int layoutChildren(int crossSpec, int viewport, int limit) {
            RecyclerView rv = mRecyclerView;
            boolean vertical = isVertical();
            int count = getItemCount();
            int lanes = Math.max(1, lanes());
            int crossMode = MeasureSpec.getMode(crossSpec);
            int crossSize = Math.max(0, MeasureSpec.getSize(crossSpec) - (vertical
                    ? rv.getPaddingLeft() + rv.getPaddingRight() : rv.getPaddingTop() + rv.getPaddingBottom()));
            int laneSize = crossSize / lanes;
            int[] laneEnds = new int[lanes];
            int rowStart = 0;
            int lane = lanes;
            int extent = 0;
            int maxCross = 0;
            int i = 0;
            for (; i < count; i++) {
                int span = staggered() ? 1 : Math.max(1, Math.min(spanSize(i), lanes));
                int start;
                if (staggered()) {
                    lane = 0;
                    for (int k = 1; k < lanes; k++) if (laneEnds[k] < laneEnds[lane]) lane = k;
                    start = laneEnds[lane];
                } else {
                    if (lane + span > lanes) {
                        rowStart = extent;
                        lane = 0;
                    }
                    start = rowStart;
                }
                if (i >= rv.mHolders.size() && i > rv.mBindUpTo && start >= limit) break;
                ViewHolder holder = rv.holderFor(i);
                View child = holder.itemView;
                Rect insets = rv.insetsFor(child);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                MarginLayoutParams mlp = lp instanceof MarginLayoutParams ? (MarginLayoutParams) lp
                        : new MarginLayoutParams(lp);
                int before = vertical ? mlp.topMargin + insets.top : mlp.leftMargin + insets.left;
                int after = vertical ? mlp.bottomMargin + insets.bottom : mlp.rightMargin + insets.right;
                int crossBefore = vertical ? mlp.leftMargin + insets.left : mlp.topMargin + insets.top;
                int crossAfter = vertical ? mlp.rightMargin + insets.right : mlp.bottomMargin + insets.bottom;
                int childCrossSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(span * laneSize, crossMode),
                        crossBefore + crossAfter, vertical ? lp.width : lp.height);
                int mainDim = vertical ? lp.height : lp.width;
                int childMainSpec = mainDim >= 0 ? MeasureSpec.makeMeasureSpec(mainDim, MeasureSpec.EXACTLY)
                        : mainDim == LayoutParams.MATCH_PARENT && viewport < INF
                        ? MeasureSpec.makeMeasureSpec(Math.max(0, viewport - before - after), MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                if (vertical) child.measure(childCrossSpec, childMainSpec);
                else child.measure(childMainSpec, childCrossSpec);
                int mainSize = vertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
                int crossUsed = vertical ? child.getMeasuredWidth() : child.getMeasuredHeight();
                holder.mStart = start;
                holder.mSize = before + mainSize + after;
                holder.mLane = lane;
                int mainPos = start + before + (vertical ? rv.getPaddingTop() : rv.getPaddingLeft());
                int crossPos = lane * laneSize + crossBefore + (vertical ? rv.getPaddingLeft() : rv.getPaddingTop());
                if (vertical) holder.mRect.set(crossPos, mainPos, crossPos + crossUsed, mainPos + mainSize);
                else holder.mRect.set(mainPos, crossPos, mainPos + mainSize, crossPos + crossUsed);
                for (int k = lane; k < lane + span; k++) laneEnds[k] = start + holder.mSize;
                extent = Math.max(extent, start + holder.mSize);
                maxCross = Math.max(maxCross, lane * laneSize + crossBefore + crossUsed + crossAfter);
                lane += span;
            }
            rv.mMore = i < count;
            int total = viewport < INF && (mReverse || mStackFromEnd) ? Math.max(extent, viewport) : extent;
            for (ViewHolder holder : rv.mHolders) {
                int delta = mReverse ? total - 2 * holder.mStart - holder.mSize : total - extent;
                holder.mStart += delta;
                holder.mRect.offset(vertical ? 0 : delta, vertical ? delta : 0);
            }
            rv.mExtent = total;
            return maxCross;
        }
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public abstract static class ItemAnimator {
    }

    public abstract static class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class SmoothScroller {
        private int mTargetPosition = NO_POSITION;
        LayoutManager mLayoutManager;

        public void setTargetPosition(int targetPosition) {
            mTargetPosition = targetPosition;
        }

        public int getTargetPosition() {
            return mTargetPosition;
        }

        int snapPreference(boolean vertical) {
            return LinearSmoothScroller.SNAP_TO_ANY;
        }
    }
}

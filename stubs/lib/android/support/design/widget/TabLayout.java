// Stand-in for android.support.design.widget.TabLayout: a row of equal-width text tabs (scrolling
// when they do not fit) with a line under the selected one; selecting tells the listeners.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TabLayout extends HorizontalScrollView {
    private final LinearLayout mStrip;
    private final ArrayList<Tab> mTabs = new ArrayList<>();
    private final ArrayList<OnTabSelectedListener> mListeners = new ArrayList<>();
    private final Paint mIndicator = new Paint();
    private Tab mSelected;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mStrip = new LinearLayout(context);
        addView(mStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        TypedValue accent = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        mIndicator.setColor(accent.data);
    }

    public Tab newTab() {
        return new Tab(this);
    }

    public void addTab(Tab tab, int position) {
        addTab(tab, position, mTabs.isEmpty());
    }

    public void addTab(Tab tab, boolean setSelected) {
        addTab(tab, mTabs.size(), setSelected);
    }

    /**
     * There is no check that the tab was made by this layout; the library throws
     * IllegalArgumentException for a tab of another TabLayout.
     */
    private void addTab(Tab tab, int position, boolean setSelected) {
        mTabs.add(position, tab);
        // Tabs always share the width equally; unlike the library, tabMode, tabGravity and the
        // other tab attributes from XML are not read.
        mStrip.addView(tab.mView, position, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        for (int i = 0; i < mTabs.size(); i++) mTabs.get(i).mPosition = i;
        if (setSelected) tab.select();
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < mTabs.size() ? mTabs.get(index) : null;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeOnTabSelectedListener(OnTabSelectedListener listener) {
        mListeners.remove(listener);
    }

    private void select(Tab tab) {
        Tab previous = mSelected;
        mSelected = tab;
        for (Tab t : mTabs) t.mView.setSelected(t == tab);
        invalidate();
        // Each listener gets onTabUnselected and then onTabSelected in turn, whereas the library
        // tells all listeners of the unselect before any of the select.
        for (OnTabSelectedListener listener : new ArrayList<>(mListeners)) {
            if (previous == tab) {
                listener.onTabReselected(tab);
                continue;
            }
            if (previous != null) listener.onTabUnselected(previous);
            listener.onTabSelected(tab);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSelected == null) return;
        float thickness = 2 * getResources().getDisplayMetrics().density;
        View view = mSelected.mView;
        canvas.drawRect(view.getLeft(), getHeight() - thickness, view.getRight(), getHeight(), mIndicator);
    }

    public static final class Tab {
        final TextView mView;
        final TabLayout mParent;
        int mPosition = -1;

        Tab(TabLayout parent) {
            mParent = parent;
            mView = new TextView(parent.getContext());
            mView.setGravity(Gravity.CENTER);
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            mView.setPadding(padding, padding, padding, padding);
            mView.setOnClickListener(v -> select());
        }

        public Tab setText(int resId) {
            mView.setText(resId);
            return this;
        }

        public int getPosition() {
            return mPosition;
        }

        public void select() {
            mParent.select(this);
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }
}

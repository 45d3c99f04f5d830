/*
 * Turns a horizontal drag into a translationX of the last child, clamped between zero (closed) and
 * minus the first child's width (open). onInterceptTouchEvent watches touches aimed at the
 * children and claims the gesture once it is clearly horizontal. onTouchEvent then moves the view
 * and, on release, settles it through slideTo. Both handlers share the down position and the
 * starting translation.
 */
package com.lannoren.appmakerstorenative.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row whose main view (the last child) slides sideways under a horizontal swipe to reveal the
 * view behind it (the first child, laid out at the end). Released past half of the hidden view's
 * width it stays open, otherwise it closes.
 */
public class SwipeRevealLayout extends FrameLayout {

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Drags are measured from this value, so a swipe can also begin from an open row.
     */
    private float mStartTranslation;
    private boolean mDragging;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void close(boolean animation) {
        slideTo(0, animation);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View main = getMainView();
        if (main == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mStartTranslation = main.getTranslationX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                // Claims only moves past the slop that are more horizontal than vertical, e.g. dx
                // 30 and dy 10. A mostly vertical move stays with the scrolling parent.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View main = getMainView();
        if (main == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mStartTranslation = main.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragging = true;
                float translation = mStartTranslation + event.getX() - mDownX;
                // Clamped to the range from minus the hidden width to 0. With a 200 px hidden
                // view, dragging 150 px left from closed gives -150, dragging 300 px gives -200,
                // and any rightward drag gives 0.
                main.setTranslationX(Math.max(-getSecondaryWidth(), Math.min(0, translation)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Halfway rule: at -150 with a 200 px hidden view, 150 > 100, so the row opens to
                // -200. At -80 it closes.
                if (-main.getTranslationX() > getSecondaryWidth() / 2f) {
                    slideTo(-getSecondaryWidth(), true);
                } else {
                    close(true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void slideTo(float translation, boolean animation) {
        View main = getMainView();
        if (main == null) return;
        // Stops any running slide first, so an older animation can't carry on toward its previous
        // target.
        main.animate().cancel();
        if (animation) {
            main.animate().translationX(translation).start();
        } else {
            main.setTranslationX(translation);
        }
    }

    private View getMainView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
    }

    private int getSecondaryWidth() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }
}

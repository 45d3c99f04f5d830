// Stand-in for overscroll-decor's VerticalOverScrollBounceEffectDecorator (me.everything.android.ui.overscroll).
package me.everything.android.ui.overscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter;

/**
 * Lets a vertical view be pulled past either edge: the view follows the finger (damped), and on
 * release it bounces back. The listener hears every offset with the state: 1 dragging from the
 * start side (positive offset), 2 from the end side (negative offset), 3 bouncing back, 0 idle.
 */
public class VerticalOverScrollBounceEffectDecorator implements IOverScrollDecor, View.OnTouchListener {
    /**
     * One damping ratio serves both directions of the drag in this stub, unlike the library, which
     * damps a pull away from the edge more than a move back toward it and lets both ratios be set
     * in a constructor.
     */
    private static final float DRAG_RATIO = 3f;
    /**
     * The bounce back always takes this fixed time here, while the library first slows the view by
     * the release velocity and then sizes the bounce back within a range.
     */
    private static final long BOUNCE_BACK_DURATION = 200;

    private final IOverScrollDecoratorAdapter mAdapter;
    private IOverScrollUpdateListener mUpdateListener;
    private int mState = STATE_IDLE;
    private boolean mTracking;
    private float mLastY;
    private float mDragStartY;
    private float mOffset;
    private ValueAnimator mBounceBack;

    public VerticalOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter adapter) {
        mAdapter = adapter;
        adapter.getView().setOnTouchListener(this);
        adapter.getView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public View getView() {
        return mAdapter.getView();
    }

    @Override
    public void setOverScrollUpdateListener(IOverScrollUpdateListener listener) {
        mUpdateListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTracking = true;
                mLastY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return onMove(event.getY());
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                if (mState == STATE_DRAG_START_SIDE || mState == STATE_DRAG_END_SIDE) {
                    bounceBack();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean onMove(float y) {
        if (!mTracking) {
            // The view took the gesture over after its start: the first move seen is the start.
            mTracking = true;
            mLastY = y;
            return false;
        }
        if (mState == STATE_BOUNCE_BACK) {
            return true;
        }
        if (mState == STATE_IDLE) {
            float dy = y - mLastY;
            mLastY = y;
            if (dy > 0 && mAdapter.isInAbsoluteStart()) {
                mState = STATE_DRAG_START_SIDE;
            } else if (dy < 0 && mAdapter.isInAbsoluteEnd()) {
                mState = STATE_DRAG_END_SIDE;
            } else {
                return false;
            }
            mDragStartY = y - dy;
        }
        float offset = (y - mDragStartY) / DRAG_RATIO;
        // Moving back past the edge ends the pull and hands scrolling back to the view.
        if ((mState == STATE_DRAG_START_SIDE && offset <= 0) || (mState == STATE_DRAG_END_SIDE && offset >= 0)) {
            mState = STATE_IDLE;
            setOffset(0);
            mLastY = y;
            return false;
        }
        setOffset(offset);
        return true;
    }

    private void bounceBack() {
        mState = STATE_BOUNCE_BACK;
        notifyUpdate();
        mBounceBack = ValueAnimator.ofFloat(mOffset, 0f);
        mBounceBack.setDuration(BOUNCE_BACK_DURATION);
        mBounceBack.addUpdateListener(animation -> setOffset((Float) animation.getAnimatedValue()));
        mBounceBack.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mState = STATE_IDLE;
                setOffset(0);
            }
        });
        mBounceBack.start();
    }

    private void setOffset(float offset) {
        mOffset = offset;
        getView().setTranslationY(offset);
        notifyUpdate();
    }

    private void notifyUpdate() {
        if (mUpdateListener != null) {
            mUpdateListener.onOverScrollUpdate(this, mState, mOffset);
        }
    }
}

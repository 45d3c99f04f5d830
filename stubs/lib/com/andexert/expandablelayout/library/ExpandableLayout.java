// Stand-in for the ExpandableLayout library (com.andexert.expandablelayout.library.ExpandableLayout).
package com.andexert.expandablelayout.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A header above a content: the layouts named by el_headerLayout and el_contentLayout. The content
 * starts collapsed; a tap on the header expands or collapses it.
 */
public class ExpandableLayout extends LinearLayout {
    private final FrameLayout mHeaderLayout;
    private final FrameLayout mContentLayout;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mHeaderLayout = new FrameLayout(context);
        mContentLayout = new FrameLayout(context);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mContentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
        int headerId = a.getResourceId(R.styleable.ExpandableLayout_el_headerLayout, 0);
        int contentId = a.getResourceId(R.styleable.ExpandableLayout_el_contentLayout, 0);
        a.recycle();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (headerId != 0) {
            inflater.inflate(headerId, mHeaderLayout, true);
        }
        if (contentId != 0) {
            inflater.inflate(contentId, mContentLayout, true);
        }

        mContentLayout.setVisibility(GONE);
        mHeaderLayout.setOnClickListener(v -> {
            if (isOpened()) {
                hide();
            } else {
                show();
            }
        });
    }

    public FrameLayout getContentLayout() {
        return mContentLayout;
    }

    public boolean isOpened() {
        return mContentLayout.getVisibility() == VISIBLE;
    }

    public void show() {
        mContentLayout.setVisibility(VISIBLE);
    }

    public void hide() {
        mContentLayout.setVisibility(GONE);
    }
}

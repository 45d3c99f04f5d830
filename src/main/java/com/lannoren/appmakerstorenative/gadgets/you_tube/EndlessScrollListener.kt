package com.lannoren.appmakerstorenative.gadgets.you_tube

import android.view.View
import android.widget.AbsListView

/**
 * Asks for the next page (onLoadMore with the last visible position) when the shown list, the list
 * or the grid, is scrolled near its end. The first page is loading when it starts; after each page
 * the owner says whether more pages follow (notifyMorePages) or not (noMorePages).
 */
abstract class EndlessScrollListener(private val listView: AbsListView,
                                     private val gridView: AbsListView,
                                     private val onLoadMore: (lastVisibleItem: Int) -> Unit)
    : AbsListView.OnScrollListener {

    /**
     * Starts true because the first page is already loading; only the owner's notify calls clear
     * it.
     */
    private var mLoading = true
    private var mHasMorePages = true

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // Example: 20 items, first visible 12, 4 visible: 12 + 4 + 4 = 20 >= 20, so the next page
        // is asked for. An empty list never asks.
        if (!mLoading && mHasMorePages && totalItemCount > 0
                && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            // Set before the call, so further scroll events do not ask for the same page again.
            mLoading = true
            val shown = if (listView.visibility == View.VISIBLE) listView else gridView
            onLoadMore(shown.lastVisiblePosition)
        }
    }

    fun notifyMorePages() {
        mHasMorePages = true
        mLoading = false
    }

    fun noMorePages() {
        mHasMorePages = false
        mLoading = false
    }

    companion object {
        private const val VISIBLE_THRESHOLD = 4
    }
}

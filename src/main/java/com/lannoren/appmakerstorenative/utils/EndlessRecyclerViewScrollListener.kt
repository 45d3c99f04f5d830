package com.lannoren.appmakerstorenative.utils

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager

/**
 * Pages forward as the list nears its end, or backward toward STARTING_PAGE_INDEX as it nears its
 * top in reverse mode; setLayoutManager must be called before the first scroll event.
 */
abstract class EndlessRecyclerViewScrollListener : RecyclerView.OnScrollListener() {

    companion object {
        private val DEFAULT_VISIBLE_THRESHOLD = 10
        var STARTING_PAGE_INDEX = 1
    }

    // The total number of items in the dataset after the last load
    private var mPreviousTotalItemCount = 0
    // True if we are still waiting for the last set of data to load.
    var isLoading = true
        private set

    // The minimum amount of items to have below your current scroll position before loading more.
    private var mVisibleThreshold = 8
    // The current offset index of data you have loaded
    var currentPage = STARTING_PAGE_INDEX
        private set

    /**
     * Stays at Integer.MAX_VALUE until the caller learns the real count, so forward paging never
     * stops on its own.
     */
    var totalPagesCount = Integer.MAX_VALUE

    val isAllDataLoaded: Boolean
        get() {
            if (isLoading) {
                return false
            }
            // In reverse mode the last page to load is STARTING_PAGE_INDEX, otherwise it is
            // totalPagesCount.
            return if (isReverseMode) currentPage == STARTING_PAGE_INDEX else currentPage == totalPagesCount
        }

    var headersCount = 0
        set(value) {
            field = value
            printLog("setHeadersCount: " + field)
        }
    var isReverseMode = false
        set(reverse) {
            printLog("setReverse: " + reverse)
            if (field != reverse) {
                field = reverse
                if (reverse) {
                    // Reverse paging starts from the last page and counts down, so set
                    // totalPagesCount before turning this on.
                    currentPage = totalPagesCount
                }
            }
        }

    private var mLayoutManager: RecyclerView.LayoutManager? = null

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) {
        mLayoutManager = layoutManager
        // threshold should reflect how many total columns there are too
        mVisibleThreshold = DEFAULT_VISIBLE_THRESHOLD
        if (layoutManager is StaggeredGridLayoutManager) {
            mVisibleThreshold *= layoutManager.spanCount
        } else if (layoutManager is GridLayoutManager) {
            mVisibleThreshold *= layoutManager.spanCount
        }
    }

    fun init() {
        totalPagesCount = Integer.MAX_VALUE
        currentPage = STARTING_PAGE_INDEX
    }

    private fun getLastVisibleItem(lastVisibleItemPositions: IntArray): Int {
        var maxSize = 0
        for (i in lastVisibleItemPositions.indices) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i]
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i]
            }
        }
        return maxSize
    }

    override fun onScrolled(view: RecyclerView?, dx: Int, dy: Int) {
        // Headers are not data items, so they are left out of the count that is compared with the
        // previous load.
        val totalItemCount = mLayoutManager!!.itemCount - headersCount
        val firstVisibleItem: Int
        val lastVisibleItem: Int

        if (mLayoutManager is StaggeredGridLayoutManager) {
            // Staggered grids report one last position per span; the largest is used.
            val lastVisibleItemPositions =
                    (mLayoutManager as StaggeredGridLayoutManager).findLastCompletelyVisibleItemPositions(null)
            // get maximum element within the list
            lastVisibleItem = getLastVisibleItem(lastVisibleItemPositions)
        } else if (mLayoutManager is LinearLayoutManager) {
            if (isReverseMode) {
                firstVisibleItem = (mLayoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                // In reverse mode the top edge is what triggers loading, so the first visible
                // position is tested against the threshold.
                lastVisibleItem = firstVisibleItem
            } else {
                lastVisibleItem = (mLayoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
            }
        } else {
            lastVisibleItem = 0
        }

        // If the dataset shrank, reset the current page
        if (totalItemCount < mPreviousTotalItemCount) {
            // After a shrink, paging restarts from the first page for the current direction.
            currentPage = if (isReverseMode) totalPagesCount else STARTING_PAGE_INDEX
            mPreviousTotalItemCount = totalItemCount
            if (totalItemCount == 0) {
                // An empty list means a fresh load is expected, so wait for items before paging
                // again.
                isLoading = true
            }
        }

        // If it’s still loading, we check to see if the dataset count has changed, if so we conclude it has finished loading and update the total item count.
        if (isLoading && totalItemCount > mPreviousTotalItemCount) {
            isLoading = false
            mPreviousTotalItemCount = totalItemCount
        }

        // If it isn’t currently loading, we check to see if we have breached the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!isLoading && lastVisibleItem != RecyclerView.NO_POSITION) {
            printLog("reverse: " + isReverseMode
                    + ", \tcur/total page: " + currentPage + "/" + totalPagesCount
                    + ", \ttotalItemCount: " + totalItemCount)
            if (isReverseMode) {
                if (currentPage > STARTING_PAGE_INDEX && lastVisibleItem < mVisibleThreshold) {
                    currentPage--
                    printLog("onLoadMore: " + currentPage)
                    onLoadMore(currentPage, totalItemCount)
                    isLoading = true
                }
            } else {
                // With 40 items, threshold 10 and last visible 31, 31 + 10 > 40 triggers the next
                // page.
                if (currentPage < totalPagesCount && lastVisibleItem + mVisibleThreshold > totalItemCount) {
                    currentPage++
                    printLog("onLoadMore: " + currentPage)
                    onLoadMore(currentPage, totalItemCount)
                    isLoading = true
                }
            }
        }
    }

    private fun printLog(log: String) {
    }

    abstract fun onLoadMore(page: Int, totalItemsCount: Int)
}

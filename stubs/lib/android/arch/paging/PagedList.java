// Stand-in for android.arch.paging.PagedList: the pages loaded so far from a PageKeyedDataSource
// (no placeholders). Reading near either end (loadAround) loads the adjacent page on a background
// thread; it is added on the main thread and the bound adapter is told of the inserted rows.
package android.arch.paging;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

public class PagedList<T> extends AbstractList<T> {
    interface Listener {
        void onInserted(int position, int count);
    }

    private final PageKeyedDataSource<Object, T> mSource;
    private final int mPageSize;
    private final ArrayList<T> mItems = new ArrayList<>();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private Object mPrevKey;
    private Object mNextKey;
    private boolean mLoadingBefore;
    private boolean mLoadingAfter;
    private volatile boolean mBuilt;
    Listener mListener;

    @SuppressWarnings("unchecked")
    PagedList(DataSource<?, T> source, int pageSize) {
        mSource = (PageKeyedDataSource<Object, T>) source;
        mPageSize = pageSize;
        mSource.loadInitial(new PageKeyedDataSource.LoadInitialParams<>(),
                new PageKeyedDataSource.LoadInitialCallback<Object, T>() {
                    @Override
                    public void onResult(List<T> data, Object previousPageKey, Object nextPageKey) {
                        // Called during the build: the list starts with this page; later: it is
                        // added on the main thread like any other page.
                        if (!mBuilt) {
                            mItems.addAll(data);
                            mPrevKey = previousPageKey;
                            mNextKey = nextPageKey;
                        } else {
                            mMain.post(() -> {
                                mPrevKey = previousPageKey;
                                mNextKey = nextPageKey;
                                insert(mItems.size(), data);
                            });
                        }
                    }
                });
        mBuilt = true;
    }

    @Override
    public T get(int index) {
        return mItems.get(index);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    /** Loads the page next to the end that index is within a page of, unless one is loading. */
    public void loadAround(int index) {
        // The window is always one page here; in the library it is the configured prefetch
        // distance.
        if (mNextKey != null && !mLoadingAfter && index >= mItems.size() - mPageSize) {
            mLoadingAfter = true;
            final Object key = mNextKey;
            // Loads run on Schedulers.io here; the library uses the builder's fetch executor.
            Schedulers.io().scheduleDirect(() -> mSource.loadAfter(
                    new PageKeyedDataSource.LoadParams<>(key),
                    new PageKeyedDataSource.LoadCallback<Object, T>() {
                        @Override
                        public void onResult(List<T> data, Object adjacentPageKey) {
                            mMain.post(() -> {
                                mNextKey = adjacentPageKey;
                                mLoadingAfter = false;
                                insert(mItems.size(), data);
                            });
                        }
                    }));
        }
        if (mPrevKey != null && !mLoadingBefore && index < mPageSize) {
            mLoadingBefore = true;
            final Object key = mPrevKey;
            Schedulers.io().scheduleDirect(() -> mSource.loadBefore(
                    new PageKeyedDataSource.LoadParams<>(key),
                    new PageKeyedDataSource.LoadCallback<Object, T>() {
                        @Override
                        public void onResult(List<T> data, Object adjacentPageKey) {
                            mMain.post(() -> {
                                mPrevKey = adjacentPageKey;
                                mLoadingBefore = false;
                                insert(0, data);
                            });
                        }
                    }));
        }
    }

    private void insert(int position, List<T> data) {
        if (data.isEmpty()) return;
        mItems.addAll(position, data);
        if (mListener != null) mListener.onInserted(position, data.size());
    }
}

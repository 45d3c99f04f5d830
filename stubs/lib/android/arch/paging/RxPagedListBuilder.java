// Stand-in for android.arch.paging.RxPagedListBuilder: builds the first page of a new data source
// on an io thread and emits the PagedList on the main thread.
package android.arch.paging;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class RxPagedListBuilder<Key, Value> {
    private final DataSource.Factory<Key, Value> mFactory;
    private final int mPageSize;

    public RxPagedListBuilder(DataSource.Factory<Key, Value> dataSourceFactory, int pageSize) {
        mFactory = dataSourceFactory;
        mPageSize = pageSize;
    }

    public Observable<PagedList<Value>> buildObservable() {
        // Emits once; the library emits a new list after each invalidation.
        return Observable.fromCallable(() -> new PagedList<Value>(mFactory.create(), mPageSize))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

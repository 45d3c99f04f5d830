// Stand-in for android.arch.paging.PageKeyedDataSource: pages are linked by the keys each load
// hands back; a null key means there is no page on that side.
package android.arch.paging;

import java.util.List;

public abstract class PageKeyedDataSource<Key, Value> extends DataSource<Key, Value> {

    public abstract void loadInitial(LoadInitialParams<Key> params, LoadInitialCallback<Key, Value> callback);

    public abstract void loadBefore(LoadParams<Key> params, LoadCallback<Key, Value> callback);

    public abstract void loadAfter(LoadParams<Key> params, LoadCallback<Key, Value> callback);

    /**
     * Carries no load size or placeholder flag, unlike the library.
     */
    public static class LoadInitialParams<Key> {
    }

    public static class LoadParams<Key> {
        public final Key key;

        public LoadParams(Key key) {
            this.key = key;
        }
    }

    public abstract static class LoadInitialCallback<Key, Value> {
        public abstract void onResult(List<Value> data, Key previousPageKey, Key nextPageKey);
    }

    public abstract static class LoadCallback<Key, Value> {
        public abstract void onResult(List<Value> data, Key adjacentPageKey);
    }
}

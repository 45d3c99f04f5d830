// Stand-in for android.arch.paging.DataSource (paging-common 1.0).
package android.arch.paging;

/**
 * There is no invalidation here, unlike the library's invalidate and isInvalid.
 */
public abstract class DataSource<Key, Value> {
    public abstract static class Factory<Key, Value> {
        public abstract DataSource<Key, Value> create();
    }
}

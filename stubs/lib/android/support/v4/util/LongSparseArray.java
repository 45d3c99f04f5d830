// Stand-in for android.support.v4.util.LongSparseArray: the platform android.util.LongSparseArray.
package android.support.v4.util;

public class LongSparseArray<E> extends android.util.LongSparseArray<E> {
}

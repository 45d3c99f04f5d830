// Stand-in for android.support.v7.util.DiffUtil: the item callback, and a plain diff that keeps
// the rows both lists share at their start and end (changed ones rebound) and replaces the middle.
package android.support.v7.util;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public class DiffUtil {
    public abstract static class ItemCallback<T> {
        public abstract boolean areItemsTheSame(T oldItem, T newItem);

        public abstract boolean areContentsTheSame(T oldItem, T newItem);
    }

    /** Tells the adapter how newList differs from oldList (either may be null). */
    public static <T> void dispatchUpdates(List<T> oldList, List<T> newList, ItemCallback<T> callback,
                                           RecyclerView.Adapter<?> adapter) {
        int oldSize = oldList == null ? 0 : oldList.size();
        int newSize = newList == null ? 0 : newList.size();
        int start = 0;
        while (start < oldSize && start < newSize
                && callback.areItemsTheSame(oldList.get(start), newList.get(start))) {
            start++;
        }
        int end = 0;
        while (end < oldSize - start && end < newSize - start
                && callback.areItemsTheSame(oldList.get(oldSize - 1 - end), newList.get(newSize - 1 - end))) {
            end++;
        }
        if (oldSize - start - end > 0) adapter.notifyItemRangeRemoved(start, oldSize - start - end);
        if (newSize - start - end > 0) adapter.notifyItemRangeInserted(start, newSize - start - end);
        for (int i = 0; i < start; i++) {
            if (!callback.areContentsTheSame(oldList.get(i), newList.get(i))) adapter.notifyItemChanged(i);
        }
        for (int i = 1; i <= end; i++) {
            if (!callback.areContentsTheSame(oldList.get(oldSize - i), newList.get(newSize - i))) {
                adapter.notifyItemChanged(newSize - i);
            }
        }
    }
}

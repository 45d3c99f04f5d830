// Stand-in for android.arch.paging.PagedListAdapter: shows a PagedList, telling the RecyclerView
// what changed against the previous list (by the ItemCallback) and when a page is added;
// binding an item (getItem) asks the list to load the next page near its end.
package android.arch.paging;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

public abstract class PagedListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final DiffUtil.ItemCallback<T> mDiffCallback;
    private PagedList<T> mList;
    /**
     * Only insertions reach the adapter here; the library also reports changes and removals.
     */
    private final PagedList.Listener mListener = this::notifyItemRangeInserted;

    protected PagedListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        mDiffCallback = diffCallback;
    }

    public void submitList(PagedList<T> pagedList) {
        if (pagedList == mList) return;
        PagedList<T> old = mList;
        if (old != null) old.mListener = null;
        mList = pagedList;
        if (pagedList != null) pagedList.mListener = mListener;
        DiffUtil.dispatchUpdates(old, pagedList, mDiffCallback, this);
    }

    public PagedList<T> getCurrentList() {
        return mList;
    }

    protected T getItem(int position) {
        mList.loadAround(position);
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }
}

// Stand-in for android.support.v7.recyclerview.extensions.ListAdapter: shows a submitted list,
// telling the RecyclerView what changed against the previous one.
package android.support.v7.recyclerview.extensions;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class ListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final DiffUtil.ItemCallback<T> mDiffCallback;
    private List<T> mList;

    protected ListAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        mDiffCallback = diffCallback;
    }

    public void submitList(List<T> list) {
        if (list == mList) return;
        List<T> old = mList;
        mList = list;
        // The diff is applied at once on this thread; the support class diffs in the background
        // and updates later.
        DiffUtil.dispatchUpdates(old, list, mDiffCallback, this);
    }

    protected T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }
}

// Stand-in for android.support.v4.app.ListFragment: a ListView (android.R.id.list) with an
// empty text (android.R.id.empty) shown while the adapter is empty.
package android.support.v4.app;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Without an adapter the empty text shows; the support ListFragment shows a progress indicator
 * instead.
 */
public class ListFragment extends Fragment {
    private ListAdapter mAdapter;
    private ListView mList;
    private TextView mEmpty;
    private CharSequence mEmptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        mEmpty = new TextView(requireContext());
        mEmpty.setId(android.R.id.empty);
        mEmpty.setGravity(Gravity.CENTER);
        mEmpty.setText(mEmptyText);
        root.addView(mEmpty, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mList = new ListView(requireContext());
        mList.setId(android.R.id.list);
        mList.setEmptyView(mEmpty);
        mList.setOnItemClickListener((parent, view, position, id) -> onListItemClick(mList, view, position, id));
        mList.setAdapter(mAdapter);
        root.addView(mList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return root;
    }

    @Override
    public void onDestroyView() {
        mList = null;
        mEmpty = null;
        super.onDestroyView();
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    public void setListAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        if (mList != null) mList.setAdapter(adapter);
    }

    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    public ListView getListView() {
        if (mList == null) throw new IllegalStateException("Content view not yet created");
        return mList;
    }

    public void setEmptyText(CharSequence text) {
        // Before the view exists the text is kept for onCreateView; the support ListFragment
        // throws IllegalStateException then.
        mEmptyText = text;
        if (mEmpty != null) mEmpty.setText(text);
    }
}

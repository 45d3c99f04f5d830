/*
 * Gives a fragment a spice manager bound to the application's API and a Realm opened on first use,
 * releases both in onDestroy, and switches its layout's progress and empty views. The spice
 * manager is started in onCreate, so requests through getSpiceManager belong after that. getRealm
 * opens the default Realm once and then reuses it. onDestroy closes it and clears the field, so a
 * call after that opens a fresh instance. startProgress shows progress and hides empty;
 * stopProgress hides progress and shows empty only for empty data.
 */
package com.lannoren.appmakerstorenative;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;

import io.realm.Realm;

/**
 * Fragment with the app Realm and a spice manager for the backend, both kept for the fragment's
 * life, and the progress / empty views of its layout (android.R.id.progress, android.R.id.empty).
 */
public class BaseAppFragment extends Fragment {

    private final AppSpiceManager mSpiceManager = new AppSpiceManager();
    private Realm mRealm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpiceManager.start(AMSApplication.Companion.get(getActivity()).getApiComponent().getApi());
    }

    @Override
    public void onDestroy() {
        mSpiceManager.shouldStop();
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
        super.onDestroy();
    }

    public Realm getRealm() {
        if (mRealm == null) {
            mRealm = Realm.getDefaultInstance();
        }
        return mRealm;
    }

    public AppSpiceManager getSpiceManager() {
        return mSpiceManager;
    }

    public AppCompatActivity getSupportActivity() {
        return (AppCompatActivity) getActivity();
    }

    public void startProgress() {
        showViews(true, false);
    }

    /**
     * @param isEmptyData true shows the empty view
     */
    public void stopProgress(boolean isEmptyData) {
        showViews(false, isEmptyData);
    }

    /**
     * Does nothing while the fragment has no view; a layout may lack either view, and that view is
     * then skipped.
     */
    private void showViews(boolean progress, boolean empty) {
        View view = getView();
        if (view == null) return;
        View progressView = view.findViewById(android.R.id.progress);
        if (progressView != null) progressView.setVisibility(progress ? View.VISIBLE : View.GONE);
        View emptyView = view.findViewById(android.R.id.empty);
        if (emptyView != null) emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}

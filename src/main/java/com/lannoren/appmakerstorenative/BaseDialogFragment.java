package com.lannoren.appmakerstorenative;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;
import com.lannoren.appmakerstorenative.utils.Toaster;

/**
 * Dialog with a spice manager for the backend and the progress view of its layout
 * (android.R.id.progress).
 */
public class BaseDialogFragment extends DialogFragment {

    private final AppSpiceManager mSpiceManager = new AppSpiceManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is attached by onCreate, and the API is the application-wide one.
        mSpiceManager.start(AMSApplication.Companion.get(getActivity()).getApiComponent().getApi());
    }

    @Override
    public void onDestroy() {
        // Stopping here rather than in onDestroyView keeps requests alive across view recreation.
        mSpiceManager.shouldStop();
        super.onDestroy();
    }

    public AppSpiceManager getSpiceManager() {
        return mSpiceManager;
    }

    /**
     * Declared here so that subclasses, which read it only while the view exists, get it without
     * a null check.
     */
    @Override
    public View getView() {
        return super.getView();
    }

    public void startProgress() {
        showProgress(true);
    }

    public void stopProgress() {
        showProgress(false);
    }

    public void showError(Throwable throwable) {
        // Some throwables have no message, and toString still gives at least the class name.
        Toaster.showError(getActivity(), throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());
    }

    private void showProgress(boolean visible) {
        View view = getView();
        // Outside the view's lifetime nothing changes.
        View progressView = view != null ? view.findViewById(android.R.id.progress) : null;
        if (progressView != null) progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

// Stand-in for android.support.v4.app.Fragment (support-fragment 27.1). Each support fragment is
// hosted by a platform fragment (Fragment.Host), so the platform FragmentManager does containers,
// back stack, animations, child managers, saved state, activity results and permission requests;
// Host hands every callback on to the support fragment and drives its Lifecycle.
package android.support.v4.app;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment implements LifecycleOwner {
    static final String KEY_CLASS = "android.support:class";
    static final String KEY_ARGS = "android.support:args";
    static final String KEY_LAYOUT_ID = "android.support:layoutId";

    final Host mHost;
    final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);

    public Fragment() {
        Host host = Host.sRestoring;
        Host.sRestoring = null;
        if (host == null) {
            host = new Host();
            Bundle wrapper = new Bundle();
            wrapper.putString(KEY_CLASS, getClass().getName());
            host.setArguments(wrapper);
        }
        host.mFragment = this;
        mHost = host;
    }

    public static Fragment instantiate(Context context, String fname) {
        return instantiate(context, fname, null);
    }

    public static Fragment instantiate(Context context, String fname, Bundle args) {
        Fragment fragment;
        try {
            fragment = (Fragment) context.getClassLoader().loadClass(fname).getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new InstantiationException("Unable to instantiate fragment " + fname, e);
        }
        if (args != null) fragment.setArguments(args);
        return fragment;
    }

    static Fragment from(android.app.Fragment fragment) {
        return fragment instanceof Host ? ((Host) fragment).mFragment : null;
    }

    public void setArguments(Bundle args) {
        Bundle wrapper = new Bundle(mHost.getArguments());
        wrapper.putBundle(KEY_ARGS, args);
        mHost.setArguments(wrapper);
    }

    public Bundle getArguments() {
        return mHost.getArguments().getBundle(KEY_ARGS);
    }

    public FragmentActivity getActivity() {
        return (FragmentActivity) mHost.getActivity();
    }

    public FragmentActivity requireActivity() {
        if (getActivity() == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return getActivity();
    }

    public Context getContext() {
        return mHost.getContext();
    }

    public Context requireContext() {
        return requireActivity();
    }

    public Resources getResources() {
        return requireContext().getResources();
    }

    public String getString(int resId) {
        return getResources().getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public View getView() {
        return mHost.getView();
    }

    public View requireView() {
        if (getView() == null) throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView().");
        return getView();
    }

    public FragmentManager getFragmentManager() {
        return FragmentManager.of(mHost.getFragmentManager());
    }

    public FragmentManager getChildFragmentManager() {
        return FragmentManager.of(mHost.getChildFragmentManager());
    }

    public Fragment getParentFragment() {
        return from(mHost.getParentFragment());
    }

    public boolean isAdded() {
        return mHost.isAdded();
    }

    public void setTargetFragment(Fragment fragment, int requestCode) {
        mHost.setTargetFragment(fragment == null ? null : fragment.mHost, requestCode);
    }

    public Fragment getTargetFragment() {
        return from(mHost.getTargetFragment());
    }

    public int getTargetRequestCode() {
        return mHost.getTargetRequestCode();
    }

    public void startActivity(Intent intent) {
        mHost.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        // Request codes wider than 16 bits go through to the platform, whereas the library's
        // FragmentActivity throws IllegalArgumentException for them.
        mHost.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void requestPermissions(String[] permissions, int requestCode) {
        mHost.requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        mHost.setHasOptionsMenu(hasMenu);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    public void onAttach(Context context) {
        if (mHost.getActivity() != null) onAttach(mHost.getActivity());
    }

    @Deprecated
    public void onAttach(Activity activity) {
    }

    /**
     * Overrides that skip the super call go unnoticed here; the library throws
     * SuperNotCalledException from its lifecycle callbacks.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public static class InstantiationException extends RuntimeException {
        public InstantiationException(String msg, Exception cause) {
            super(msg, cause);
        }
    }

    /**
     * The platform fragment hosting a support fragment. It is a DialogFragment that shows a dialog
     * only for a support DialogFragment added without a container; the platform re-creates it
     * from saved state, and it then re-creates its support fragment from the class it saved.
     */
    public static class Host extends android.app.DialogFragment {
        static Host sRestoring;
        Fragment mFragment;
        /** The view made while an activity layout naming this fragment was inflated. */
        private View mLayoutView;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (mFragment == null) {
                sRestoring = this;
                try {
                    android.support.v4.app.Fragment.instantiate(context, getArguments().getString(KEY_CLASS));
                } finally {
                    sRestoring = null;
                }
            }
            mFragment.onAttach(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (!(mFragment instanceof DialogFragment)) setShowsDialog(false);
            mFragment.onCreate(savedInstanceState);
            mFragment.mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        }

        View createLayoutView(ViewGroup parent) {
            if (mLayoutView == null) {
                // A layout fragment's onCreateView and onViewCreated get null saved state here,
                // even on re-creation; the library passes the fragment's saved state.
                View view = mFragment.onCreateView(getLayoutInflater(), parent, null);
                if (view == null) throw new IllegalStateException("Fragment " + mFragment + " did not create a view.");
                mFragment.onViewCreated(view, null);
                mLayoutView = view;
            }
            return mLayoutView;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return mLayoutView != null ? mLayoutView : mFragment.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (view != mLayoutView) mFragment.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mFragment.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onViewStateRestored(Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);
            mFragment.onViewStateRestored(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            mFragment.onStart();
            mFragment.mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }

        @Override
        public void onResume() {
            super.onResume();
            mFragment.onResume();
            mFragment.mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            mFragment.onSaveInstanceState(outState);
        }

        @Override
        public void onPause() {
            mFragment.mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            mFragment.onPause();
            super.onPause();
        }

        @Override
        public void onStop() {
            mFragment.mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            mFragment.onStop();
            super.onStop();
        }

        @Override
        public void onLowMemory() {
            super.onLowMemory();
            mFragment.onLowMemory();
        }

        @Override
        public void onDestroyView() {
            mFragment.onDestroyView();
            mLayoutView = null;
            super.onDestroyView();
        }

        @Override
        public void onDestroy() {
            mFragment.mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
            mFragment.onDestroy();
            super.onDestroy();
        }

        @Override
        public void onDetach() {
            mFragment.onDetach();
            super.onDetach();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            mFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            mFragment.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return mFragment.onOptionsItemSelected(item);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return ((DialogFragment) mFragment).onCreateDialog(savedInstanceState);
        }

        Dialog defaultDialog(Bundle savedInstanceState) {
            return super.onCreateDialog(savedInstanceState);
        }
    }
}

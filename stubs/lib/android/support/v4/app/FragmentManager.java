// Stand-in for android.support.v4.app.FragmentManager: the platform FragmentManager seen through
// support fragments (each is its Host there).
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final android.app.FragmentManager mManager;

    private FragmentManager(android.app.FragmentManager manager) {
        mManager = manager;
    }

    static FragmentManager of(android.app.FragmentManager manager) {
        // A new wrapper on each call, where the library returns one manager; compare with equals.
        return manager == null ? null : new FragmentManager(manager);
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(mManager.beginTransaction());
    }

    /** Also finds a fragment declared with this id in an activity layout. */
    public Fragment findFragmentById(int id) {
        Fragment found = Fragment.from(mManager.findFragmentById(id));
        for (android.app.Fragment fragment : mManager.getFragments()) {
            if (found == null && fragment instanceof Fragment.Host
                    && fragment.getArguments().getInt(Fragment.KEY_LAYOUT_ID) == id) {
                found = Fragment.from(fragment);
            }
        }
        return found;
    }

    public Fragment findFragmentByTag(String tag) {
        return Fragment.from(mManager.findFragmentByTag(tag(tag)));
    }

    /**
     * The platform tag of a support fragment's host: the support library kept its fragments apart from
     * the platform's, so one tag (e.g. Glide's) can name a fragment in each.
     */
    static String tag(String tag) {
        return tag == null ? null : "support:" + tag;
    }

    public List<Fragment> getFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (android.app.Fragment fragment : mManager.getFragments()) {
            if (Fragment.from(fragment) != null) fragments.add(Fragment.from(fragment));
        }
        return fragments;
    }

    public void popBackStack() {
        mManager.popBackStack();
    }

    public boolean popBackStackImmediate() {
        return mManager.popBackStackImmediate();
    }

    public int getBackStackEntryCount() {
        return mManager.getBackStackEntryCount();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FragmentManager && ((FragmentManager) o).mManager == mManager;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(mManager);
    }
}

// Stand-in for android.support.v4.app.FragmentActivity: a platform Activity whose fragment
// manager holds the support fragments' hosts; it reports its lifecycle, and makes the support
// fragments named by <fragment> tags in its layouts.
package android.support.v4.app;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FragmentActivity extends Activity implements LifecycleOwner {
    /**
     * Unlike the library, saving instance state does not move this lifecycle back to CREATED.
     */
    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);

    public FragmentManager getSupportFragmentManager() {
        return FragmentManager.of(getFragmentManager());
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    /** Back pops the fragments' back stack first, as the support library's FragmentActivity does. */
    @Override
    public void onBackPressed() {
        if (!getSupportFragmentManager().popBackStackImmediate()) super.onBackPressed();
    }

    /** A layout's <fragment>: the fragment is added (without a container) and its view made now. */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!"fragment".equals(name)) return super.onCreateView(parent, name, context, attrs);
        String ns = "http://schemas.android.com/apk/res/android";
        String className = attrs.getAttributeValue(null, "class");
        if (className == null) className = attrs.getAttributeValue(ns, "name");
        int id = attrs.getAttributeResourceValue(ns, "id", View.NO_ID);
        String tag = attrs.getAttributeValue(ns, "tag");
        FragmentManager manager = getSupportFragmentManager();
        // With neither an id nor a tag, a new fragment is made on every inflation; the library
        // then searches by the parent's id and throws IllegalArgumentException if that is missing
        // too.
        Fragment fragment = id != View.NO_ID ? manager.findFragmentById(id) : manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = Fragment.instantiate(context, className);
            fragment.mHost.getArguments().putInt(Fragment.KEY_LAYOUT_ID, id);
            getFragmentManager().beginTransaction().add(fragment.mHost, FragmentManager.tag(tag)).commitNow();
        }
        View view = fragment.mHost.createLayoutView((ViewGroup) parent);
        if (id != View.NO_ID) view.setId(id);
        return view;
    }
}

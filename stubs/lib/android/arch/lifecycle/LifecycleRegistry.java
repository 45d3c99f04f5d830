// Stand-in for android.arch.lifecycle.LifecycleRegistry: the owner reports its events, observers
// added late are brought up to the current state first.
package android.arch.lifecycle;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class LifecycleRegistry extends Lifecycle {
    /**
     * The owner is held by a strong reference here, while the library's registry keeps it through
     * a WeakReference.
     */
    private final LifecycleOwner mOwner;
    private final ArrayList<LifecycleObserver> mObservers = new ArrayList<>();
    private State mState = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
        mOwner = owner;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (mObservers.contains(observer)) return;
        mObservers.add(observer);
        if (mState.isAtLeast(State.CREATED)) dispatch(observer, Event.ON_CREATE);
        if (mState.isAtLeast(State.STARTED)) dispatch(observer, Event.ON_START);
        if (mState.isAtLeast(State.RESUMED)) dispatch(observer, Event.ON_RESUME);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        mObservers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return mState;
    }

    public void handleLifecycleEvent(Event event) {
        switch (event) {
            case ON_CREATE: case ON_STOP: mState = State.CREATED; break;
            case ON_START: case ON_PAUSE: mState = State.STARTED; break;
            case ON_RESUME: mState = State.RESUMED; break;
            case ON_DESTROY: mState = State.DESTROYED; break;
            default: break;
        }
        for (LifecycleObserver observer : new ArrayList<>(mObservers)) {
            if (mObservers.contains(observer)) dispatch(observer, event);
        }
    }

    private void dispatch(LifecycleObserver observer, Event event) {
        if (observer instanceof GenericLifecycleObserver) {
            ((GenericLifecycleObserver) observer).onStateChanged(mOwner, event);
            return;
        }
        // Only public methods are looked up here, and a method with parameters always gets just
        // the owner; the library also calls non-public annotated methods.
        for (Method m : observer.getClass().getMethods()) {
            OnLifecycleEvent on = m.getAnnotation(OnLifecycleEvent.class);
            if (on == null || (on.value() != event && on.value() != Event.ON_ANY)) continue;
            try {
                if (m.getParameterTypes().length == 0) m.invoke(observer);
                else m.invoke(observer, mOwner);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

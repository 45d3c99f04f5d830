// Stand-in for android.arch.lifecycle.LiveData: values go to observers whose owner is at least
// STARTED (on the main thread), the latest one again when an owner restarts; an observer is
// dropped when its owner is destroyed. postValue hands the newest pending value to the main looper.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();
    private final Map<Observer<T>, Binding> mObservers = new LinkedHashMap<>();
    private final Object mLock = new Object();
    private Object mData = NOT_SET;
    private Object mPending = NOT_SET;
    private int mVersion = -1;

    public void observe(LifecycleOwner owner, Observer<T> observer) {
        // An observer that is already registered is ignored here whatever its owner, while the
        // library throws IllegalArgumentException when it is added with a different owner.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED
                || mObservers.containsKey(observer)) {
            return;
        }
        Binding binding = new Binding(owner, observer);
        mObservers.put(observer, binding);
        owner.getLifecycle().addObserver(binding);
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return mData == NOT_SET ? null : (T) mData;
    }

    /**
     * There is no main-thread check here, while the library's setValue throws
     * IllegalStateException when called off the main thread.
     */
    protected void setValue(T value) {
        mVersion++;
        mData = value;
        for (Binding binding : new ArrayList<>(mObservers.values())) {
            binding.deliver();
        }
    }

    @SuppressWarnings("unchecked")
    protected void postValue(T value) {
        boolean post;
        synchronized (mLock) {
            post = mPending == NOT_SET;
            mPending = value;
        }
        if (!post) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            Object pending;
            synchronized (mLock) {
                pending = mPending;
                mPending = NOT_SET;
            }
            setValue((T) pending);
        });
    }

    private class Binding implements GenericLifecycleObserver {
        final LifecycleOwner mOwner;
        final Observer<T> mObserver;
        int mLastVersion = -1;

        Binding(LifecycleOwner owner, Observer<T> observer) {
            mOwner = owner;
            mObserver = observer;
        }

        @SuppressWarnings("unchecked")
        void deliver() {
            if (mOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
                    && mLastVersion < mVersion) {
                mLastVersion = mVersion;
                mObserver.onChanged((T) mData);
            }
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                mObservers.remove(mObserver);
                mOwner.getLifecycle().removeObserver(this);
            } else {
                deliver();
            }
        }
    }
}

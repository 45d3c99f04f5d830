// Stand-in for android.arch.lifecycle.LifecycleObserver: methods marked @OnLifecycleEvent get the events.
package android.arch.lifecycle;

public interface LifecycleObserver {
}

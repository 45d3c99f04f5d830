// Stand-in for android.arch.lifecycle.ViewModel.
package android.arch.lifecycle;

public abstract class ViewModel {
    /** Called when the owner the model was got for is destroyed. */
    protected void onCleared() {
    }
}

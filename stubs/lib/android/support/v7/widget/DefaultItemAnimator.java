// Stand-in for android.support.v7.widget.DefaultItemAnimator (item changes show without animation).
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}

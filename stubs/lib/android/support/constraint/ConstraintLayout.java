// Stand-in for android.support.constraint.ConstraintLayout: children are placed relative to the
// parent and to each other with RelativeLayout's rules (android:layout_below, layout_toEndOf,
// layout_alignParentEnd, ...), which its layouts use in place of constraints.
package android.support.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ConstraintLayout extends RelativeLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

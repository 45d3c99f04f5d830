// Stand-in for android.support.v7.widget.AppCompatMultiAutoCompleteTextView (the base of MaterialEditText's widget):
// the platform MultiAutoCompleteTextView.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

/**
 * No AppCompat background tinting here, unlike the support widget.
 */
public class AppCompatMultiAutoCompleteTextView extends MultiAutoCompleteTextView {
    public AppCompatMultiAutoCompleteTextView(Context context) {
        super(context);
    }

    public AppCompatMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

// Stand-in for android.support.v7.widget.SearchView: the platform SearchView with the support
// listener; its search button carries the app's R.id.search_button, as appcompat's merged id did.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lannoren.appmakerstorenative.R;

/**
 * Unlike appcompat's SearchView, which extends LinearLayoutCompat, this stub is a subclass of the
 * platform SearchView.
 */
public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View button = findViewById(getResources().getIdentifier("search_button", "id", "android"));
        if (button != null) button.setId(R.id.search_button);
    }

    public void setOnQueryTextListener(final OnQueryTextListener listener) {
        super.setOnQueryTextListener(listener == null ? null : new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.onQueryTextSubmit(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.onQueryTextChange(newText);
            }
        });
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }
}

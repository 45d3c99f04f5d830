// Stand-in for android.support.v4.app.DialogFragment: its Host (a platform DialogFragment) makes,
// shows and dismisses the dialog, with the fragment's view as content.
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

public class DialogFragment extends Fragment {
    public static final int STYLE_NORMAL = android.app.DialogFragment.STYLE_NORMAL;

    public void setStyle(int style, int theme) {
        mHost.setStyle(style, theme);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return mHost.defaultDialog(savedInstanceState);
    }

    public Dialog getDialog() {
        return mHost.getDialog();
    }

    public void show(FragmentManager manager, String tag) {
        mHost.show(manager.mManager, FragmentManager.tag(tag));
    }

    public void dismiss() {
        mHost.dismiss();
    }
}

// Stand-in for the MultiContactPicker library (com.wafflecopter.multicontactpicker.MultiContactPicker).
package com.wafflecopter.multicontactpicker;

import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** Opens a picker of the device's contacts; the picked ones come back in the result intent. */
public class MultiContactPicker {
    /** Lists only contacts with an e-mail address. */
    static final int FILTER_EMAIL = 1;
    /** Lists only contacts with a phone number. */
    static final int FILTER_PHONE = 2;

    static final String EXTRA_FILTER = "extra_filter";
    static final String EXTRA_RESULT_SELECTION = "extra_result_selection";

    @SuppressWarnings("unchecked")
    public static List<ContactResult> obtainResult(Intent data) {
        List<ContactResult> result = data == null ? null
                : (List<ContactResult>) data.getSerializableExtra(EXTRA_RESULT_SELECTION);
        return result == null ? new ArrayList<>() : result;
    }

    public static class Builder {
        private final Fragment mFragment;
        private int mFilter;

        public Builder(Fragment fragment) {
            mFragment = fragment;
        }

        /** FILTER_EMAIL or FILTER_PHONE; any other value lists every contact. */
        public Builder filter(int filter) {
            mFilter = filter;
            return this;
        }

        public void showPickerForResult(int requestCode) {
            Intent intent = new Intent(mFragment.getContext(), MultiContactPickerActivity.class);
            intent.putExtra(EXTRA_FILTER, mFilter);
            mFragment.startActivityForResult(intent, requestCode);
        }
    }
}

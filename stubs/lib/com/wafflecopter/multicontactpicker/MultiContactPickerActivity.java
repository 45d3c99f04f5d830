// Stand-in for MultiContactPicker's picker screen (com.wafflecopter.multicontactpicker).
package com.wafflecopter.multicontactpicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the contacts (those with an e-mail or a phone number, as filtered) with a check box each;
 * OK returns the checked ones.
 */
public class MultiContactPickerActivity extends Activity {
    private final List<ContactResult> mContacts = new ArrayList<>();
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadContacts(getIntent().getIntExtra(MultiContactPicker.EXTRA_FILTER, 0));

        List<String> names = new ArrayList<>();
        for (ContactResult contact : mContacts) {
            names.add(contact.getDisplayName());
        }
        mListView = new ListView(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));

        Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(v -> returnSelection());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(okButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void loadContacts(int filter) {
        String[] projection = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1};
        Map<Long, ContactResult> byId = new LinkedHashMap<>();
        try (Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,
                ContactsContract.Data.MIMETYPE + " IN (?, ?)",
                new String[]{Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE},
                ContactsContract.Data.DISPLAY_NAME + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                ContactResult contact = byId.get(id);
                if (contact == null) {
                    contact = new ContactResult(cursor.getString(1));
                    byId.put(id, contact);
                }
                String value = cursor.getString(3);
                if (value == null) {
                    continue;
                }
                if (Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(2))) {
                    contact.getPhoneNumbers().add(value);
                } else {
                    contact.getEmails().add(value);
                }
            }
        }
        for (ContactResult contact : byId.values()) {
            if ((filter == MultiContactPicker.FILTER_PHONE && contact.getPhoneNumbers().isEmpty())
                    || (filter == MultiContactPicker.FILTER_EMAIL && contact.getEmails().isEmpty())) {
                continue;
            }
            mContacts.add(contact);
        }
    }

    private void returnSelection() {
        ArrayList<ContactResult> selection = new ArrayList<>();
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        for (int i = 0; i < mContacts.size(); i++) {
            if (checked.get(i)) {
                selection.add(mContacts.get(i));
            }
        }
        setResult(RESULT_OK, new Intent().putExtra(MultiContactPicker.EXTRA_RESULT_SELECTION, selection));
        finish();
    }
}

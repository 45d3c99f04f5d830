// Stand-in for MultiContactPicker's ContactResult (com.wafflecopter.multicontactpicker).
package com.wafflecopter.multicontactpicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One picked contact: its name, phone numbers and e-mail addresses. */
public class ContactResult implements Serializable {
    private final String displayName;
    private final List<String> phoneNumbers = new ArrayList<>();
    private final List<String> emails = new ArrayList<>();

    ContactResult(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public List<String> getEmails() {
        return emails;
    }
}

package com.privitia.smartscheduler.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A serializable contact record that lists phones and emails. Its accessors return an empty string
 * instead of null. isSelected is transient, so it is not written out and is false after
 * deserialization.
 */
public class PhonebookContact implements Serializable {

    private static final long serialVersionUID = 1L;

    public long Id;
    public String DisplayName;
    public String PhotoUri;
    public String ThumbnailUri;

    public List<PhonebookPhone> Phones;
    public List<String> Emails;
    public transient boolean isSelected;

    public PhonebookContact() {
        this.Phones = new ArrayList<>();
        this.Emails = new ArrayList<>();

        this.isSelected = false;
    }

    public String getFirstEmail() {
        // A null list, an empty list, or a null first entry all give "", so callers need no null
        // checks.
        if (Emails == null || Emails.isEmpty()) {
            return "";
        }

        String email = Emails.get(0);
        return email == null ? "" : email;
    }

    public String getFirstPhone() {
        // Only the first phone's Number is returned; a null phone or a null number gives "".
        if (Phones == null || Phones.isEmpty()) {
            return "";
        }

        PhonebookPhone phone = Phones.get(0);
        return (phone == null || phone.Number == null) ? "" : phone.Number;
    }
}

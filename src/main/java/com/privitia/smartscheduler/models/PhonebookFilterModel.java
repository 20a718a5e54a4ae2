/*
 * A phonebook filter made of search text and two checkbox flags, persisted as JSON in
 * AppPreferences under this class, the same way the sort model is. fill copies the model into the
 * views and set copies the views back into the model. save must be called to keep a change,
 * because neither set nor reset writes anything. The Context parameters are not used by this code.
 */
package com.privitia.smartscheduler.models;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import com.privitia.smartscheduler.AppUtils;

import t.AppPreferences;

public class PhonebookFilterModel {

    public String Search;
    public boolean isContainEmail;
    public boolean isContainPhone;

    public PhonebookFilterModel() {
        this.Search = "";
        this.isContainEmail = true;
        this.isContainPhone = true;
    }

    public static PhonebookFilterModel getCurrent(Context context) {
        try {
            PhonebookFilterModel model = AppUtils.fromJson(AppPreferences.PreferencesHolder.INSTANCE.read(PhonebookFilterModel.class), PhonebookFilterModel.class);
            // When nothing is stored or parsing fails, the defaults are returned: empty search
            // with both boxes checked.
            return model == null ? new PhonebookFilterModel() : model;
        } catch (Exception ex) {
            AppUtils.logException(ex);
            return new PhonebookFilterModel();
        }
    }

    public void fill(
            EditText edtFind,
            CheckBox chkContainEmail,
            CheckBox chkContainPhone) {
        // This is the inverse of set(); the three views must not be null.
        edtFind.setText(this.Search);
        chkContainEmail.setChecked(this.isContainEmail);
        chkContainPhone.setChecked(this.isContainPhone);
    }

    public boolean isSearching() {
        // This is true when any field differs from the defaults. Empty text with both flags true
        // gives false; unchecking the phone box alone gives true.
        return !TextUtils.isEmpty(this.Search) || !this.isContainEmail || !this.isContainPhone;
    }

    /**
     * This changes only the in-memory values; call save() to store them.
     */
    public void reset(Context context) {
        this.Search = "";
        this.isContainEmail = true;
        this.isContainPhone = true;
    }

    public void save(Context context) {
        try {
            AppPreferences.PreferencesHolder.INSTANCE.write(PhonebookFilterModel.class, toJson());
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    public void set(
            Context context,
            EditText edtFind,
            CheckBox chkContainEmail,
            CheckBox chkContainPhone) {
        // The view state replaces all three fields, but nothing is stored until save() is called.
        this.Search = edtFind.getText().toString();
        this.isContainEmail = chkContainEmail.isChecked();
        this.isContainPhone = chkContainPhone.isChecked();
    }

    public String toJson() {
        try {
            return AppUtils.toJson(this);
        } catch (Exception ex) {
            AppUtils.logException(ex);
            // On failure this returns an empty string, which save() then stores.
            return "";
        }
    }
}

/*
 * Holds the contact sort choice, a field key plus a direction, and stores it as JSON in
 * AppPreferences under this class. getCurrent reads it back, or falls back to name ascending when
 * nothing is stored or reading fails. save writes the toJson output. The Context parameters are
 * not used by this code.
 */
package com.privitia.smartscheduler.models;

import android.content.Context;

import com.privitia.smartscheduler.AppUtils;

import t.AppPreferences;

public class AppContactSortModel {

    public static final String SORT_BY_NAME = "name";
    public static final String SORT_BY_EMAIL = "email";
    public static final String SORT_BY_PHONE_NUMBER = "phoneNumber";

    public String sortBy;
    public boolean ascending;

    public AppContactSortModel() {
        this.sortBy = SORT_BY_NAME;
        this.ascending = true;
    }

    public static AppContactSortModel getCurrent(Context context) {
        try {
            AppContactSortModel model = AppUtils.fromJson(AppPreferences.PreferencesHolder.INSTANCE.read(AppContactSortModel.class), AppContactSortModel.class);
            // A missing stored value parses to null, and that case gives a fresh default model.
            return model == null ? new AppContactSortModel() : model;
        } catch (Exception ex) {
            AppUtils.logException(ex);
            return new AppContactSortModel();
        }
    }

    public boolean isDefault() {
        // This is true only for the name, ascending pair that the constructor and reset() set.
        return SORT_BY_NAME.equals(this.sortBy) && this.ascending;
    }

    public void reset() {
        this.sortBy = SORT_BY_NAME;
        this.ascending = true;
    }

    public void save(Context context) {
        try {
            AppPreferences.PreferencesHolder.INSTANCE.write(AppContactSortModel.class, toJson());
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    public String toJson() {
        try {
            return AppUtils.toJson(this);
        } catch (Exception ex) {
            AppUtils.logException(ex);
            // When serialization fails the result is an empty string, and save() writes that empty
            // string.
            return "";
        }
    }
}

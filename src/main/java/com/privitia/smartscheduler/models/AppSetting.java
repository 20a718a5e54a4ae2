/*
 * The app's settings store: the signed-in Google account, the session the app's server issued
 * (user id and app token), the purchase record the server reported, and small run and number
 * codes. It keeps them in the same SharedPreferences file as t.AppPreferences, so each value has
 * one store whichever class reads it.
 */
package com.privitia.smartscheduler.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.models.dto.PurchaseInfo;

import java.util.Date;

import t.AppPreferences;

public class AppSetting {
    static final String KEY_USER_ID = "USER_ID";
    static final String KEY_APP_TOKEN = "APP_TOKEN";
    static final String KEY_GOOGLE_ID = "GOOGLE_ID";
    static final String KEY_GOOGLE_EMAIL = "GOOGLE_EMAIL";
    static final String KEY_GOOGLE_NAME = "GOOGLE_NAME";
    static final String KEY_GOOGLE_AVATAR = "GOOGLE_AVATAR";
    static final String KEY_SEND_EMAIL = "SEND_EMAIL_GRANTED";
    static final String KEY_PURCHASE = "PURCHASE";
    static final String PREFIX_RUN_CODE = "RUN_CODE_";
    static final String PREFIX_NUMBER_CODE = "NUMBER_CODE_";

    final SharedPreferences prefs;

    AppSetting(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(AppPreferences.FILE_NAME, Context.MODE_PRIVATE);
    }

    public static AppSetting getInstant(Context context) {
        return new AppSetting(context);
    }

    public String getUserId() {
        return prefs.getString(KEY_USER_ID, "");
    }

    public String getAppToken() {
        return prefs.getString(KEY_APP_TOKEN, "");
    }

    public void setAppInfo(String userId, String appToken) {
        prefs.edit().putString(KEY_USER_ID, userId).putString(KEY_APP_TOKEN, appToken).apply();
    }

    public String getGoogleEmail() {
        return prefs.getString(KEY_GOOGLE_EMAIL, "");
    }

    public boolean getIsCheckedSendEmail() {
        return prefs.getBoolean(KEY_SEND_EMAIL, false);
    }

    public void setGooglAccountInfo(String id, String email, String givenName, String avatarUrl, boolean sendEmailGranted) {
        prefs.edit().putString(KEY_GOOGLE_ID, id).putString(KEY_GOOGLE_EMAIL, email).putString(KEY_GOOGLE_NAME, givenName)
                .putString(KEY_GOOGLE_AVATAR, avatarUrl).putBoolean(KEY_SEND_EMAIL, sendEmailGranted).apply();
    }

    /** Forgets the session, the account and the purchase record that came with the session. */
    public void clearnUpAuth() {
        prefs.edit().remove(KEY_USER_ID).remove(KEY_APP_TOKEN).remove(KEY_GOOGLE_ID).remove(KEY_GOOGLE_EMAIL)
                .remove(KEY_GOOGLE_NAME).remove(KEY_GOOGLE_AVATAR).remove(KEY_SEND_EMAIL).remove(KEY_PURCHASE).apply();
    }

    public void setPurchase(int type, String productId, int taskNumber, int sharedNumber, Date expiredOn, boolean isPurchased) {
        PurchaseInfo purchase = new PurchaseInfo();
        purchase.Type = type;
        purchase.ProductId = productId;
        purchase.TaskNumber = taskNumber;
        purchase.SharedNumber = sharedNumber;
        purchase.ExpiredOn = expiredOn == null ? null : expiredOn.getTime();
        purchase.IsPurchased = isPurchased;
        prefs.edit().putString(KEY_PURCHASE, AppUtils.toJson(purchase)).apply();
    }

    /** The stored purchase record; an unpaid one when none is stored. */
    public PurchaseInfo getPurchase() {
        PurchaseInfo purchase = AppUtils.fromJson(prefs.getString(KEY_PURCHASE, null), PurchaseInfo.class);
        return purchase == null ? new PurchaseInfo() : purchase;
    }

    public boolean getRunCode(String key) {
        return prefs.getBoolean(PREFIX_RUN_CODE + key, false);
    }

    public void setRunCode(String key) {
        prefs.edit().putBoolean(PREFIX_RUN_CODE + key, true).apply();
    }

    public int getNumberCode(String key, int defaultValue) {
        return prefs.getInt(PREFIX_NUMBER_CODE + key, defaultValue);
    }

    public void setNumberCode(String key, int value) {
        prefs.edit().putInt(PREFIX_NUMBER_CODE + key, value).apply();
    }
}

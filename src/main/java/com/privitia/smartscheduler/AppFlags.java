/*
 * App-wide flags kept in the app's preferences file. For push: the device's FCM token as last
 * fetched ("" while a fetch runs, the token or "empty" after it) and its sync with the app's
 * server, which registers it for the signed-in user through ApiManager.RegNH.
 */
package com.privitia.smartscheduler;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.privitia.smartscheduler.managers.ApiManager;
import com.privitia.smartscheduler.models.AppSetting;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import t.AppPreferences;

public class AppFlags {
    static final String KEY_FCM_TOKEN = "FCM_TOKEN";

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(AppPreferences.FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveFcmToken(Context context, String token) {
        prefs(context).edit().putString(KEY_FCM_TOKEN, token).apply();
    }

    static String getFcmToken(Context context) {
        return prefs(context).getString(KEY_FCM_TOKEN, "");
    }

    /** Sends the stored FCM token with the session token to the server, on an IO thread. */
    public static void syncFcmToken(Context context) {
        String fcmToken = getFcmToken(context);
        String appToken = AppSetting.getInstant(context).getAppToken();

        Observable.fromCallable(() -> ApiManager.getInstant(context).RegNH(fcmToken, appToken))
                .subscribeOn(Schedulers.io())
                .subscribe(registered -> Log.d("FCM", "RegNH: " + registered), AppUtils::logException);
    }

    /** Nothing to load ahead: each flag is read from the preferences file where it is used. */
    public static void initializeFlags(Context context) {
    }
}

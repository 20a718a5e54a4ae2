/*
 * App-wide flags kept in the app's preferences file. For push: the device's FCM token as last
 * fetched ("" while a fetch runs, the token or "empty" after it) and its sync with the app's
 * server, which registers it for the signed-in user through ApiManager.RegNH. And the premium
 * rule a task must pass to be switched on.
 */
package com.privitia.smartscheduler;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.privitia.smartscheduler.managers.ApiManager;
import com.privitia.smartscheduler.models.AppSetting;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.ReplyTaskData;
import com.privitia.smartscheduler.models.db.EventModel;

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

    /**
     * Without a purchase a task may not use premium features: a reply task that calls, or a
     * task shared with more than 5 contacts (the tasks AuthActivity switches off on sign-out).
     * A refusal is shown when showUi.
     */
    public static boolean checkTaskPermissions(Context context, boolean showUi, EventModel event) {
        if (AppSetting.getInstant(context).getPurchase().IsPurchased)
            return true;
        boolean premium;
        if (event.TaskType == ETaskType.smsreply) {
            ReplyTaskData data = ReplyTaskData.fromJson(event.TaskTypeCommonValue);
            premium = data != null && data.IsCall;
        } else {
            premium = event.SharedSmsContacts != null && event.SharedSmsContacts.size() > 5;
        }
        if (premium && showUi)
            PurchaseGuard.promptPurchase(context);
        return !premium;
    }

    /** Nothing to load ahead: each flag is read from the preferences file where it is used. */
    public static void initializeFlags(Context context) {
    }
}

/*
 * App-wide flags kept in the app's preferences file. For push: the device's FCM token as last
 * fetched ("" while a fetch runs, the token or "empty" after it) and its sync with the app's
 * server, which registers it for the signed-in user through ApiManager.RegNH. runWithProgress runs
 * a long work off the main thread under a progress dialog. And the premium rule a task must pass
 * to be switched on.
 */
package com.privitia.smartscheduler;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.privitia.smartscheduler.helpers.ProgressDialogCompat;
import com.privitia.smartscheduler.managers.ApiManager;
import com.privitia.smartscheduler.models.AppSetting;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.ReplyTaskData;
import com.privitia.smartscheduler.models.db.EventModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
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

    /** A long work; it may report progress through the emitter and the dialog. */
    public interface Work {
        Object run(ObservableEmitter<Object> emitter, ProgressDialogCompat dialog) throws Exception;
    }

    /** What a work returned. */
    public static class Result {
        public Object result;
    }

    public interface ResultCallback {
        void on(Result result);
    }

    /**
     * Runs work on an IO thread under a progress dialog (shown when showProgress; message null
     * says "Processing", cancelable lets the user close it, calling onCancel) and then, on the main
     * thread, closes the dialog and hands the work's value to onResult. Values the work emits go
     * to onProgress, a failure to onError (logged when null).
     */
    public static void runWithProgress(Activity activity, Work work, ResultCallback onResult, String message,
                                       Consumer<Object> onProgress, DialogInterface.OnCancelListener onCancel,
                                       Consumer<Throwable> onError, boolean cancelable, boolean showProgress) {
        ProgressDialogCompat dialog = new ProgressDialogCompat(activity);
        dialog.setMessage(message != null ? message : activity.getString(R.string.text_processing));
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(onCancel);
        if (showProgress)
            dialog.show();
        Result result = new Result();
        Observable.create(emitter -> {
            result.result = work.run(emitter, dialog);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(value -> {
            if (onProgress != null)
                onProgress.accept(value);
        }, error -> {
            dialog.dismiss();
            if (onError != null)
                onError.accept(error);
            else
                AppUtils.logException(error);
        }, () -> {
            dialog.dismiss();
            onResult.on(result);
        });
    }
}

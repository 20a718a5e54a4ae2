/*
 * Fetches the device's FCM token and hands it to AppFlags for storage and syncing. This happens
 * both when the service is started and when the messaging handler calls it statically. The fetch
 * is asynchronous: the stored token is cleared first, then the completion listener fills it in and
 * triggers the sync.
 */
package com.privitia.smartscheduler;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.firebase.messaging.FirebaseMessaging;

import com.privitia.smartscheduler.models.AppSetting;

/** Background job to request and keep the device FCM token up to date. */
public class NotificationRegistrationIntentService extends IntentService {
    public static final String logTag = "FCM";

    /** Fetch the FCM token for a logged-in user, store it and sync it once it arrives. */
    public static void requestFcmToken(final Context context, final boolean force) {
        try {
            /** user not logged */
            if (TextUtils.isEmpty(AppSetting.getInstant(context).getAppToken())) {
                Log.d(logTag, "not logged yet -> return");
                return;
            }

            /** clear current fcm token */
            AppFlags.saveFcmToken(context, "");

            Log.d(logTag, "call : getToken");

            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                    task -> {
                        if (!task.isSuccessful()) {
                            Log.d(logTag, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        String token = task.getResult();

                        Log.d(logTag, "token: " + token);

                        // An empty result is stored as the literal "empty", so the saved value
                        // differs from the cleared state set before the fetch.
                        AppFlags.saveFcmToken(context,
                                (TextUtils.isEmpty(token)) ? "empty" : token);

                        AppFlags.syncFcmToken(context);
                    }
            );
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public NotificationRegistrationIntentService() {
        super(logTag);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        requestFcmToken(this, false);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Flags are initialized before the superclass queues the intent, so they are ready when
        // onHandleIntent runs on the worker thread.
        AppFlags.initializeFlags(this);

        super.onStartCommand(intent, flags, startId);

        return START_STICKY;
    }
}

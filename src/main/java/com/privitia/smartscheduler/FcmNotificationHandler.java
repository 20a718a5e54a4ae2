/*
 * Receives Firebase Cloud Messaging pushes and turns them into local notifications. Data messages
 * with action "task-update" can show a notification built from their body and title, and they call
 * the reminder notifier when the referenced task exists in the local database. A notification
 * payload is shown as well and also posted on the EventBus as a quick message. The database helper
 * is opened lazily on first use and released in onDestroy, and token refreshes are passed on to
 * the registration service.
 */
package com.privitia.smartscheduler;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.managers.CoreServiceManager;
import com.privitia.smartscheduler.msgBus.MsgMessage;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import e.AppServices;
import x.ReminderNotifier;

public class FcmNotificationHandler extends FirebaseMessagingService {
    public static final String logTag = "FCM";

    public DatabaseHelper databaseHelper = null;

    /**
     * Acquires the shared ORMLite helper on first use. Each acquisition must be paired with the
     * release in onDestroy, which is why the field is set only here.
     */
    public DatabaseHelper getDatabaseHelper() {
        if (this.databaseHelper == null) {
            this.databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }

        return this.databaseHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disconnect the database handler after finishing
        if (this.databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            this.databaseHelper = null;
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        Log.d(logTag, "onMessageReceived");

        try {
            Log.d(logTag, "From: " + message.getFrom());

            /**
             * Check if message contains a data payload.
             */
            if (!message.getData().isEmpty()) {
                String title;
                String body;
                String taskIdStr;
                UUID uuid;

                Map<String, String> data = message.getData();
                Log.d(logTag, "Message data payload: " + message.getData());

                if (data.containsKey("action")) {
                    String action = data.get("action");

                    if (action != null && action.equals("task-update")) {
                        body = data.get("body");

                        // A missing or empty body skips the visible notification, but the task
                        // lookup below still runs.
                        if (!TextUtils.isEmpty(body)) {
                            title = data.get("title");

                            if (TextUtils.isEmpty(title)) {
                                title = this.getString(R.string.fcm_title);
                            }

                            AppServices.instance.getNotifier().showNotification(title, body);
                        }

                        taskIdStr = data.get("taskId");
                        // UUID.fromString throws for a missing or malformed taskId. It is caught
                        // here, so only the task lookup is skipped and the notification-payload
                        // check below still runs for this message.
                        try {
                            uuid = UUID.fromString(taskIdStr);
                        } catch (Exception e) {
                            AppUtils.logException(e);
                            uuid = null;
                        }

                        if (uuid != null && CoreServiceManager.getEventByServerId(this.getDatabaseHelper(), uuid) != null) {
                            ReminderNotifier.showNotification(this, null);
                        }
                    }
                }
            }

            /**
             * Check if message contains a notification payload.
             */
            if (message.getNotification() != null) {
                String body = message.getNotification().getBody();
                String title = message.getNotification().getTitle();

                if (TextUtils.isEmpty(title)) {
                    title = this.getString(R.string.fcm_title);
                }

                AppServices.instance.getNotifier().showNotification(title, body);

                /* display a quick message */
                EventBus.getDefault().post(new MsgMessage(body));
            }

        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        try {
            Log.d(logTag, "from FcmNotificationHandler.onNewToken");

            // Fetches and syncs the token again through the registration service, which returns
            // early when no user session is stored.
            NotificationRegistrationIntentService.requestFcmToken(this, true);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}

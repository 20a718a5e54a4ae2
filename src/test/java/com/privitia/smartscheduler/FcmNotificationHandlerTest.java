/*
 * Calls FcmNotificationHandler's onMessageReceived and onNewToken directly on a service built by
 * Robolectric. Notifications are read back through the shadow NotificationManager. The task-update
 * case stores a task with the service's own DAO first. The payload case starts MainActivity first
 * so its message bar can show the text. The token case runs a ReplacementServer on the endpoint's
 * port and compares the saved token and the server's token list before and after a session exists.
 */
package com.privitia.smartscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;
import com.privitia.smartscheduler.activities.MainActivity;
import com.privitia.smartscheduler.managers.EventSyncManager;
import com.privitia.smartscheduler.models.AppSetting;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.db.EventModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class FcmNotificationHandlerTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly created service, which
     * tearDown destroys.
     */
    final Context context = RuntimeEnvironment.getApplication();
    final ServiceController<FcmNotificationHandler> service = Robolectric.buildService(FcmNotificationHandler.class).create();

    @After
    public void tearDown() {
        service.destroy();
    }

    /**
     * Returns null when nothing was posted under the id. A notification that was posted without
     * EXTRA_TEXT would throw NullPointerException here.
     */
    String notificationText(int id) {
        ShadowNotificationManager manager = shadowOf(context.getSystemService(NotificationManager.class));
        Notification n = manager.getNotification(id);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** A task-update for a task stored here shows its body and the task reminder. */
    @Test
    public void taskUpdateForALocalTaskShowsItAndTheReminder() throws Exception {
        // The task is stored through the service's own DAO with a random ServerId, so the
        // message's taskId matches a row on this device.
        EventModel task = new EventModel(ETaskType.sms);
        task.ServerId = UUID.randomUUID();
        service.get().getDatabaseHelper().getDaoEvent().create(task);

        service.get().onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("action", "task-update")
                .addData("body", "Your task was edited").addData("taskId", task.ServerId.toString()).build());

        assertEquals("Your task was edited", notificationText(EventSyncManager.NOTIFICATION_ID_FCM));
        // 2144430003 is ReminderNotifier.NOTIFICATION_ID. The message carries no reminder text, so
        // the default reminder_task_updated is shown.
        assertEquals(context.getString(R.string.reminder_task_updated), notificationText(2144430003));
    }

    /** A notification payload is shown and in the main screen's message bar, also when the task id is malformed. */
    @Test
    public void notificationPayloadIsShownAndInTheMessageBarDespiteABadTaskId() {
        MainActivity main = OtherScreensTest.startMain();
        // The gcm.n. data keys give the built message a notification part with body Hello,
        // alongside a taskId that is not a UUID.
        service.get().onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("action", "task-update")
                .addData("taskId", "not-a-uuid").addData("gcm.n.e", "1").addData("gcm.n.body", "Hello").build());
        // Idling runs the work posted to the main thread, which is what updates the message bar.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Hello", notificationText(EventSyncManager.NOTIFICATION_ID_FCM));
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel("push"));
        assertEquals("Hello", OtherScreensTest.text(main.getWindow().getDecorView(), R.id.txtMessageBar));
        // The malformed taskId matches no stored task, so no reminder is posted under
        // ReminderNotifier's id.
        assertEquals(null, notificationText(2144430003));
    }

    /** A new token is fetched and sent to the server only with a session. */
    @Test
    public void newTokenRegistersOnlyWithASession() throws Exception {
        // initializeApp with these options sets up the default FirebaseApp that the handler's
        // Firebase calls look up.
        FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId("1:123456789012:android:0123456789abcdef")
                .setApiKey("AIzaSyA0000000000000000000000000000000").setProjectId("test").setGcmSenderId("123456789012").build());
        // Firebase's push service cannot be reached: its token store holds a token fetched earlier.
        String version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        context.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|123456789012|*",
                "{\"token\":\"device-1\",\"appVersion\":\"" + version + "\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
        ReplacementServer server = new ReplacementServer();
        // The server listens on the port of server_end_point, so the app's API requests reach it.
        server.start(Uri.parse(context.getString(R.string.server_end_point)).getPort());
        try {
            // With no session stored yet, onNewToken leaves the saved token at "old".
            AppFlags.saveFcmToken(context, "old");
            service.get().onNewToken("device-1");
            assertEquals("old", AppFlags.getFcmToken(context));

            // setAppInfo with a user id and a server-issued token gives the app a session for the
            // second call.
            AppSetting.getInstant(context).setAppInfo("u1", server.issueToken("ann@example.com"));
            service.get().onNewToken("device-1");
            // Registration finishes off the main thread, so the test polls until the server has
            // recorded a token.
            waitFor(() -> !server.fcmTokens("ann@example.com").isEmpty());
            assertEquals("device-1", AppFlags.getFcmToken(context));
            assertEquals(List.of("device-1"), server.fcmTokens("ann@example.com"));
        } finally {
            server.stop();
        }
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper each round so posted
     * callbacks run. The final assert fails the test if the condition never became true.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}

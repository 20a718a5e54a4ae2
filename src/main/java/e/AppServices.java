/*
 * App-wide services reached without a Context (AppServices.instance). Its notifier shows pushed
 * messages as notifications on the app's channel, through the application context that
 * AppApplication publishes.
 */
package e;

import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.privitia.smartscheduler.AppApplication;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.managers.EventSyncManager;

public class AppServices {
    public static AppServices instance = new AppServices();

    final Notifier notifier = new Notifier();

    public Notifier getNotifier() {
        return notifier;
    }

    public static class Notifier {
        static final String CHANNEL_ID = "push";

        /** Shows a pushed message; a later one replaces it. */
        public void showNotification(String title, String body) {
            show(AppApplication.appContext, EventSyncManager.NOTIFICATION_ID_FCM, title, body);
        }

        public void show(Context context, int id, String title, String body) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
                    NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(context.getString(R.string.push_channel_name)).build());

            manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_alarm)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setAutoCancel(true)
                    .build());
        }
    }
}

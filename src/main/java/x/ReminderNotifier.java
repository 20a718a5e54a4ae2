/*
 * Reminds the user that a task on this device was changed on the server: a notification of its
 * own (beside the pushed message's one) with the given text, or a default text for null.
 */
package x;

import android.content.Context;

import com.privitia.smartscheduler.R;

import e.AppServices;

public class ReminderNotifier {
    static final int NOTIFICATION_ID = 2144430003;

    public static void showNotification(Context context, String text) {
        AppServices.instance.getNotifier().show(context, NOTIFICATION_ID, context.getString(R.string.fcm_title),
                text != null ? text : context.getString(R.string.reminder_task_updated));
    }
}

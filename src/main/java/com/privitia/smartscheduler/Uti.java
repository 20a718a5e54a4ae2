/*
 * Static helpers of the screens and managers: the error report that also tells the user, the
 * network check, layout direction and the app-open counter, date and time texts, the weekday and
 * owner checks of events, the reset of an event's run state, and the dialog callbacks.
 */
package com.privitia.smartscheduler;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.privitia.smartscheduler.activities.BaseActivity;
import com.privitia.smartscheduler.models.AppSetting;
import com.privitia.smartscheduler.models.EEventStatus;
import com.privitia.smartscheduler.models.db.EventModel;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Uti {
    static final String RATE_COUNT = "RATE_COUNT";

    public interface DialogAction {
        void onClick(AlertDialog dialog);
    }

    public interface Action {
        void onCompleted();
    }

    /** Logs the exception and, when asked, shows its message to the user. */
    public static void CatchEXC(Exception e, boolean showToUser, BaseActivity activity) {
        AppUtils.logException(e);
        if (showToUser && activity != null) {
            activity.showToast(String.valueOf(e.getMessage()));
        }
    }

    /** True when the device has a connected network; otherwise tells the user when asked. */
    public static boolean isNetworkAvailable(Context context, boolean showMessage) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean available = info != null && info.isConnected();
        if (!available && showMessage) {
            Toast.makeText(context, R.string.msg_error_no_connection, Toast.LENGTH_SHORT).show();
        }
        return available;
    }

    /** Lays the screen out right to left for right-to-left languages. */
    public static void updateRTL(Activity activity) {
        activity.getWindow().getDecorView().setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
    }

    /** Counts the app's screen openings, the figure a rate-the-app prompt would use. */
    public static void CountRate(Activity activity) {
        AppSetting setting = AppSetting.getInstant(activity);
        setting.setNumberCode(RATE_COUNT, setting.getNumberCode(RATE_COUNT, 0) + 1);
    }

    /** Date and time in the phone's format; "" for null. */
    public static String GetDateTimeString(Date date) {
        return date == null ? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }

    public static String GetTimeString(Date date) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }

    /** True when day's weekday (Calendar.DAY_OF_WEEK, 1 = Sunday) is among the digits of repeatDaily. */
    public static boolean CheckDayOfWeek(Calendar day, String repeatDaily) {
        return repeatDaily.contains(String.valueOf(day.get(Calendar.DAY_OF_WEEK)));
    }

    /** True for an event of this account: one with no owner or owned by the signed-in user. */
    public static boolean IsOwnerEvent(EventModel event, Context context) {
        return event.AppOwnerId == null || event.AppOwnerId.toString().equals(AppSetting.getInstant(context).getUserId());
    }

    /** Clears an event's run state, so it is scheduled afresh when saved. */
    public static void resetProsEvent(EventModel event) {
        event.LastExecute = null;
        event.NextExecute = null;
        event.EveryTypeNext = null;
        event.Status = EEventStatus.init;
    }
}

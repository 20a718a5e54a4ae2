/*
 * Checks before tasks are switched on: every task must pass AppFlags.checkTaskPermissions (the
 * premium rule). BusinessWarning is the flow list's notice about business tasks, offered while
 * such tasks exist until the user ticks "do not show again".
 */
package com.privitia.smartscheduler;

import android.content.Context;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.privitia.smartscheduler.activities.BaseActivity;
import com.privitia.smartscheduler.models.AppSetting;
import com.privitia.smartscheduler.models.db.EventModel;

import java.util.List;

public class TokenManager {

    /** True when every event may be active; the first refusal is shown when showUi. */
    public static boolean canActivateEvents(Context context, boolean showUi, List<EventModel> events, Object unused) {
        for (EventModel event : events) {
            if (!AppFlags.checkTaskPermissions(context, showUi, event))
                return false;
        }
        return true;
    }

    public static class BusinessWarning {
        static final String KEY_HIDDEN = "business_warning_hidden";

        public static boolean shouldShow(Context context) {
            if (AppSetting.getInstant(context).getRunCode(KEY_HIDDEN))
                return false;
            try {
                return ((BaseActivity) context).getHelper().getDaoEvent().queryBuilder()
                        .where().eq("isBusiness", true).countOf() > 0;
            } catch (Exception e) {
                AppUtils.logException(e);
                return false;
            }
        }

        public static void show(Context context, Runnable onDone) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.menu_title_convert_business_warning)
                    .setView(R.layout.dlg_convert_business_tasks)
                    .create();
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.ok), (d, which) -> {
                CheckBox doNotShow = dialog.findViewById(R.id.chkConvertBusinessDoNotShowAgain);
                if (doNotShow != null && doNotShow.isChecked())
                    AppSetting.getInstant(context).setRunCode(KEY_HIDDEN);
                onDone.run();
            });
            dialog.show();
        }
    }
}

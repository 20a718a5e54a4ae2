/*
 * The task list, the main screen's first screen: the app's stored tasks of every kind, switched
 * off ones too (CoreServiceManager.GetRemindersForNow with a filter that shows all), each with its
 * title and next run; tapping a task opens it in the task screen (ScreenNavigator.Screen.TaskDetail)
 * and the new-task button's menu (FabSpeedDialMenuAdapter) opens it for a new task of the chosen
 * kind (an e-mail task only for a signed-in user). The list reloads on MsgBusEvent (sign-in, sync and alarms post it), and the screen tells
 * the user when the SMS permissions were refused (MsgPageEventList).
 */
package com.privitia.smartscheduler.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.ScreenNavigator;
import com.privitia.smartscheduler.Uti;
import com.privitia.smartscheduler.controls.FabSpeedDialMenuAdapter;
import com.privitia.smartscheduler.managers.CoreServiceManager;
import com.privitia.smartscheduler.managers.DialogManager;
import com.privitia.smartscheduler.models.AppSetting;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.FilterModel;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.msgBus.MsgBusEvent;
import com.privitia.smartscheduler.msgBus.MsgPageEventList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Date;

import uk.co.markormesher.android_fab.FloatingActionButton;

public class DashboardFragment extends BaseFragment {
    ListView list;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_dashboard;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        list = view.findViewById(R.id.lstTasks);
        list.setEmptyView(view.findViewById(R.id.txtNoTasks));
        loadTasks();
        list.setOnItemClickListener((parent, row, position, id) -> {
            EventModel event = (EventModel) parent.getItemAtPosition(position);
            Bundle args = new Bundle();
            args.putInt("model", event.Id);
            args.putInt("taskType", event.TaskType.getValue());
            activity.screenNavigator.open(ScreenNavigator.Screen.TaskDetail, args);
        });

        FabSpeedDialMenuAdapter menu = new FabSpeedDialMenuAdapter();
        menu.onItemClick(new FabSpeedDialMenuAdapter.ItemClickEvent() {
            public void onAlarmClick() { newTask(ETaskType.alarm, null); }
            public void onSMSClick() { newTask(ETaskType.sms, null); }
            public void onSMSAutoReplyClick() { newTask(ETaskType.smsreply, null); }
            public void onWhatsApp() { newTask(ETaskType.sms, "isWhatsApp"); }
            public void onVolumeClick() { }
            public void onWifiClick() { }
            public void onEmailClick() { newEmailTask(); }
            public void onForwardClick() { newTask(ETaskType.smsreply, "isForward"); }
        });
        ((FloatingActionButton) view.findViewById(R.id.fabNewTask)).setSpeedDialMenuAdapter(menu);
    }

    /** Opens the task screen for a new task of the kind; flag ("isForward", "isWhatsApp") refines it. */
    void newTask(ETaskType taskType, String flag) {
        Bundle args = new Bundle();
        args.putInt("model", 0);
        args.putInt("taskType", taskType.getValue());
        if (flag != null)
            args.putBoolean(flag, true);
        activity.screenNavigator.open(ScreenNavigator.Screen.TaskDetail, args);
    }

    /**
     * An e-mail task is a cloud task that the server sends through the user's account: it needs a
     * signed-in user, the e-mail notice once, and the send-mail grant for the server.
     */
    void newEmailTask() {
        if (!activity.getIsSignedIn()) {
            activity.showLoginRequired();
            return;
        }
        DialogManager.showUseEmailTask(activity, () -> {
            newTask(ETaskType.email, null);
            if (!AppSetting.getInstant(activity).getIsCheckedSendEmail())
                activity.requestSendEmail();
        });
    }

    void loadTasks() {
        try {
            list.setAdapter(new ArrayAdapter<EventModel>(activity, android.R.layout.simple_list_item_2, android.R.id.text1,
                    CoreServiceManager.GetRemindersForNow(activity, activity.getHelper(), new FilterModel())) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    EventModel event = getItem(position);
                    // A reply task answers incoming SMS and never runs at a time.
                    Date next = event.TaskType == ETaskType.smsreply ? null
                            : event.NextExecute != null ? event.NextExecute : event.DoOnDate;
                    ((TextView) row.findViewById(android.R.id.text1)).setText(event.Title);
                    ((TextView) row.findViewById(android.R.id.text2)).setText(next == null ? ""
                            : getString(R.string.dashboard_next_run, Uti.GetDateTimeString(next)));
                    return row;
                }
            });
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventsChanged(MsgBusEvent msg) {
        loadTasks();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSmsPermission(MsgPageEventList msg) {
        if (msg.aSMSPermission && !msg.aSMSPermissionValue)
            showToastLong(getString(R.string.msg_sms_permission_refused));
    }
}

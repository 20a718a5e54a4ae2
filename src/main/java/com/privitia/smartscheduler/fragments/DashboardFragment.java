/*
 * The task list, the main screen's first screen: the app's stored live tasks, each with its title
 * and next run; tapping a task opens it in the task screen (ScreenNavigator.Screen.TaskDetail).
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
import com.privitia.smartscheduler.managers.CoreServiceManager;
import com.privitia.smartscheduler.models.db.EventModel;

import java.util.Date;

public class DashboardFragment extends BaseFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_dashboard;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        ListView list = view.findViewById(R.id.lstTasks);
        list.setEmptyView(view.findViewById(R.id.txtNoTasks));
        try {
            list.setAdapter(new ArrayAdapter<EventModel>(activity, android.R.layout.simple_list_item_2, android.R.id.text1,
                    CoreServiceManager.getEventsLive(activity, activity.getHelper())) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    EventModel event = getItem(position);
                    Date next = event.NextExecute != null ? event.NextExecute : event.DoOnDate;
                    ((TextView) row.findViewById(android.R.id.text1)).setText(event.Title);
                    ((TextView) row.findViewById(android.R.id.text2)).setText(next == null ? ""
                            : getString(R.string.dashboard_next_run, Uti.GetDateTimeString(next)));
                    return row;
                }
            });
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        list.setOnItemClickListener((parent, row, position, id) -> {
            EventModel event = (EventModel) parent.getItemAtPosition(position);
            Bundle args = new Bundle();
            args.putInt("model", event.Id);
            args.putInt("taskType", event.TaskType.getValue());
            activity.screenNavigator.open(ScreenNavigator.Screen.TaskDetail, args);
        });
    }
}

/*
 * The task screen: edits a task's title and message. It is opened with "model" (the event id; 0
 * makes a new task of type "taskType", an ETaskType value) and "isFromFlowBuilder". Save stores the
 * task through CoreServiceManager and goes back: a step opened from the flow builder is only
 * stored (the builder reloads it by id and schedules it when the flow is saved), any other task is
 * saved and scheduled.
 */
package com.privitia.smartscheduler.fragments;

import android.os.Bundle;
import android.widget.EditText;

import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.managers.CoreServiceManager;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.db.EventModel;

public class TaskDetailFragment extends BaseFragment {
    EventModel event;
    EditText txtTitle;
    EditText txtMessage;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_task_detail;
    }

    @Override
    public boolean hasBackNavigation() {
        return true;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        txtTitle = view.findViewById(R.id.txtTaskTitle);
        txtMessage = view.findViewById(R.id.txtTaskMessage);
        try {
            int id = requireArguments().getInt("model", 0);
            event = id > 0 ? CoreServiceManager.getEvent(activity.getHelper(), id) : null;
            if (event == null) {
                event = CoreServiceManager.createEmptyEvent(activity.getHelper(),
                        ETaskType.valueOf(requireArguments().getInt("taskType", 0)));
            }
            txtTitle.setText(event.Title);
            txtMessage.setText(event.Description);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        view.findViewById(R.id.btnTaskSave).setOnClickListener(v -> save());
    }

    void save() {
        try {
            event.Title = txtTitle.getText().toString();
            event.Description = txtMessage.getText().toString();
            if (requireArguments().getBoolean("isFromFlowBuilder")) {
                CoreServiceManager.saveEvent(activity.getHelper(), event);
            } else {
                CoreServiceManager.fullSaveAndStartEvent(activity, event, null, null);
            }
            activity.screenNavigator.navigateBack();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}

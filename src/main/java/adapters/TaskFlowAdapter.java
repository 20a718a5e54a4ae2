/*
 * Rows of the flow list (listview_item_flow): the flow's title, its state and description, and
 * its first task. The options image opens a menu that starts the flow now, switches it on or
 * off, or edits it, each handed to the Listener with the row's position and flow.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;

import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.activities.MainActivity;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.databinding.ListviewItemFlowBinding;
import com.privitia.smartscheduler.managers.CoreServiceManager;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.TaskFlow;

import java.util.ArrayList;

import helpers.DatabaseOps;

/**
 * Binding each row looks up the flow's root task in the database, on the thread that binds rows.
 */
public class TaskFlowAdapter extends ArrayAdapter<TaskFlow> {

    public interface Listener {
        void onStartClick(int position, TaskFlow flow);
        void onActiveChanged(int position, TaskFlow flow, boolean checked);
        void onEditClick(int position, TaskFlow flow);
    }

    /**
     * Used only for the per-row root-task lookup.
     */
    final DatabaseHelper db;
    /**
     * While null, picking a menu item returns false and nothing happens.
     */
    Listener listener;

    /**
     * The activity serves only as the adapter's Context.
     */
    public TaskFlowAdapter(MainActivity activity, ArrayList<TaskFlow> flows, DatabaseHelper db) {
        super(activity, 0, flows);
        this.db = db;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListviewItemFlowBinding row = convertView == null
                ? ListviewItemFlowBinding.inflate(LayoutInflater.from(getContext()), parent, false)
                : ListviewItemFlowBinding.bind(convertView);
        TaskFlow flow = getItem(position);
        row.flowItemLblTitle.setText(flow.Title);
        String state = getContext().getString(flow.IsActived ? R.string.flow_task_status_active : R.string.flow_task_status_inactive);
        // "Active │ Sends reminders" with a description, only the state without one.
        row.flowItemLblSubtitle.setText(flow.Description != null && !flow.Description.isEmpty() ? state + " │ " + flow.Description : state);
        String root = "";
        // A failed lookup is logged and leaves the task line empty rather than breaking the list.
        try {
            // The root event id comes from DatabaseOps; a null event leaves the line empty.
            EventModel event = CoreServiceManager.getEvent(db, DatabaseOps.getRootEventId(db, flow.Id));
            if (event != null)
                root = FlowEdgeAdapter.iconFor(event.TaskType) + " " + FlowEdgeAdapter.titleOf(event);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        row.flowItemLblTaskSubText.setText(root);
        // The position and flow are captured at bind time for the menu.
        row.flowItemImgOptions.setOnClickListener(v -> showOptions(v, position, flow));
        return row.getRoot();
    }

    void showOptions(View anchor, int position, TaskFlow flow) {
        // The menu is built on each tap, so the toggle label follows IsActived at that moment.
        PopupMenu popup = new PopupMenu(getContext(), anchor);
        // Ids 1, 2 and 3 are what the click handler below branches on.
        popup.getMenu().add(0, 1, 0, R.string.flow_action_start);
        popup.getMenu().add(0, 2, 0, flow.IsActived ? R.string.flow_action_deactivate : R.string.flow_action_activate);
        popup.getMenu().add(0, 3, 0, R.string.flow_action_edit);
        popup.setOnMenuItemClickListener(item -> {
            if (listener == null) return false;
            // The toggle passes the negated IsActived; the adapter leaves the flow unchanged and
            // lets the listener apply it.
            if (item.getItemId() == 1) listener.onStartClick(position, flow);
            else if (item.getItemId() == 2) listener.onActiveChanged(position, flow, !flow.IsActived);
            else listener.onEditClick(position, flow);
            // Returning true marks the selection as handled.
            return true;
        });
        popup.show();
    }
}

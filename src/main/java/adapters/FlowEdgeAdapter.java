/*
 * The builder's list of flow steps: one row (listview_item_flow_edge) per edge of the shared
 * list, indented by the edge's depth in the tree, with its parent, type, title, run condition
 * and extended-action count. Taps go to the EdgeListener: the card edits the step (a long press
 * removes it), the pencil opens its settings, the action line its extended actions and
 * "add step" a step under it. Also names and icons of the task types for the builder's labels.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.databinding.ListviewItemFlowEdgeBinding;
import com.privitia.smartscheduler.models.EFlowPreviousTaskRequirement;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.TaskFlowEdge;

import java.util.ArrayList;

/**
 * Shows edges in the shared list's order; depth only sets the indent and does not reorder rows.
 */
public class FlowEdgeAdapter extends ArrayAdapter<TaskFlowEdge> {

    /**
     * getActionCount is asked while a row is bound; the other methods run on taps with the row's
     * position and edge.
     */
    public interface EdgeListener {
        void onEdgeTapped(int position, TaskFlowEdge edge);
        void onEdgeRemove(int position, TaskFlowEdge edge);
        void onEdgeActions(int position, TaskFlowEdge edge);
        void onChildOpened(int position, TaskFlowEdge edge);
        int getActionCount(TaskFlowEdge edge);
        void onEdgeSettings(int position, TaskFlowEdge edge);
    }

    /**
     * While null, rows show no actions and every tap does nothing.
     */
    EdgeListener listener;

    public FlowEdgeAdapter(Context context, ArrayList<TaskFlowEdge> edges) {
        // Resource 0 is passed because getView inflates its own binding instead of a layout id.
        super(context, 0, edges);
    }

    public void setListener(EdgeListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListviewItemFlowEdgeBinding row = convertView == null
                ? ListviewItemFlowEdgeBinding.inflate(LayoutInflater.from(getContext()), parent, false)
                : ListviewItemFlowEdgeBinding.bind(convertView);
        TaskFlowEdge edge = getItem(position);
        Context context = getContext();
        // Converts 24 dp per depth level to pixels: depth 2 at density 2.0 gives 96 px; the cast
        // truncates any fraction.
        int indent = (int) (24 * edge.depth * context.getResources().getDisplayMetrics().density);
        // Relative padding puts the indent on the start side, so right-to-left layouts indent from
        // the right.
        row.edgeOuterContainer.setPaddingRelative(indent, 0, 0, 0);

        EventModel parentEvent = edge.getParentEvent();
        // An edge without a parent event gets an empty parent line.
        row.edgeLblParent.setText(parentEvent != null ? "{fa-level-up} " + titleOf(parentEvent) : "");
        EventModel event = edge.getChildEvent();
        row.edgeLblTaskType.setText(event != null ? iconFor(event.TaskType) : "");
        row.edgeLblTaskTitle.setText(event != null ? titleOf(event) : "");

        // started and message_sent get their own text; any other value, null included, reads as
        // completed.
        EFlowPreviousTaskRequirement requirement = edge.getConditionConfig().PreviousTaskRequirement;
        int requirementRes = requirement == EFlowPreviousTaskRequirement.started ? R.string.flow_edge_req_started
                : requirement == EFlowPreviousTaskRequirement.message_sent ? R.string.flow_edge_req_message_sent
                : R.string.flow_edge_req_completed;
        // The text is the label, a space and the requirement; endpoints append " · " and the
        // endpoint label.
        String condition = context.getString(R.string.flow_edge_previous_task_req_label) + " " + context.getString(requirementRes);
        if (edge.IsEndpoint)
            condition += " · " + context.getString(R.string.flow_endpoint_label);
        row.edgeLblCondition.setText(condition);

        // Zero, or no listener, shows the "add" text instead of a count.
        int actions = listener != null ? listener.getActionCount(edge) : 0;
        row.edgeLblExtendedActions.setText("{fa-bolt} " + (actions > 0
                ? context.getString(R.string.flow_extended_actions_count, actions)
                : context.getString(R.string.flow_extended_actions_add)));

        row.edgeTaskCard.setOnClickListener(v -> {
            if (listener != null) listener.onEdgeTapped(position, edge);
        });
        row.edgeTaskCard.setOnLongClickListener(v -> {
            if (listener != null) listener.onEdgeRemove(position, edge);
            // Returning true consumes the long press, so no click follows.
            return true;
        });
        row.edgeBtnEditCondition.setOnClickListener(v -> {
            if (listener != null) listener.onEdgeSettings(position, edge);
        });
        row.edgeExtendedActionsContainer.setOnClickListener(v -> {
            if (listener != null) listener.onEdgeActions(position, edge);
        });
        row.edgeBtnAddChild.setOnClickListener(v -> {
            if (listener != null) listener.onChildOpened(position, edge);
        });
        return row.getRoot();
    }

    /**
     * A non-empty Title wins; otherwise Description is used, even when it is empty, and "" only
     * when it is null.
     */
    static String titleOf(EventModel event) {
        return event.Title != null && !event.Title.isEmpty() ? event.Title
                : event.Description != null ? event.Description : "";
    }

    /** Icon-font markup of a task type (Iconify's {fa-…} tokens). */
    public static String iconFor(ETaskType type) {
        // A null type gets a question mark; the default branch covers every type not named above.
        if (type == null) return "{fa-question}";
        switch (type) {
            case sms: return "{fa-comment}";
            case smsreply: return "{fa-reply}";
            case email: return "{fa-envelope}";
            case alarm: return "{fa-bell}";
            default: return "{fa-volume-up}";
        }
    }

    public static String labelFor(ETaskType type, Context context) {
        // A null type has no label, unlike iconFor, which still returns a token.
        if (type == null) return "";
        switch (type) {
            case sms: return context.getString(R.string.pg_event_btn_menu_sms);
            case smsreply: return context.getString(R.string.pg_event_btn_menu_sms_auto_reply);
            case email: return context.getString(R.string.pg_event_btn_menu_email);
            case alarm: return context.getString(R.string.pg_event_btn_menu_alarm);
            default: return context.getString(R.string.pg_event_btn_menu_volume);
        }
    }
}

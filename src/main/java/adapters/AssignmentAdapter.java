/*
 * Assignment rows of the exclusion-list editor: a "Task" or "Flow" badge and the task's or flow's
 * title; the row's unassign button hands the assignment to the callback.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.core.util.Consumer;

import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.databinding.ListviewItemExclusionAssignmentBinding;
import com.privitia.smartscheduler.models.db.ExclusionListAssignment;

import java.util.ArrayList;

/**
 * Wraps the caller's list directly, so rows reflect that list at the time of the next bind.
 */
public class AssignmentAdapter extends ArrayAdapter<ExclusionListAssignment> {
    /**
     * Receives the tapped row's assignment; the adapter itself does not remove it from the list.
     */
    final Consumer<ExclusionListAssignment> onUnassign;

    public AssignmentAdapter(Context context, ArrayList<ExclusionListAssignment> items, Consumer<ExclusionListAssignment> onUnassign) {
        super(context, R.layout.listview_item_exclusion_assignment, items);
        this.onUnassign = onUnassign;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row by binding to it; otherwise inflates with attachToRoot false,
        // leaving the ListView to attach the row.
        ListviewItemExclusionAssignmentBinding row = convertView == null
                ? ListviewItemExclusionAssignmentBinding.inflate(LayoutInflater.from(getContext()), parent, false)
                : ListviewItemExclusionAssignmentBinding.bind(convertView);
        ExclusionListAssignment assignment = getItem(position);
        // A type-1 assignment whose Flow was not loaded falls back to the task badge and the Event
        // title.
        boolean isFlow = assignment.AssignmentType == 1 && assignment.Flow != null;
        row.lblTypeBadge.setText(isFlow ? R.string.text_flow : R.string.flow_task_badge_normal);
        if (isFlow)
            row.lblTargetName.setText(assignment.Flow.Title);
        else if (assignment.Event != null)
            row.lblTargetName.setText(assignment.Event.Title);
        // Re-set on every bind so a recycled button targets this row's assignment.
        row.btnUnassign.setOnClickListener(v -> onUnassign.accept(assignment));
        return row.getRoot();
    }
}

/*
 * Rows of the exclusion-list screen: each user list with its contact and assignment counts
 * (the cached counts the screen fills); a tap on a row hands its list to the callback.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.core.util.Consumer;

import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.databinding.ListviewItemExclusionListBinding;
import com.privitia.smartscheduler.models.db.ExclusionList;

import java.util.ArrayList;

/**
 * Rows are recycled views over the caller's list; the adapter reads no counts from the database.
 */
public class ExclusionListAdapter extends ArrayAdapter<ExclusionList> {
    /**
     * Receives the list whose row was tapped.
     */
    final Consumer<ExclusionList> onOpen;

    public ExclusionListAdapter(Context context, ArrayList<ExclusionList> lists, Consumer<ExclusionList> onOpen) {
        super(context, R.layout.listview_item_exclusion_list, lists);
        this.onOpen = onOpen;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListviewItemExclusionListBinding row = convertView == null
                ? ListviewItemExclusionListBinding.inflate(LayoutInflater.from(getContext()), parent, false)
                : ListviewItemExclusionListBinding.bind(convertView);
        ExclusionList list = getItem(position);
        row.lblListName.setText(list.ListName);
        // Formats cachedItemCount into the string resource; the number is only as fresh as the
        // screen last filled it.
        row.lblItemCount.setText(getContext().getString(R.string.exclusion_list_items_count, list.cachedItemCount));
        row.lblAssignmentCount.setText(getContext().getString(R.string.exclusion_list_assignment_count, list.cachedAssignmentCount));
        // The whole row is the tap target, and it is rebound so recycled rows open their current
        // list.
        row.getRoot().setOnClickListener(v -> onOpen.accept(list));
        return row.getRoot();
    }
}

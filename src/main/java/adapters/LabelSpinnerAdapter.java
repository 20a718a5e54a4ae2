// TEMP until issue 8/9 merges
/* Minimal stand-in for the label spinner adapter issue 8/9 writes. */
package adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.privitia.smartscheduler.models.SimpleItemModel;

import java.util.List;

public class LabelSpinnerAdapter<T> extends ArrayAdapter<SimpleItemModel<T>> {
    public List<SimpleItemModel<T>> items;

    public LabelSpinnerAdapter(Context context, int itemLayout, int textViewId, List<SimpleItemModel<T>> items) {
        super(context, itemLayout, textViewId, items);
        this.items = items;
    }

    public void exclude(T value) {
        items.removeIf(item -> item.Value == value);
        notifyDataSetChanged();
    }
}

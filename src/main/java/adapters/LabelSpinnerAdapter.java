/*
 * Spinner adapter over SimpleItemModel items: each item's Text in the layout's text view (the
 * same text-view id in the item and drop-down layouts). items is the adapter's own list;
 * exclude drops the items with a given Value.
 */
package adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.privitia.smartscheduler.models.SimpleItemModel;

import java.util.List;
import java.util.Objects;

public class LabelSpinnerAdapter<T> extends ArrayAdapter<SimpleItemModel<T>> {
    public List<SimpleItemModel<T>> items;

    public LabelSpinnerAdapter(Context context, int itemLayout, int textViewId, List<SimpleItemModel<T>> items) {
        super(context, itemLayout, textViewId, items);
        this.items = items;
    }

    public void exclude(T value) {
        for (int i = items.size() - 1; i >= 0; i--)
            if (Objects.equals(items.get(i).Value, value))
                items.remove(i);
        notifyDataSetChanged();
    }
}

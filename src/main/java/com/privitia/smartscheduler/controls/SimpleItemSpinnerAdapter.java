/*
 * A spinner adapter over SimpleItemModel entries that writes each entry's Text into the row and
 * drop-down views the base ArrayAdapter inflates, and can remove an entry by its Value. The data
 * field is the same list handed to ArrayAdapter, so removals and position lookups work on one
 * list.
 */
package com.privitia.smartscheduler.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.models.SimpleItemModel;

import java.util.List;

public class SimpleItemSpinnerAdapter<T> extends TypefaceSpinnerAdapter<SimpleItemModel<T>>
{
    public List<SimpleItemModel<T>> data;
    public void removeByVal(T val){
        if(data == null)
            return;
        SimpleItemModel<T> item = null;
        for (SimpleItemModel<T> i : data) {
            // Values are compared with ==, so boxed numbers or strings match only when they are
            // the same instance. Only the first match is removed.
            if(i.Value == val){
                item = i;
                break;
            }
        }
        if(item != null)
            remove(item);
    }

    public SimpleItemSpinnerAdapter(Context context, int resource,
                                  List<SimpleItemModel<T>> data) {
        super(context, resource, data);
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row comes from the constructor's resource layout, which must contain
        // c_repeattype_item.
        View v = super.getView(position, convertView, parent);
        SimpleItemModel<T> item = data.get(position);
        TextView lbl_value = v.findViewById(R.id.c_repeattype_item);
        lbl_value.setText(item.Text);
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        View v = super.getDropDownView(position, convertView, parent);
        SimpleItemModel<T> item = data.get(position);
        // The drop-down view must contain c_repeattype_ddl_item.
        TextView lbl_value = v.findViewById(R.id.c_repeattype_ddl_item);
        lbl_value.setText(item.Text);
        return v;
    }
}

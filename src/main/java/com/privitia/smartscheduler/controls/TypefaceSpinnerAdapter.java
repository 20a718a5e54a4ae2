/*
 * An ArrayAdapter subclass whose getView and getDropDownView only pass through to ArrayAdapter. It
 * gives SimpleItemSpinnerAdapter a base whose row views come from the resource layout passed to
 * the constructor.
 */
package com.privitia.smartscheduler.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class TypefaceSpinnerAdapter<T> extends ArrayAdapter<T>
{
    public TypefaceSpinnerAdapter(Context context, int resource,
            List<T> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView,
            ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
    }
}

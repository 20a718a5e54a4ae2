/*
 * A list adapter that shows each event log entry as one line of text. getView reuses the
 * ViewHolder stored in a recycled row's tag, or inflates listview_item_text and binds a new
 * holder. It then writes the entry's CreatedOn time, formatted by Uti.GetDateTimeString, followed
 * by its Body.
 */
package com.privitia.smartscheduler.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.Uti;
import com.privitia.smartscheduler.models.dto.DtoEventLogItem;

import java.util.ArrayList;
import java.util.Date;

public class TextAdapter extends ArrayAdapter<DtoEventLogItem> {
    /**
     * This is the same list given to ArrayAdapter, so getData returns what the adapter displays.
     */
    ArrayList<DtoEventLogItem> _data;
    public TextAdapter(Context context, ArrayList<DtoEventLogItem> data) {
        super(context, 0, data);
        _data = data;
    }

    public ArrayList<DtoEventLogItem> getData(){
        return _data;
    }

    class ViewHolder {
        @BindView(R.id.c_item_text)
        TextView lbl_text;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DtoEventLogItem item = getItem(position);
        getContext().getResources();

        ViewHolder holder;
        // A recycled row carries the holder set in the else branch below.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_text, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // new Date treats CreatedOn as epoch milliseconds. For a body "Sent" the line reads the
        // formatted time, then ": Sent".
        String txt = Uti.GetDateTimeString( new Date(item.CreatedOn) ) + ": "+item.Body;

        holder.lbl_text.setText(txt);
        return convertView;
    }
}

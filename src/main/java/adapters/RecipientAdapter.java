/*
 * The recipients of a flow step's SMS: one row per contact (name, number) with a remove button
 * that hands the contact to onRemove; the caller edits its own list and refills this adapter.
 * A read-only panel hides the remove buttons.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.models.db.SharedSmsContact;

import java.util.ArrayList;
import java.util.function.Consumer;

public class RecipientAdapter extends ArrayAdapter<SharedSmsContact> {
    final boolean readOnly;
    final Consumer<SharedSmsContact> onRemove;

    public RecipientAdapter(Context context, ArrayList<SharedSmsContact> contacts, boolean readOnly, Consumer<SharedSmsContact> onRemove) {
        super(context, 0, contacts);
        this.readOnly = readOnly;
        this.onRemove = onRemove;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.listview_item_exclusion_contact, parent, false);
        SharedSmsContact contact = getItem(position);
        String name = contact.GetFriendlyName();
        ((TextView) row.findViewById(R.id.lbl_contact_name)).setText(name != null && !name.isEmpty() ? name : contact.GetDisplayPhoneNumber());
        ((TextView) row.findViewById(R.id.lbl_contact_info)).setText(contact.GetDisplayPhoneNumber());
        View remove = row.findViewById(R.id.btn_remove);
        remove.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        remove.setOnClickListener(v -> onRemove.accept(contact));
        return row;
    }
}

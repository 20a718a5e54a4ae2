/*
 * Rows of the phonebook picker: each contact's name over its numbers and e-mails, with a check
 * box (in selectionMode) that flags the contact (isSelected) and then calls onSelectionChanged.
 * items is the adapter's own list, which add appends to.
 */
package ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.models.PhonebookContact;
import com.privitia.smartscheduler.models.PhonebookPhone;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends ArrayAdapter<PhonebookContact> {
    public boolean selectionMode;
    public Runnable onSelectionChanged;
    public List<PhonebookContact> items;

    /**
     * The same list object goes to the ArrayAdapter superclass and into items, so items is
     * whatever list the caller passed, not a separate copy made here.
     */
    public ContactListAdapter(Context context, ArrayList<PhonebookContact> items) {
        super(context, R.layout.listview_item_phonebook_contact, items);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row in convertView is reused as is. A new row is inflated with attachToRoot
        // false, because the ListView attaches the returned row itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.listview_item_phonebook_contact, parent, false);
        PhonebookContact contact = getItem(position);
        // The info text holds one line per phone, as "number (label)", followed by one line per
        // e-mail. For example, phone 555-0100 labelled Mobile plus one e-mail gives "555-0100
        // (Mobile)" and the address on two lines. With no phones and no e-mails the text is empty.
        List<String> info = new ArrayList<>();
        for (PhonebookPhone phone : contact.Phones)
            info.add(phone.Number + " (" + phone.TypeLabel + ")");
        info.addAll(contact.Emails);
        ((TextView) row.findViewById(R.id.lbl_contact_name)).setText(contact.DisplayName);
        ((TextView) row.findViewById(R.id.lbl_contact_info)).setText(TextUtils.join("\n", info));
        CheckBox check = row.findViewById(R.id.chk_contact);
        check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // A recycled row still carries the listener bound to its previous contact. Without
        // clearing it first, setChecked would fire that listener, write isSelected onto the wrong
        // contact and run onSelectionChanged.
        check.setOnCheckedChangeListener(null);
        check.setChecked(contact.isSelected);
        // The lambda captures this position's contact, so a tap changes only that contact's flag.
        check.setOnCheckedChangeListener((v, isChecked) -> {
            contact.isSelected = isChecked;
            // onSelectionChanged is optional and may stay null, in which case a tap only updates
            // the flag.
            if (onSelectionChanged != null)
                onSelectionChanged.run();
        });
        return row;
    }
}

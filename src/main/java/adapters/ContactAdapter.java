/*
 * Contact rows of the exclusion-list editor: the contact's name (or its number or e-mail when it
 * has none) over its number and e-mail; the row's remove button hands the item to the callback.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.core.util.Consumer;

import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.databinding.ListviewItemExclusionContactBinding;
import com.privitia.smartscheduler.models.db.AppContact;
import com.privitia.smartscheduler.models.db.ExclusionListItem;

import java.util.ArrayList;

/**
 * Rows are recycled views bound to the caller's list of exclusion items.
 */
public class ContactAdapter extends ArrayAdapter<ExclusionListItem> {
    final Consumer<ExclusionListItem> onRemove;

    public ContactAdapter(Context context, ArrayList<ExclusionListItem> items, Consumer<ExclusionListItem> onRemove) {
        super(context, R.layout.listview_item_exclusion_contact, items);
        this.onRemove = onRemove;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListviewItemExclusionContactBinding row = convertView == null
                ? ListviewItemExclusionContactBinding.inflate(LayoutInflater.from(getContext()), parent, false)
                : ListviewItemExclusionContactBinding.bind(convertView);
        ExclusionListItem item = getItem(position);
        // A missing AppContact becomes an empty one, so the reads below see null fields instead of
        // throwing.
        AppContact contact = item.AppContact != null ? item.AppContact : new AppContact();
        // Phone "555" and no e-mail join to "555  ", and trim gives "555"; both missing gives "".
        String info = TextUtils.join("  ", new String[]{nonNull(contact.PhoneNumber), nonNull(contact.Email)}).trim();
        // With no friendly name the info text appears on both lines.
        row.lblContactName.setText(TextUtils.isEmpty(contact.FriendlyName) ? info : contact.FriendlyName);
        row.lblContactInfo.setText(info);
        // Set per bind so a recycled row removes the item now shown.
        row.btnRemove.setOnClickListener(v -> onRemove.accept(item));
        return row.getRoot();
    }

    /**
     * TextUtils.join would write a null token as "null", so nulls become "" first.
     */
    static String nonNull(String text) {
        return text == null ? "" : text;
    }
}

/*
 * Picks contacts the app keeps itself (AppContact rows): a checkable list of those with a number
 * (or, with the extra "isForEmail", with an e-mail address) and a select button. The picked
 * contacts are handed over through TransferStore and read back with loadSelectedContacts once
 * the screen has finished with RESULT_OK.
 */
package com.privitia.smartscheduler.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.models.db.AppContact;

import java.util.ArrayList;
import java.util.List;

import data.TransferStore;

public class AppContactSelectActivity extends BaseActivity {
    public static final String TRANSFER_KEY = "obj_transfer_appcontact";

    /**
     * Holds only the contacts shown in the list, in the same order, so list position i stands for
     * contacts.get(i).
     */
    final List<AppContact> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_contact_select);
        // Chooses which address both filters the contacts and appears in their labels: the e-mail
        // address when true, the phone number otherwise.
        boolean isForEmail = getIntent().getBooleanExtra("isForEmail", false);
        List<String> labels = new ArrayList<>();
        try {
            for (AppContact contact : getHelper().getDaoAppContact().queryBuilder().orderBy("friendlyName", true).query()) {
                String address = isForEmail ? contact.Email : contact.PhoneNumber;
                // A contact without the chosen address is left out of both lists, so the positions
                // of the two lists stay aligned.
                if (TextUtils.isEmpty(address))
                    continue;
                contacts.add(contact);
                // Shows a name over its address, e.g. "Ann\n555 0100", or the address alone when
                // the contact has no name.
                labels.add(TextUtils.isEmpty(contact.FriendlyName) ? address : contact.FriendlyName + "\n" + address);
            }
        } catch (Exception e) {
            // On a failed query the contacts read so far stay listed; with none, the empty view
            // shows instead.
            AppUtils.logException(e);
        }
        ListView list = findViewById(R.id.lst_app_contacts);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        list.setEmptyView(findViewById(R.id.lbl_no_app_contacts));
        findViewById(R.id.btn_select).setOnClickListener(v -> {
            ArrayList<AppContact> selected = new ArrayList<>();
            // Positions that were never checked read as false.
            SparseBooleanArray checked = list.getCheckedItemPositions();
            for (int i = 0; i < contacts.size(); i++)
                if (checked.get(i))
                    selected.add(contacts.get(i));
            // With nothing picked, the screen stays open and no result is set.
            if (selected.isEmpty()) {
                showToast(getString(R.string.msg_select_contact));
                return;
            }
            // The pick is stored before RESULT_OK is set, so a caller that receives that result
            // can read it through loadSelectedContacts.
            TransferStore.put(this, selected, TRANSFER_KEY, null, null);
            setResult(Activity.RESULT_OK);
            finish();
        });
    }

    /** The contacts picked last, or null. */
    @SuppressWarnings("unchecked")
    public static List<AppContact> loadSelectedContacts(Context context) {
        return (List<AppContact>) TransferStore.get(context, TRANSFER_KEY);
    }
}

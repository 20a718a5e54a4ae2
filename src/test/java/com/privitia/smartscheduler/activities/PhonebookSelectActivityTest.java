/*
 * Tests PhonebookSelectActivity against ContactsProviderStandIn, which is registered under
 * ContactsContract.AUTHORITY with the contacts permissions granted in setup. The picker loads and
 * filters contacts in background work, so checks wait with idleUntil. It alternates draining the
 * main looper with real sleeps until a condition holds. expect() builds on it by comparing the
 * display names in adapter.items to an exact ordered list. The tests cover filter, sort, group and
 * select-all, the handing back of chosen contacts, closing without permission, and a progress
 * dialog shown twice.
 */
package com.privitia.smartscheduler.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.helpers.ProgressDialogCompat;
import com.privitia.smartscheduler.models.PhonebookContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubdevice.ContactsProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class PhonebookSelectActivityTest {
    /**
     * Granted in setup and denied in the permission test; ExclusionListTest reuses this array.
     */
    public static final String[] CONTACTS_PERMISSION = {Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS};

    /** The five contacts of the stand-in provider (stubs/device/contacts.json), readable. */
    @Before
    public void fiveContactsInThePhonebook() {
        // Clears the OpenHelperManager helper that an earlier test left in its static.
        OpenHelperManager.setHelper(null);
        // From here on, every query to the contacts authority in this test goes to
        // ContactsProviderStandIn.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS_PERMISSION);
    }

    /** Runs the main thread (with the list's layout) until done, while the background work goes on. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds: each moves the looper clock 25 ms and sleeps 25 ms of real time, so
        // the wait gives up after about 5 s of each.
        for (int i = 0; i < 200; i++) {
            // idleFor advances the paused looper clock, so delayed posts such as the 500 ms filter
            // pause run after 20 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (done.getAsBoolean())
                return;
            // The real sleep lets background threads finish and post their results to the main
            // looper.
            Thread.sleep(25);
        }
        // Reached only when the condition never held in all 200 rounds.
        fail();
    }

    static List<String> names(List<PhonebookContact> contacts) {
        List<String> names = new ArrayList<>();
        for (PhonebookContact contact : contacts)
            names.add(contact.DisplayName);
        return names;
    }

    /** Waits out the filter's 500 ms pause, then expects these rows. */
    static void expect(PhonebookSelectActivity picker, String... names) throws InterruptedException {
        // Exact list equality, so an extra row, a missing row or a different order all keep the
        // wait going until it fails.
        idleUntil(() -> names(picker.adapter.items).equals(List.of(names)));
    }

    @Test
    public void filterSortGroupAndSelectAllChangeTheList() throws Exception {
        PhonebookSelectActivity picker = Robolectric.buildActivity(PhonebookSelectActivity.class).setup().get();
        // First load: all five contacts, in ascending name order.
        expect(picker, "Anna Berg", "Carl Dahl", "Eva Falk", "Gustav Holm", "Ida Jonsson");

        picker.binding.btnFilter.performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((CheckBox) filter.findViewById(R.id.chk_contain_phone)).setChecked(false);
        // With the phone box cleared, the list drops to four and Ida Jonsson is no longer shown.
        expect(picker, "Anna Berg", "Carl Dahl", "Eva Falk", "Gustav Holm");
        ((EditText) filter.findViewById(R.id.adv_txt_search)).setText("HOLM");
        // "HOLM" in capitals still matches Gustav Holm, so the search ignores case.
        expect(picker, "Gustav Holm");
        // The second filter button is visible while this filter is in effect.
        assertTrue(picker.binding.btnFilter2.isShown());
        filter.findViewById(R.id.btn_clear_filter).performClick();
        expect(picker, "Anna Berg", "Carl Dahl", "Eva Falk", "Gustav Holm", "Ida Jonsson");

        picker.binding.btnSort.performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        ((RadioGroup) sort.findViewById(R.id.rg_sort_by)).check(R.id.rb_sort_phone_number);
        ((RadioGroup) sort.findViewById(R.id.rg_sort_order)).check(R.id.rb_order_desc);
        // Expected order when sorting by phone number, descending.
        expect(picker, "Ida Jonsson", "Gustav Holm", "Carl Dahl", "Anna Berg", "Eva Falk");
        // The sort is reset so the group checks below see the default name order again.
        sort.findViewById(R.id.btn_reset_sort).performClick();

        picker.binding.spnGroup.setSelection(1); // Family
        // Only Anna Berg and Ida Jonsson belong to that group.
        expect(picker, "Anna Berg", "Ida Jonsson");
        picker.binding.spnGroup.setSelection(0); // all groups
        expect(picker, "Anna Berg", "Carl Dahl", "Eva Falk", "Gustav Holm", "Ida Jonsson");

        picker.binding.chkSelect.setChecked(true);
        // Select-all is awaited like the loads; it must mark every row as selected.
        idleUntil(() -> picker.adapter.items.stream().allMatch(contact -> contact.isSelected));
        // Selecting all leaves the row count unchanged at five.
        assertEquals(5, picker.adapter.items.size());
    }

    @Test
    public void theTwoSelectedContactsAreHandedBack() throws Exception {
        PhonebookSelectActivity picker = Robolectric.buildActivity(PhonebookSelectActivity.class).setup().get();
        // With nothing selected, pressing select shows this toast and the picker does not finish.
        picker.binding.btnSelect.performClick();
        assertEquals("Select at least one contact.", ShadowToast.getTextOfLatestToast());

        ListView list = picker.binding.lstContacts;
        // Row 1 (Carl Dahl) is selected by a row click; the next line selects row 3 (Gustav Holm)
        // through its checkbox, covering both ways of selecting.
        list.performItemClick(null, 1, 0);
        ((CheckBox) list.getAdapter().getView(3, null, list).findViewById(R.id.chk_contact)).performClick();
        picker.binding.btnSelect.performClick();
        // Finishing waits on background work, so the test polls for it.
        idleUntil(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Reads back the contacts the picker handed over, in the order the assertions below
        // expect.
        List<PhonebookContact> picked = PhonebookSelectActivity.loadTransferContacts(picker);
        assertEquals(List.of("Carl Dahl", "Gustav Holm"), names(picked));
        // Carl Dahl's second phone keeps its "Work" type label.
        assertEquals("Work", picked.get(0).Phones.get(1).TypeLabel);
    }

    @Test
    public void withoutTheContactsPermissionThePickerClosesAtOnce() {
        // Denied before the activity is built, so the permission check in onCreate sees the
        // refusal.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CONTACTS_PERMISSION);
        PhonebookSelectActivity picker = Robolectric.buildActivity(PhonebookSelectActivity.class).setup().get();
        assertTrue(picker.isFinishing());
        // The picker finishes before it ever creates its adapter.
        assertNull(picker.adapter);
    }

    /** The progress shown while all contacts load: shown again, one dismiss still closes it. */
    @Test
    public void aProgressShownTwiceClosesWithOneDismiss() {
        PhonebookSelectActivity picker = Robolectric.buildActivity(PhonebookSelectActivity.class).setup().get();
        // A separate ProgressDialogCompat on the picker, so the helper itself is tested apart from
        // the load.
        ProgressDialogCompat progress = new ProgressDialogCompat(picker);
        progress.show();
        Dialog first = ShadowDialog.getLatestDialog();
        // Shown a second time while the first dialog is up; after one dismiss, neither the first
        // dialog nor the latest one may still be showing.
        progress.show();
        progress.dismiss();
        assertFalse(first.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

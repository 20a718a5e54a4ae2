/*
 * Exercises exclusion lists on the main screen: the lists fragment under nav_exclusion_lists and
 * the ExclusionListDetailFragment editor that creates, fills, assigns, saves and deletes a list.
 * Each test starts from a fresh database and a built MainActivity. The helpers drain the main
 * looper before reading the current fragment or the latest dialog; ok() presses the positive
 * button and drains again, and save() triggers the toolbar save and then confirms its dialog.
 * Contacts come from a manual-entry dialog, AppContactSelectActivity and PhonebookSelectActivity.
 * Each picker's result is fed back to main with receiveResult and the intent main started.
 */
package com.privitia.smartscheduler.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.activities.AppContactSelectActivity;
import com.privitia.smartscheduler.activities.MainActivity;
import com.privitia.smartscheduler.activities.PhonebookSelectActivity;
import com.privitia.smartscheduler.activities.PhonebookSelectActivityTest;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.managers.CoreServiceManager;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.db.EventModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import helpers.DatabaseOps;
import stubdevice.ContactsProviderStandIn;
import t.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ExclusionListTest {
    MainActivity main;
    DatabaseHelper db;

    /** The main screen of a later run (the README's start) on a fresh database. */
    @Before
    public void mainScreen() {
        AppPreferences.PreferencesHolder.INSTANCE.setOnboardingDone(true);
        // Clears the OpenHelperManager static, so this test's activity opens its own helper.
        OpenHelperManager.setHelper(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test's writes go through the activity's helper, so they reach the same database the
        // screens read.
        db = main.getHelper();
    }

    ExclusionListFragment openLists() {
        ((BottomNavigationView) main.findViewById(R.id.mainNavigation)).setSelectedItemId(R.id.nav_exclusion_lists);
        // Throws ClassCastException if the tab switch did not put the lists fragment in the
        // container.
        return (ExclusionListFragment) shown();
    }

    Object shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // Throws ClassCastException if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the lists screen's first user list. */
    static View firstList(ExclusionListFragment lists) {
        ListView view = lists.binding.lstExclusionLists;
        // Builds the row for adapter position 0 straight from the adapter; clicks on that view
        // reach the row's own listener.
        return view.getAdapter().getView(0, null, view);
    }

    static List<String> names(ExclusionListDetailFragment editor) {
        List<String> names = new ArrayList<>();
        // Reads each contact's FriendlyName in adapter order, which is the order the editor shows
        // them in.
        for (int i = 0; i < editor.contactAdapter.getCount(); i++)
            names.add(editor.contactAdapter.getItem(i).AppContact.FriendlyName);
        return names;
    }

    void save() {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        // Accepts the confirmation dialog that the toolbar save opens.
        ok(dialog());
    }

    /** Picks "From app contacts" (2) or "From phonebook" (3) in the editor's add menu and returns the picker's intent. */
    Intent addFrom(ExclusionListDetailFragment editor, int item) {
        // Opens the add popup; its item ids are 1 for manual entry, 2 for app contacts and 3 for
        // the phonebook.
        editor.binding.btnAddContact.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        // The intent main started for the picker; tests build the picker from it and later pass it
        // to receiveResult.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    @Test
    public void aListFilledFromTheThreeSourcesKeepsTwoAfterRemovingOneAndSaving() throws Exception {
        // Phonebook reads in this test go to ContactsProviderStandIn, with the permissions it
        // needs.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        // Dora is stored as an app contact before the editor opens, so the app-contact picker
        // lists her.
        DatabaseOps.createAppContact(db.getDaoAppContact(), "+15550200", "", "Dora");
        ExclusionListFragment lists = openLists();
        assertEquals("Exclusion lists", main.getSupportActionBar().getTitle());
        // On a fresh database the global count is zero.
        assertEquals("0 contacts", lists.binding.lblGlobalCount.getText().toString());

        lists.binding.fabAddExclusionList.performClick();
        AlertDialog create = dialog();
        ((EditText) create.findViewById(R.id.txt_input)).setText("Clients");
        // Accepting the name dialog opens the editor already carrying that name.
        ok(create);
        ExclusionListDetailFragment editor = (ExclusionListDetailFragment) shown();
        assertEquals("Clients", editor.binding.txtListName.getText().toString());

        editor.binding.btnAddContact.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1, 0);
        AlertDialog manual = dialog();
        ((EditText) manual.findViewById(R.id.txt_name)).setText("Bob");
        ((EditText) manual.findViewById(R.id.txtPhone)).setText("+1 555 0100");
        // The hand-entered contact is also stored as an app contact, which is why the picker lists
        // Bob before Dora.
        ok(manual);

        Intent appContacts = addFrom(editor, 2);
        AppContactSelectActivity appPicker = Robolectric.buildActivity(AppContactSelectActivity.class, appContacts).setup().get();
        ((ListView) appPicker.findViewById(R.id.lst_app_contacts)).setItemChecked(1, true); // Bob (added by hand), Dora
        appPicker.findViewById(R.id.btn_select).performClick();
        assertTrue(appPicker.isFinishing());
        // Data is null; only the result code of the finished picker is passed back to main.
        shadowOf(main).receiveResult(appContacts, shadowOf(appPicker).getResultCode(), null);

        Intent phonebook = addFrom(editor, 3);
        PhonebookSelectActivity phonebookPicker = Robolectric.buildActivity(PhonebookSelectActivity.class, phonebook).setup().get();
        phonebookPicker.binding.lstContacts.performItemClick(null, 0, 0); // Anna Berg
        phonebookPicker.binding.btnSelect.performClick();
        // The phonebook picker finishes after background work, so it is awaited with the poll loop
        // from PhonebookSelectActivityTest.
        PhonebookSelectActivityTest.idleUntil(phonebookPicker::isFinishing);
        shadowOf(main).receiveResult(phonebook, shadowOf(phonebookPicker).getResultCode(), null);
        // Newest first: the phonebook's Anna Berg, then Dora, then Bob; a phonebook entry carries
        // its number type after " - ".
        assertEquals(List.of("Anna Berg - Mobile", "Dora", "Bob"), names(editor));
        save();
        View row = firstList((ExclusionListFragment) shown());
        // The saved list shows its three contacts in the row count.
        assertEquals("3 contacts", ((TextView) row.findViewById(R.id.lbl_item_count)).getText().toString());

        row.performClick();
        editor = (ExclusionListDetailFragment) shown();
        ListView rows = editor.binding.lstContacts;
        // After reopening, row 1 is Dora, a contact already stored in the list rather than one
        // just added.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.btn_remove).performClick(); // a stored contact (Dora)
        save();
        firstList((ExclusionListFragment) shown()).performClick();
        editor = (ExclusionListDetailFragment) shown();
        // After the removal and a second save, the stored list holds Bob and then Anna Berg.
        assertEquals(List.of("Bob", "Anna Berg - Mobile"), names(editor));
        // Anna Berg's e-mail was taken over from her phonebook entry.
        assertEquals("anna@example.com", editor.contactAdapter.getItem(1).AppContact.Email);
    }

    /** Carl Dahl's two numbers share one e-mail; Eva Falk's phonebook entry has an e-mail row without address first. */
    @Test
    public void theWholePhonebookImportsEveryNumber() throws Exception {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PhonebookSelectActivityTest.CONTACTS_PERMISSION);
        // Created directly in the database, so the first row of the lists screen opens this list.
        DatabaseOps.createExclusionList(db, "All");
        firstList(openLists()).performClick();
        ExclusionListDetailFragment editor = (ExclusionListDetailFragment) shown();
        Intent phonebook = addFrom(editor, 3);
        PhonebookSelectActivity picker = Robolectric.buildActivity(PhonebookSelectActivity.class, phonebook).setup().get();
        // Waits until all five contacts have loaded, so select-all covers each of them.
        PhonebookSelectActivityTest.idleUntil(() -> picker.adapter.items.size() == 5);
        picker.binding.chkSelect.setChecked(true);
        PhonebookSelectActivityTest.idleUntil(() -> picker.adapter.items.stream().allMatch(contact -> contact.isSelected));
        picker.binding.btnSelect.performClick();
        PhonebookSelectActivityTest.idleUntil(picker::isFinishing);
        shadowOf(main).receiveResult(phonebook, shadowOf(picker).getResultCode(), null);
        // Six rows for five contacts, one per number: Carl Dahl's two numbers give a Work row and
        // a Mobile row, and Eva Falk's row carries no type label.
        assertEquals(List.of("Ida Jonsson - Mobile", "Gustav Holm - Home", "Eva Falk", "Carl Dahl - Work",
                "Carl Dahl - Mobile", "Anna Berg - Mobile"), names(editor));
    }

    @Test
    public void aListAssignedToATaskShowsItsAssignmentCountAndCanBeDeleted() throws Exception {
        EventModel task = CoreServiceManager.createEmptyEvent(db, ETaskType.sms);
        task.Title = "Newsletter";
        // Saved beforehand so the task is offered in the assign dialog.
        CoreServiceManager.saveEvent(db, task);
        DatabaseOps.createExclusionList(db, "Night");
        firstList(openLists()).performClick();
        ExclusionListDetailFragment editor = (ExclusionListDetailFragment) shown();

        editor.binding.btnAssign.performClick();
        AlertDialog assign = dialog();
        // Picks the first entry, the only stored task, before confirming.
        assign.getListView().performItemClick(null, 0, 0);
        ok(assign);
        assertEquals("Newsletter", ((TextView) editor.binding.lstAssignments.getAdapter()
                .getView(0, null, editor.binding.lstAssignments).findViewById(R.id.lbl_target_name)).getText().toString());
        save();
        View row = firstList((ExclusionListFragment) shown());
        // The lists screen counts assignments per list.
        assertEquals("Used by 1", ((TextView) row.findViewById(R.id.lbl_assignment_count)).getText().toString());

        row.performClick();
        // Called only to drain the looper, so the editor is up before the toolbar action runs.
        shown();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_delete, 0);
        ok(dialog());
        assertTrue(((ExclusionListFragment) shown()).binding.lblNoLists.isShown());
        // Deleting the list also removes its assignment rows.
        assertEquals(0, db.getDaoExclusionListAssignment().countOf());
    }

    @Test
    public void anEmptyNameIsRefusedWhenCreatingAndWhenSaving() {
        ExclusionListFragment lists = openLists();
        lists.binding.fabAddExclusionList.performClick();
        AlertDialog create = dialog();
        // OK with an empty name shows the toast, keeps the dialog open and stores nothing.
        ok(create);
        assertEquals("Please enter a list name.", ShadowToast.getTextOfLatestToast());
        assertTrue(create.isShowing());
        assertEquals(0, DatabaseOps.getUserExclusionLists(db).size());

        ((EditText) create.findViewById(R.id.txt_input)).setText("Night");
        ok(create);
        ExclusionListDetailFragment editor = (ExclusionListDetailFragment) shown();
        // A lone space counts as an empty name, so the save check ignores surrounding blanks.
        editor.binding.txtListName.setText(" ");
        // Clears earlier toasts, so the assertion below sees only the one from this save.
        ShadowToast.reset();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter a list name.", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the editor on screen.
        assertEquals(editor, shown());
    }

    @Test
    public void leavingWithUnsavedChangesAsksFirstAndThenDropsThem() throws Exception {
        DatabaseOps.createExclusionList(db, "Night");
        firstList(openLists()).performClick();
        ExclusionListDetailFragment editor = (ExclusionListDetailFragment) shown();
        // Changes the name without saving, so leaving counts as leaving with unsaved changes.
        editor.binding.txtListName.setText("Day");

        // Back with unsaved changes opens a question instead of leaving at once.
        main.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog ask = dialog();
        // The editor stays while the question is open.
        assertEquals(editor, shown());
        ok(ask);
        assertTrue(shown() instanceof ExclusionListFragment);
        // The stored name is still "Night", so confirming dropped the change.
        assertEquals("Night", DatabaseOps.getUserExclusionLists(db).get(0).ListName);

        firstList((ExclusionListFragment) shown()).performClick();
        shown();
        // With no changes this time, back leaves at once without asking.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(shown() instanceof ExclusionListFragment);
    }
}

/*
 * Edits one exclusion list: its name, the contacts it holds and the tasks and flows it is assigned
 * to, keeping every edit in memory until Save. onViewCreated loads the list and its saved
 * assignments, then setupViews builds two tabs, a paged contact list and the assignment list.
 * Contact edits go into addedItems, removedItems and the allRemoved flag, which refreshContacts,
 * countItems and isInDatabase all read to merge pending edits with database rows. saveChanges
 * writes the name, removals, additions and the assignment delta in that order, while
 * hasUnsavedChanges and handleBack guard against leaving the screen with unsaved edits.
 */
package com.privitia.smartscheduler.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.ContactRepository;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.activities.AppContactSelectActivity;
import com.privitia.smartscheduler.activities.BaseActivity;
import com.privitia.smartscheduler.activities.PhonebookSelectActivity;
import com.privitia.smartscheduler.databinding.FragmentExclusionListDetailBinding;
import com.privitia.smartscheduler.models.db.AppContact;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.ExclusionList;
import com.privitia.smartscheduler.models.db.ExclusionListAssignment;
import com.privitia.smartscheduler.models.db.ExclusionListItem;
import com.privitia.smartscheduler.models.db.TaskFlow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import adapters.AssignmentAdapter;
import adapters.ContactAdapter;
import adapters.ContactScrollListener;

import helpers.DatabaseOps;
import com.privitia.smartscheduler.managers.DialogManager;
import helpers.ToolbarHelper;

/** Exclusion list detail view (only two tabs: content and contacts). */
public class ExclusionListDetailFragment extends BaseFragment {

    /**
     * Rows fetched from the database per page; refreshContacts loads the first page and each
     * onLoadMore call fetches the next PAGE_SIZE rows starting at loadOffset.
     */
    public static final int PAGE_SIZE = 100;

    /**
     * Set in createView and nulled in onDestroyView, so methods that can run after the view is
     * gone check it for null first.
     */
    public FragmentExclusionListDetailBinding binding;
    /**
     * Read from the "exclusionListId" argument and stays 0 when no arguments are passed;
     * onViewCreated pops the screen if no list is found for it.
     */
    public int exclusionListId;
    public ExclusionList exclusionList;
    public ContactAdapter contactAdapter;

    // Chỉ lưu thay đổi trong memory cho tới khi user bấm Save
    public final ArrayList<ExclusionListItem> addedItems = new ArrayList<>();
    /**
     * Persisted items queued for deletion, keyed by database Id so queuing the same row twice
     * keeps one entry; refreshContacts, onLoadMore and isInDatabase skip these rows.
     */
    public final LinkedHashMap<Integer, ExclusionListItem> removedItems = new LinkedHashMap<>();
    /**
     * Counts database rows consumed by paging, including rows hidden because they are queued for
     * removal, so the next query offset stays aligned with the stored rows.
     */
    public int loadOffset = 0;
    /**
     * Set by Remove All; while true every persisted row is treated as gone: no database page is
     * loaded, countItems ignores stored rows, and saveChanges clears the list before writing
     * additions.
     */
    public boolean allRemoved = false;

    // Chỉ cho một event/flow assign một lần; ở đây giữ ở memory cho tới khi Save.
    public final ArrayList<ExclusionListAssignment> assignments = new ArrayList<>();
    /**
     * Snapshot of assignments as loaded; saveChanges deletes any of these whose Id no longer
     * appears in assignments.
     */
    public final ArrayList<ExclusionListAssignment> originalAssignments = new ArrayList<>();
    /**
     * Ids of the loaded assignments; hasUnsavedChanges compares its size with the number of
     * persisted entries still in assignments.
     */
    public final HashSet<Integer> originalAssignmentIds = new HashSet<>();
    public AssignmentAdapter assignmentAdapter;

    // Guard unsaved changes when user leaves screen.
    public String originalListName = "";
    /**
     * Set after a successful save or delete so handleBack closes without asking about unsaved
     * changes.
     */
    public boolean saved = false;

    /**
     * Trimmed search text, where empty means no filter; refreshContacts captures it so the paging
     * listener keeps querying with the text its page was built for.
     */
    public String searchQuery = "";
    public OnBackPressedCallback backCallback;

    public ActivityResultLauncher<Intent> appContactLauncher;
    public ActivityResultLauncher<Intent> phonebookLauncher;

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // Passing false leaves attaching the root view to the fragment framework.
        binding = FragmentExclusionListDetailBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public int getLayoutResId() {
        // createView handles inflation because this screen needs ViewBinding.
        return R.layout.fragment_exclusion_list_detail;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
    }

    /**
     * Loads the list, resets all pending edits and the assignment snapshot, then builds the UI;
     * any exception is logged and the screen stays as far as setup got.
     */
    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        try {
            // setupToolbar runs before setupBackHandler, so backCallback is still null here and
            // setupToolbar returns after init; onResume calls it again once the callback exists.
            setupToolbar();
            var args = getArguments();
            if (args != null)
                exclusionListId = args.getInt("exclusionListId", 0);
            // Detail is invalid without list.
            var db = activity.getHelper();
            exclusionList = DatabaseOps.getExclusionList(db, exclusionListId);
            // A missing list, for example Id 0 when no argument was given, closes the screen
            // before any view is bound.
            if (exclusionList == null) {
                activity.screenNavigator.navigateBack();
                return;
            }
            // Null names become "" so hasUnsavedChanges can compare trimmed strings without null
            // checks.
            originalListName = exclusionList.ListName == null ? "" : exclusionList.ListName;
            // Pending state is reset here because these fields live on the fragment instance and
            // would otherwise carry over if the view is created again.
            addedItems.clear();
            removedItems.clear();
            allRemoved = false;
            loadOffset = 0;
            var savedAssignments = DatabaseOps.getAssignments(db, exclusionList);
            assignments.clear();
            originalAssignments.clear();
            originalAssignmentIds.clear();
            if (savedAssignments != null) {
                // assignments and originalAssignments hold the same objects, so an untouched
                // assignment keeps its Id in both lists and is neither deleted nor re-added on
                // save.
                for (var assignment : savedAssignments) {
                    assignments.add(assignment);
                    originalAssignments.add(assignment);
                    if (assignment.Id != null) originalAssignmentIds.add(assignment.Id);
                }
            }
            setupViews();
            setupBackHandler();
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    /**
     * Binds the views according to the list type.
     */
    public void setupViews() {
        // Tabs are built first so the right panel is visible before the contact list is filled.
        setupTabs();

        // The global system list has no editable name or assignments.
        if (exclusionList.isGlobalSystem()) {
            binding.cardListName.setVisibility(View.GONE);
            binding.pnlAssignments.setVisibility(View.GONE);
            binding.cardGlobalInfo.setVisibility(View.VISIBLE);
        } else {
            binding.txtListName.setText(exclusionList.ListName);
        }

        // Contact list is loaded page by page.
        refreshContacts();
        binding.btnAddContact.setOnClickListener(this::showAddMenu);
        binding.btnRemoveAllContacts.setOnClickListener(v -> confirmRemoveAll());
        androidx.appcompat.widget.TooltipCompat.setTooltipText(binding.btnRemoveAllContacts, getString(R.string.exclusion_list_remove_all_contacts));
        setupSearch();
        // The assignment list and its button are wired only for ordinary lists; for the global
        // list the panel is hidden and refreshAssignments is never called.
        if (!exclusionList.isGlobalSystem()) {
            refreshAssignments();
            binding.btnAssign.setOnClickListener(v -> showAssignDialog());
        }
    }

    public void setupTabs() {
        try {
            var tabLayout = binding.exclusionDetailTabLayout;
            // Clearing first keeps a second call from adding a duplicate pair of tabs.
            tabLayout.removeAllTabs();
            int[] icons = new int[]{R.drawable.ic_tab_content, R.drawable.ic_tab_participant};
            int[] labels = new int[]{R.string.tab_exclusion_content, R.string.tab_exclusion_contacts};
            // icons and labels are parallel arrays indexed by tab position: 0 is content, 1 is
            // contacts.
            for (int i = 0; i < 2; i++) {
                var newTab = tabLayout.newTab();
                newTab.setIcon(icons[i]);
                newTab.setText(labels[i]);
                tabLayout.addTab(newTab);
            }
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    selectTab(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            // Global list opens on the contacts tab, others on the content tab.
            int selectIndex = exclusionList.isGlobalSystem() ? 1 : 0;
            // TabLayout selects the first tab added, before this listener was attached, so
            // selectTab is called directly to set panel visibility; for index 1 the select() call
            // below also fires the listener, which repeats the same visibility change.
            selectTab(selectIndex);
            var selectedTab = tabLayout.getTabAt(selectIndex);
            if (selectedTab != null && !selectedTab.isSelected())
                selectedTab.select();
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    /**
     * Index 0 shows the settings panel and 1 the contacts panel; any other index hides both.
     */
    public void selectTab(int index) {
        try {
            if (binding == null)
                return;
            // Show only the selected tab's content.
            binding.tabSettings.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
            binding.tabContacts.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    /**
     * Adds an item to the pending additions unless its contact is already in the list.
     *
     * Changes remain in memory until user presses Save.
     */
    public boolean addItem(ExclusionListItem item) {
        // Returns true when the item was queued, even if the search filter keeps it off screen;
        // returns false for a contact without an Id, a duplicate, or an error.
        try {
            var appContact = item.AppContact;
            if (appContact == null || appContact.Id == null) return false;
            var targetContactId = appContact.Id;
            // Avoid duplicates against pending memory changes.
            for (var addedItem : addedItems) {
                // Compares contact Ids, so two pending items for the same contact count as
                // duplicates even when they are different item objects.
                if (targetContactId.equals(addedItem.AppContact == null ? null : addedItem.AppContact.Id))
                    return false;
            }
            // Hide duplicates that were already persisted in database.
            if (isInDatabase(targetContactId)) return false;
            addedItems.add(item);
            // Show new item immediately if it currently matches search.
            if (contactAdapter == null || !matchesSearch(item, searchQuery)) return true;
            // New items go to the top of the visible list; after the next refreshContacts they
            // appear in the order they were added, still ahead of database rows.
            contactAdapter.insert(item, 0);
            updateEmptyState(false);
            return true;
        } catch (Exception ex) {
            AppUtils.logException(ex);
            return false;
        }
    }

    /**
     * Case-insensitive match of the query against the contact's phone, raw phone, email and name.
     */
    public boolean matchesSearch(ExclusionListItem item, String query) {
        // An empty or null query matches everything, which is how the unfiltered list is built.
        if (TextUtils.isEmpty(query))
            return true;
        var appContact = item.AppContact;
        if (appContact == null)
            return false;
        // Substring match on lowercased text, so a query "55" matches any phone, raw phone, email
        // or name containing "55".
        String needle = query.toLowerCase();
        return (appContact.PhoneNumber != null && appContact.PhoneNumber.toLowerCase().contains(needle))
                || (appContact.RawPhoneNumber != null && appContact.RawPhoneNumber.toLowerCase().contains(needle))
                || (appContact.Email != null && appContact.Email.toLowerCase().contains(needle))
                || (appContact.FriendlyName != null && appContact.FriendlyName.toLowerCase().contains(needle));
    }

    /**
     * Returns pending additions plus stored rows minus queued removals, e.g. 3 added, 10 stored
     * and 2 removed gives 3 + 10 - 2 = 11; after Remove All only the 3 additions count. Negative
     * totals are clamped to 0 and errors give 0.
     */
    public int countItems() {
        try {
            int count = addedItems.size();
            if (!allRemoved) { // Persisted rows still count when Remove All wasn't used.
                var db = activity.getHelper();
                count += DatabaseOps.countExclusionItems(db, exclusionList) - removedItems.size();
            }
            return Math.max(count, 0);
        } catch (Exception ex) {
            AppUtils.logException(ex);
            return 0;
        }
    }

    /**
     * Removal is memory-only until Save.
     */
    public void removeItem(ExclusionListItem item) {
        try {
            // An item without an Id is a pending addition, so it is simply dropped from
            // addedItems; an item with an Id is queued for deletion on Save.
            if (item.Id == null) addedItems.remove(item);
            else removedItems.put(item.Id, item);
            if (contactAdapter == null) return;

            contactAdapter.remove(item);
            // The empty label follows what is shown, so removing the last visible row under a
            // search filter shows it even if other rows exist.
            updateEmptyState(contactAdapter.getCount() == 0);
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    /**
     * Tells addItem whether the contact already has a stored row in this list that is not queued
     * for removal; after Remove All nothing stored counts, so contacts can be re-added. Null ids
     * and query errors return false.
     */
    public boolean isInDatabase(UUID contactId) {
        if (contactId == null) return false;

        try {
            if (allRemoved)
                return false;
            var db = activity.getHelper();
            var builder = db.getDaoExclusionListItem().queryBuilder();
            // Queries the database on every call, matching both the list Id and the contact Id.
            var items = builder.where().eq("exclusionListId", exclusionList.Id).and().eq("appContactId", contactId).query();
            for (var item : items) { // Ignore rows pending removal because DB removal is deferred.
                if (item.Id != null && !removedItems.containsKey(item.Id))
                    return true;
            }
            return false;
        } catch (Exception ex) {
            AppUtils.logException(ex);
            return false;
        }
    }

    public void updateEmptyState(boolean isEmpty) {
        if (binding == null)
            return;

        // Label and list are toggled in opposite directions so exactly one of them is visible.
        binding.lblNoContacts.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        binding.lstContacts.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    public void confirmRemoveAll() {
        try {
            if (exclusionList == null)
                return;
            // Count includes both persisted rows and pending additions.
            int count = countItems();
            // With nothing to remove, a message is shown instead of a confirmation.
            if (count <= 0) {
                showToast(getString(R.string.exclusion_list_no_items));
                return;
            }
            DialogManager.showConfirm(activity, getString(R.string.exclusion_list_remove_all_title),
                    getString(R.string.exclusion_list_remove_all_confirm, count),
                    () -> {
                        try {
                            // Mark bulk removal and let saveChanges perform DB deletion.
                            allRemoved = true;
                            // Queued removals are moot once every stored row will be cleared, and
                            // pending additions are discarded so the list really ends up empty.
                            addedItems.clear();
                            removedItems.clear();
                            // Rebuilding shows an empty list because allRemoved skips the database
                            // page and addedItems is now empty.
                            refreshContacts();
                        } catch (Exception ex) {
                            AppUtils.logException(ex);
                        }
                    });
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    /**
     * Returns an existing contact matching the trimmed phone (the email when there is no phone), or
     * creates one; contact rows are written at once, while list membership still waits for Save.
     * Returns null when both phone and email are blank or on error.
     */
    public AppContact findOrCreateContact(String phone, String email, String name) {
        try {
            var db = activity.getHelper();
            String normalizedPhone = phone == null ? "" : phone.trim();
            String normalizedEmail = email == null ? "" : email.trim();
            String normalizedName = name == null ? "" : name.trim();
            if (TextUtils.isEmpty(normalizedPhone) && TextUtils.isEmpty(normalizedEmail))
                return null;

            var contact = DatabaseOps.findAppContact(db, normalizedPhone, normalizedEmail);
            if (contact != null) return contact;
            // The name only matters for new contacts; a found contact keeps its stored name.
            return DatabaseOps.createAppContact(db.getDaoAppContact(), normalizedPhone, normalizedEmail, normalizedName);
        } catch (Exception ex) {
            AppUtils.logException(ex);
            return null;
        }
    }

    /**
     * Lets the user add a contact manually, from app contacts or from the phonebook.
     */
    public void showAddMenu(View anchor) {
        // Menu item ids 1, 2 and 3 are matched by the switch in the click listener below.
        var popup = new PopupMenu(activity, anchor);
        popup.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.exclusion_list_add_manual).setIcon(R.drawable.ic_edit);
        popup.getMenu().add(Menu.NONE, 2, Menu.NONE, R.string.exclusion_list_add_from_app_contact).setIcon(R.drawable.ic_app_contacts);
        popup.getMenu().add(Menu.NONE, 3, Menu.NONE, R.string.exclusion_list_add_from_phonebook).setIcon(R.drawable.ic_person_book);
        ToolbarHelper.forceShowIcons(popup);
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 1:
                    showAddContactDialog();
                    return true;
                case 2:
                    // The app contact picker is opened in phone mode; its selection is read back
                    // in onAppContactResult.
                    var intent = new Intent(activity, AppContactSelectActivity.class);
                    intent.putExtra("isForEmail", false);
                    appContactLauncher.launch(intent);
                    return true;
                case 3:
                    // Without contacts permission nothing is launched, but the click is still
                    // reported as handled.
                    if (activity.checkPermissionContact()) {
                        try {
                            phonebookLauncher.launch(new Intent(activity, PhonebookSelectActivity.class));
                        } catch (Exception ex) {
                            AppUtils.logException(ex);
                        }
                    }
                    return true;
                default:
                    return false;
            }
        });
        popup.show();
    }

    /**
     * Dialog for entering a contact by hand; a phone number or an email is required.
     */
    public void showAddContactDialog() {
        // Validation failures return before dialog.dismiss is called; after validation the dialog
        // is dismissed whether or not addItem rejected the contact as a duplicate.
        DialogManager.CreateCustomDialog(activity, R.string.exclusion_list_add_contact, R.layout.dlg_exclusion_add_contact, android.R.string.ok, dialog -> {
            try {
                EditText txtName = dialog.findViewById(R.id.txt_name);
                EditText txtPhone = dialog.findViewById(R.id.txtPhone);
                EditText txtEmail = dialog.findViewById(R.id.txtEmail);
                String name = txtName.getText().toString().trim();
                String phone = txtPhone.getText().toString().trim();
                String email = txtEmail.getText().toString().trim();
                if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
                    showToast(getString(R.string.msg_invalid_input));
                    return;
                }
                // Email format is not checked; only a non-empty phone must pass
                // ContactRepository.isValidPhone.
                if (!TextUtils.isEmpty(phone) &&
                        !ContactRepository.isValidPhone(phone)) {
                    showToast(getString(R.string.msg_invalid_phone_number));
                    return;
                }
                // Manual entry becomes an ExclusionListItem only after passing validation.
                var appContact = findOrCreateContact(phone, email, name);
                if (appContact == null) {
                    showToast(getString(R.string.msg_invalid_input));
                    return;
                }
                var item = new ExclusionListItem(exclusionList, appContact);
                if (!addItem(item)) // Duplicates are checked against pending and saved items.
                    showToast(getString(R.string.exclusion_list_contact_exists));
                dialog.dismiss();
            } catch (Exception ex) {
                AppUtils.logException(ex);
            }
        }, 0, null, 0, null, true, false, null).show();
    }

    /**
     * Adds the contacts picked from the app contact list.
     */
    public void onAppContactResult(int resultCode, Intent data) {
        try {
            // Only a RESULT_OK result is processed, and the selection is read through
            // AppContactSelectActivity rather than from the Intent.
            if (resultCode != Activity.RESULT_OK || exclusionList == null)
                return;
            var selected = AppContactSelectActivity.loadSelectedContacts(activity);
            if (selected == null || selected.isEmpty())
                return;
            for (var appContact : selected)
                addItem(new ExclusionListItem(exclusionList, appContact)); // Duplicate protection happens in addItem.
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    /**
     * Phonebook import adds one contact per phone number, or one by email when the contact has no phones.
     */
    public void onPhonebookResult(int resultCode, Intent data) {
        try {
            // Any result other than RESULT_CANCELED is processed, and contacts are read through
            // PhonebookSelectActivity rather than from the Intent.
            if (resultCode != Activity.RESULT_CANCELED && exclusionList != null) {
                var contacts = PhonebookSelectActivity.loadTransferContacts(activity);
                for (var contact : contacts) {
                    String name = contact.DisplayName != null ? contact.DisplayName : "";
                    // Only the first email is used, lowercased and trimmed; it is attached to
                    // every phone-based contact made from this entry.
                    String lookupEmail = contact.Emails == null || contact.Emails.isEmpty() ? "" : contact.Emails.get(0).toLowerCase().trim();
                    // An entry with neither phones nor an email is skipped.
                    if (contact.Phones == null || contact.Phones.isEmpty()) {
                        if (TextUtils.isEmpty(lookupEmail)) continue;
                        var appContact = findOrCreateContact("", lookupEmail, name);
                        if (appContact != null) addItem(new ExclusionListItem(exclusionList, appContact));
                        continue;
                    }
                    for (var phone : contact.Phones) {
                        var lookupPhone = phone.Number == null ? "" : phone.Number.trim();
                        // Each phone gets its own contact named from the display name and phone
                        // type, e.g. display name "N" with phones typed "Mobile" and "Work" yields
                        // "N - Mobile" and "N - Work"; a null type label still leaves the " - "
                        // suffix.
                        var appContact = findOrCreateContact(lookupPhone, lookupEmail, name + " - " + (phone.TypeLabel == null ? "" : phone.TypeLabel));
                        if (appContact != null)
                            addItem(new ExclusionListItem(exclusionList, appContact));
                    }
                }
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    /**
     * Assignment UI edits an in-memory list; Save writes only the delta.
     */
    public void refreshAssignments() {
        if (binding == null || exclusionList == null) return;
        // The adapter gets a copy, so its list never aliases the live assignments list; every
        // change rebuilds the adapter from the current list.
        assignmentAdapter = new AssignmentAdapter(activity, new ArrayList<>(assignments), assignment -> {
            // Removal is delayed until Save too.
            assignments.remove(assignment);
            refreshAssignments();
        });
        binding.lstAssignments.setAdapter(assignmentAdapter);
    }

    /**
     * Returns the first assignment whose event or flow has the same Id as target, or null; targets
     * of other types never match.
     */
    public ExclusionListAssignment findAssignment(List<ExclusionListAssignment> source, Object target) {
        for (var assignment : source) {
            if (target instanceof EventModel && assignment.Event != null && ((EventModel) target).Id == assignment.Event.Id)
                return assignment;
            if (target instanceof TaskFlow && assignment.Flow != null && ((TaskFlow) target).Id == assignment.Flow.Id)
                return assignment;
        }
        return null;
    }

    /**
     * Assignment picker lists tasks and flows, skipping flow-managed tasks. Keeps checked state so opening dialog does not discard existing associations.
     */
    public void showAssignDialog() {
        var db = activity.getHelper();
        List<EventModel> events = DatabaseOps.getAllEvents(db);
        List<TaskFlow> flows = DatabaseOps.getTaskFlows(db);
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Object> options = new ArrayList<>();
        // options and labels are filled in step so index i in the dialog maps back to
        // options.get(i).
        for (var evt : events) {
            // Tasks managed by a flow are assigned through their flow.
            if (evt.isFlowManagedTask())
                continue;

            // Untitled items fall back to a type and Id label, e.g. "Task #12".
            String title = evt.Title == null || evt.Title.isEmpty() ? "Task #" + evt.Id : evt.Title;
            labels.add("[Task] " + title);
            options.add(evt);
        }
        for (var flow : flows) {
            String title = flow.Title == null || flow.Title.isEmpty() ? "Flow #" + flow.Id : flow.Title;
            labels.add("[Flow] " + title);
            options.add(flow);
        }
        if (labels.isEmpty()) {
            showToast(getString(R.string.exclusion_list_no_tasks));
            return;
        }
        // Preselect current memory assignments so dialog edits instead of replacing blindly.
        boolean[] checked = new boolean[labels.size()];
        for (int i = 0; i < options.size(); i++) {
            var target = options.get(i);
            for (var assignment : assignments) {
                if (target instanceof EventModel && assignment.Event != null && ((EventModel) target).Id == assignment.Event.Id)
                    checked[i] = true;
                if (target instanceof TaskFlow && assignment.Flow != null && ((TaskFlow) target).Id == assignment.Flow.Id)
                    checked[i] = true;
            }
        }
        // The checked array is shared with the multi-choice listener, which flips entries as the
        // user taps, and is read again by the OK handler; Cancel leaves assignments untouched.
        new AlertDialog.Builder(activity).setTitle(R.string.exclusion_list_assign_title)
                .setMultiChoiceItems(labels.toArray(new String[0]), checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    try {
                        var newAssignments = new ArrayList<ExclusionListAssignment>();
                        for (int i = 0; i < options.size(); i++) {
                            if (!checked[i]) continue;

                            var target = options.get(i);
                            // Reusing the existing object keeps its Id, so saveChanges leaves that
                            // stored row alone instead of deleting and re-adding it.
                            var existing = findAssignment(assignments, target);
                            if (existing != null)
                                newAssignments.add(existing);
                            else if (target instanceof EventModel)
                                newAssignments.add(new ExclusionListAssignment(exclusionList, (EventModel) target));
                            else if (target instanceof TaskFlow)
                                newAssignments.add(new ExclusionListAssignment(exclusionList, (TaskFlow) target));
                        }
                        // Replacing the whole list drops unchecked entries; saveChanges later
                        // deletes the stored ones by comparing against originalAssignments.
                        assignments.clear();
                        assignments.addAll(newAssignments);
                        refreshAssignments();
                    } catch (Exception ex) {
                        AppUtils.logException(ex);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The delete item is hidden for the global list and when no list is loaded; both handlers
     * return true so the click is consumed.
     */
    public void setupMenu(Menu menu) {
        try {
            var itemSave = menu.findItem(R.id.menu_save);
            var itemDel = menu.findItem(R.id.menu_delete);
            if (itemSave != null)
                itemSave.setOnMenuItemClickListener(item -> {
                    onSaveClicked();
                    return true;
                });
            if (itemDel != null) {
                itemDel.setVisible(exclusionList != null && !exclusionList.isGlobalSystem());
                itemDel.setOnMenuItemClickListener(item -> {
                    confirmDelete();
                    return true;
                });
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    /**
     * Click handlers must be safe so one bad click cannot crash menu input.
     */
    public void onSaveClicked() {
        try {
            if (exclusionList == null) return;
            if (!exclusionList.isGlobalSystem()) {
                // Global lists skip the name check because their name card is hidden.
                String name = binding.txtListName.getText() == null ? "" : binding.txtListName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast(getString(R.string.exclusion_list_name_required));
                    return;
                }
            }
            // Skip the confirmation when nothing will change.
            if (!hasUnsavedChanges()) {
                closeScreen();
                return;
            }
            // Saving only happens from the confirmation callback; declining leaves all pending
            // edits in place.
            DialogManager.showConfirm(activity, getString(R.string.exclusion_list_save_changes_title),
                    getString(R.string.exclusion_list_save_changes_confirm),
                    ExclusionListDetailFragment.this::saveChanges);
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    /**
     * Commit name, removals, additions, and assignment delta in one place.
     * The snapshot list let removed associations be deleted without touching unchanged rows.
     */
    public void saveChanges() {
        try {
            // Steps run in order: name, removals, additions, assignments; an exception partway is
            // logged and the screen stays open with the earlier steps already written.
            var db = activity.getHelper();
            if (!exclusionList.isGlobalSystem()) { // Save only eligible exclusion list.
                String name = binding.txtListName.getText() != null ? binding.txtListName.getText().toString().trim() : "";
                // The name is written only when it differs from the stored one.
                if (!TextUtils.equals(name, exclusionList.ListName)) {
                    exclusionList.ListName = name;
                    DatabaseOps.saveExclusionList(db, exclusionList);
                }
            }
            if (allRemoved) // Bulk removal wins over individual pending deletes.
                DatabaseOps.clearExclusionItems(db, exclusionList);
            else
                for (var item : removedItems.values()) // Individual removals avoid clearing unrelated contacts.
                    DatabaseOps.deleteExclusionItem(db, item);
            for (var item : addedItems) { // Added items are saved in memory order after removals.
                // Items without a contact are skipped; additions go through addContactToList with
                // the contact rather than the item object.
                if (item.AppContact != null)
                    DatabaseOps.addContactToList(db, exclusionList, item.AppContact);
            }
            if (!exclusionList.isGlobalSystem()) {
                // Remove only assignment rows that the user unchecked, then add pending checked rows.
                var currentIds = new HashSet<Integer>();
                for (var assignment : assignments)
                    if (assignment.Id != null) currentIds.add(assignment.Id);
                // E.g. originals with ids 4 and 7 while assignments hold 7 and one new entry: row
                // 4 is deleted, 7 is kept, and the new entry is added below.
                for (var assignment : originalAssignments)
                    if (assignment.Id != null && !currentIds.contains(assignment.Id))
                        DatabaseOps.deleteAssignment(db, assignment);
                for (var assignment : assignments) {
                    // Entries with an Id are already stored and need no write.
                    if (assignment.Id != null) continue;
                    // Assignment type 0 is an event, 1 is a flow.
                    if (assignment.AssignmentType == 0 && assignment.Event != null)
                        DatabaseOps.addEventAssignment(db, exclusionList, assignment.Event);
                    else if (assignment.AssignmentType == 1 && assignment.Flow != null)
                        DatabaseOps.addFlowAssignment(db, exclusionList, assignment.Flow);
                }
            }
            // Marking saved before closeScreen keeps any later back event from asking to discard
            // changes.
            saved = true;
            closeScreen();
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    /**
     * Returns true on the first difference found: name, Remove All, pending additions or removals,
     * a new assignment, or fewer stored assignments; a missing view or list and any error give
     * false.
     */
    public boolean hasUnsavedChanges() {
        try {
            if (binding == null || exclusionList == null)
                return false;
            if (!exclusionList.isGlobalSystem()) {
                String name = binding.txtListName.getText() != null ? binding.txtListName.getText().toString().trim() : "";
                String original = originalListName == null ? "" : originalListName.trim();
                // Name, removals, additions, and assignment deltas are all memory-only until Save.
                if (!name.equals(original))
                    return true;
            }
            if (allRemoved)
                return true;
            if (!addedItems.isEmpty())
                return true;
            if (!removedItems.isEmpty())
                return true;
            // Unsaved newly checked assignment has Id == null.
            if (!exclusionList.isGlobalSystem()) {
                // Counts the stored entries still in assignments, e.g. 3 loaded and one unchecked
                // gives 2 against 3, which reports a change.
                int currentPersisted = 0;
                for (var assignment : assignments) {
                    if (assignment.Id == null)
                        return true;
                    currentPersisted++;
                }
                // A different count of persisted rows means some were unchecked.
                if (currentPersisted != originalAssignmentIds.size())
                    return true;
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
        return false;
    }

    // Protect in-memory changes from accidental screen loss.
    public void handleBack() {
        try {
            // After a save or delete, or with nothing pending, back closes at once; otherwise the
            // user must confirm discarding.
            if (saved || !hasUnsavedChanges()) {
                closeScreen();
                return;
            }
            DialogManager.showConfirm(activity, getString(R.string.exclusion_list_discard_changes_title),
                    getString(R.string.exclusion_list_discard_changes_confirm),
                    ExclusionListDetailFragment.this::closeScreen);
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    // Delete removes the exclusion list itself; content removal is a separate bulk action.
    public void confirmDelete() {
        // The global list is never deleted; the user gets a message instead.
        if (exclusionList.isGlobalSystem()) {
            showToast(getString(R.string.exclusion_list_cannot_delete_global));
            return;
        }
        DialogManager.showConfirm(activity, getString(R.string.exclusion_list_delete_title),
                getString(R.string.exclusion_list_delete_confirm, exclusionList.ListName),
                () -> {
                    var db = activity.getHelper();
                    DatabaseOps.deleteExclusionList(db, exclusionList);
                    // saved is set so that back handling during the pop does not prompt about
                    // pending edits.
                    saved = true;
                    closeScreen();
                });
    }

    /**
     * UI housekeeping after delete/back and must not break leaving the screen.
     */
    public void closeScreen() {
        try {
            // Disabling the callback first stops it from intercepting back presses again; it stays
            // registered until the view lifecycle ends.
            if (backCallback != null)
                backCallback.setEnabled(false);
            activity.screenNavigator.navigateBack();
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    public void setupSearch() {
        try {
            if (binding == null)
                return;

            // The search icon only shows or hides the bar; filtering is driven by text changes.
            binding.btnSearchContact.setOnClickListener(v -> toggleSearchBar());
            binding.txtSearchContact.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Search applies to persisted rows and unsaved additions together.
                    searchQuery = s == null ? "" : s.toString().trim();
                    refreshContacts();
                }
            });
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    public void toggleSearchBar() {
        try {
            if (binding == null)
                return;
            // Expanding focuses the field; collapsing clears the filter before hiding the bar.
            boolean show = binding.pnlSearchContact.getVisibility() != View.VISIBLE;
            // The panel's visibility is the toggle state; there is no separate flag.
            binding.pnlSearchContact.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                binding.txtSearchContact.requestFocus();
                var imm = (android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.showSoftInput(binding.txtSearchContact, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
            } else {
                // Clearing the EditText triggers filtering; clearing only searchQuery may have no text event.
                boolean hadText = binding.txtSearchContact.getText() != null && binding.txtSearchContact.getText().length() > 0;
                if (hadText)
                    binding.txtSearchContact.setText("");
                else if (!searchQuery.isEmpty()) {
                    searchQuery = "";
                    refreshContacts();
                }
                var imm = (android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && binding.txtSearchContact.getWindowToken() != null)
                    imm.hideSoftInputFromWindow(binding.txtSearchContact.getWindowToken(), 0);
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    /**
     * Contact paging: the current page stays in-memory so Add/Remove does not trigger DB roundtrip for every row.
     */
    public void refreshContacts() {
        // Rebuilds the adapter from scratch: pending additions that match the query first, then
        // the first database page minus queued removals.
        if (binding == null || exclusionList == null)
            return;
        var db = activity.getHelper();
        // Paging restarts from the top, e.g. with 250 stored rows and PAGE_SIZE 100 the first page
        // sets loadOffset to 100, later loads move it to 200 and 250, and empty pages after that
        // leave it there.
        loadOffset = 0;
        final String query = searchQuery;
        final var items = new ArrayList<ExclusionListItem>();
        for (var item : addedItems) { // Preview pending additions that are not saved yet.
            if (matchesSearch(item, query))
                items.add(item);
        }
        if (!allRemoved) {
            // Removed items are filtered in memory instead of deleting them immediately.
            var dbItems = DatabaseOps.queryContacts(db, exclusionList, query, loadOffset, PAGE_SIZE);
            for (var item : dbItems) {
                // Rows without an Id cannot be queued for removal, so they are always shown.
                if (item.Id == null || !removedItems.containsKey(item.Id))
                    items.add(item);
            }
            // The offset grows by rows returned, not rows shown, so hidden removals do not cause
            // rows to be skipped or fetched twice.
            loadOffset += dbItems.size();
        }
        final var adapter = new ContactAdapter(activity, items, this::removeItem);
        contactAdapter = adapter;
        binding.lstContacts.setAdapter(adapter);
        // Next pages append from the database without duplicating added/removed items.
        binding.lstContacts.setOnScrollListener(new ContactScrollListener() {
            @Override
            public void onLoadMore(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    // Avoid touching a detached binding after Save/back closes the screen.
                    if (binding == null || contactAdapter != adapter || allRemoved)
                        return;
                    // The adapter check above makes a listener left over from an older refresh do
                    // nothing, so only the current list advances loadOffset.
                    var currentDb = activity.getHelper();
                    var nextDbItems = DatabaseOps.queryContacts(currentDb, exclusionList, query, loadOffset, PAGE_SIZE);
                    for (var item : nextDbItems) {
                        if (item.Id == null || !removedItems.containsKey(item.Id))
                            adapter.add(item);
                    }
                    loadOffset += nextDbItems.size();
                } catch (Exception ex) {
                    AppUtils.logException(ex);
                }
            }
        });
        updateEmptyState(adapter.getCount() == 0);
    }

    @Override
    public void registerResultLaunchers() {
        // Both launchers are created here and used by showAddMenu; each routes its result code to
        // the matching handler.
        appContactLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onAppContactResult(result.getResultCode(), result.getData()));
        phonebookLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onPhonebookResult(result.getResultCode(), result.getData()));
    }

    @Override
    public boolean hasMenu() {
        // The screen has an options menu; its items are wired in setupMenu.
        return true;
    }

    public void setupBackHandler() {
        try {
            // Enabled from the start, so every back press goes to handleBack until closeScreen
            // disables it.
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    handleBack();
                }
            };

            // Registered against the view lifecycle owner, so the dispatcher drops the callback
            // when the view is destroyed.
            activity.getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);
            var toolbar = ToolbarHelper.getToolbar(activity);

            if (toolbar != null)
                toolbar.setNavigationOnClickListener(v -> handleBack());
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    public void setupToolbar() {
        try {
            ToolbarHelper.init(activity);
            var toolbar = ToolbarHelper.getToolbar(activity);

            // Returns early until setupBackHandler has created backCallback, so the first call
            // from onViewCreated only runs init.
            if (toolbar == null || backCallback == null)
                return;

            toolbar.setNavigationOnClickListener(v -> handleBack());
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // Restores the toolbar's navigation to the activity's up handling so the toolbar no
            // longer calls into this fragment after its view is gone.
            var toolbar = ToolbarHelper.getToolbar(activity);
            if (toolbar != null)
                toolbar.setNavigationOnClickListener(v -> activity.onSupportNavigateUp());
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
        super.onDestroyView();
        // Nulling binding after super makes later callbacks see a detached view through their null
        // checks.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rewires the toolbar's up arrow on every resume, since its navigation listener is
        // replaced when this view is destroyed.
        setupToolbar();
    }
}

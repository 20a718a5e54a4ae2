/*
 * Holds the state of a task-flow editor and the dialogs that change it: a root event, a list of
 * edges between steps, per-step entries and recipient lists, and per-edge actions. The recipients
 * dialog is bound once by setupRecipients, which stores the binding and the working contact list.
 * The manual, app-contact and phone-book sources then append to that same list and redraw it
 * through refreshRecipients. Both result handlers return early until setupRecipients has run, and
 * the two launchers must be assigned before the add menu is used. The edge walks check endpoint
 * reachability, and the easy-add methods open ConfirmDialog sheets on copies of a draft.
 */
package com.privitia.smartscheduler.fragments;
import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.ContactRepository;
import com.privitia.smartscheduler.PermissionHelper;
import com.privitia.smartscheduler.activities.ActivityPermissions;
import com.privitia.smartscheduler.activities.AppContactSelectActivity;
import com.privitia.smartscheduler.activities.PhonebookSelectActivity;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.databinding.DlgFlowStepRecipientsBinding;
import com.privitia.smartscheduler.models.EEventSmsStatus;
import com.privitia.smartscheduler.models.EFlowPreviousTaskRequirement;
import com.privitia.smartscheduler.models.EReplyOption;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.PhonebookContact;
import com.privitia.smartscheduler.models.PhonebookPhone;
import com.privitia.smartscheduler.models.SimpleItemModel;
import com.privitia.smartscheduler.models.TaskExtraData;
import com.privitia.smartscheduler.models.db.AppContact;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.SharedSmsContact;
import com.privitia.smartscheduler.models.db.TaskFlowEdge;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntConsumer;

import views.FlowEditorHost;
import views.SendPanel;
import views.LabelSpinnerAdapter;
import listeners.DeleteFlowMenuListener;
import listeners.ResetFlowMenuListener;
import listeners.SaveMenuListener;
import listeners.SearchClickListener;
import listeners.ViewLogsMenuListener;

import com.privitia.smartscheduler.managers.CoreServiceManager;
import helpers.DatabaseOps;
import helpers.ConfirmDialog;
import helpers.ContactStoreFactory;
import helpers.FlowStepFactory;

import prefs.PreferencesHolder;

public class TaskFlowBuilderFragment extends BaseFragment {
    public static final String TAG = "TaskFlowBuilderFragment";
    public static final String TAG_EASY_ADD = "flowStepEasyAdd";
    public static final String TAG_ROOT_EASY_ADD = "flowRootEasyAdd";
    public FlowEditorHost flowHelper;
    public SendPanel contactAdapter;
    public ArrayList<SharedSmsContact> contacts;
    public DlgFlowStepRecipientsBinding recipientsBinding;
    public LabelSpinnerAdapter<EReplyOption> replyOptionAdapter;
    public EReplyOption selectedReplyOption;
    /**
     * Decides both the toolbar title and which edit-only menu items are visible, so it has to be
     * set before initToolbar and setupMenuItems run.
     */
    public boolean isEditing = false;
    public boolean isDirty = false;
    public EventModel rootEvent;
    public ArrayList<TaskFlowEdge> edges = new ArrayList<>();
    public boolean awaitingDetail = false;
    // Per-step entries and recipients, and per-edge actions.
    public final Map<UUID, EventEntry> eventEntries = new LinkedHashMap<>();
    public final Map<UUID, ArrayList<SharedSmsContact>> contactsByEvent = new LinkedHashMap<>();
    /**
     * Keys are compared by object identity, not equals, so a lookup only succeeds with the same
     * TaskFlowEdge instance that was stored; two equal-looking edges keep separate action lists.
     */
    public final Map<TaskFlowEdge, ArrayList<EdgeAction>> actionsByEdge = new IdentityHashMap<>();
    /**
     * Always stored trimmed, and reset to empty each time the recipients dialog is bound.
     */
    public String searchText = "";
    public ActivityResultLauncher<Intent> appContactLauncher;
    public ActivityResultLauncher<Intent> phonebookLauncher;

    // Binds the recipients dialog: contact list, search, add menu and reply option.
    public final void setupRecipients(DlgFlowStepRecipientsBinding binding, ArrayList<SharedSmsContact> list, @Nullable EventModel model) {
        recipientsBinding = binding;
        // A non-null list is used by reference, so later adds and removals change the caller's
        // list; a null list becomes an empty list, so the handlers below never have to check for
        // null.
        contacts = list == null ? new ArrayList<>() : list;
        searchText = "";
        // The adapter starts with an empty list. Its remove callback edits the shared contacts
        // list and then redraws, so removals always go through refreshRecipients.
        SendPanel adapter = contactAdapter = new SendPanel(activity, new ArrayList<SharedSmsContact>(), false, contact -> {
            contacts.remove(contact);
            refreshRecipients(binding);
        });

        binding.flowRecipientsList.setAdapter(adapter);
        binding.flowRecipientsBtnHelp.setOnClickListener(view -> FlowStepFactory.showHint(view, getString(R.string.flow_recipients_info)));
        binding.flowRecipientsBtnAdd.setOnClickListener(this::showAddRecipientMenu);
        binding.flowRecipientsBtnSearch.setOnClickListener(new SearchClickListener(this, binding));
        binding.flowRecipientsTxtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // A null Editable is treated as an empty search. Every keystroke filters again
                // through refreshRecipients.
                searchText = editable != null ? editable.toString().trim() : "";
                refreshRecipients(binding);
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
        // A failure while parsing the stored extra data or building the spinner is logged only;
        // the final refreshRecipients still runs, so the list is drawn anyway.
        try {
            EReplyOption option = EReplyOption.everyone;
            boolean shortNumberChecked = false;

            // A saved reply option and the short-number flag are read only for smsreply steps that
            // have extra JSON; every other case keeps everyone and unchecked.
            if (model != null && model.TaskType == ETaskType.smsreply && model.TaskTypeCommonValue != null) {
                TaskExtraData extra = TaskExtraData.fromJson(model.TaskTypeCommonValue);

                if (extra != null) {
                    if (extra.ReplyOption != null) option = extra.ReplyOption;
                    shortNumberChecked = extra.IsNotReplyShortNumber;
                }
            }
            replyOptionAdapter = new LabelSpinnerAdapter<>(activity, R.layout.spinner_item_default, R.id.itemSpnLabel,
                    CoreServiceManager.GetReplyOptions(activity, false));
            // additional_conditions is removed from the choices here, so a stored
            // additional_conditions option is not found on the next line and the spinner falls
            // back to everyone.
            replyOptionAdapter.exclude(EReplyOption.additional_conditions);
            replyOptionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            binding.ddlReplyOption.setAdapter(replyOptionAdapter);
            // When findByValue returns null for the stored option, everyone is selected instead,
            // so setSelection always gets a position from the items list.
            EReplyOption selected = AppUtils.findByValue(replyOptionAdapter.items, option) != null ? option : EReplyOption.everyone;

            // Cleared before the spinner position is set; the item listener is attached only after
            // the initial selection.
            selectedReplyOption = null;
            binding.ddlReplyOption.setSelection(replyOptionAdapter.getPosition(AppUtils.findByValue(replyOptionAdapter.items, selected)));
            binding.eventChkShortNumber.setChecked(shortNumberChecked);
            binding.ddlReplyOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    bindRecipientOption(binding);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        refreshRecipients(binding);
    }

    /**
     * Chooses a label in priority order. An explicit Title wins; normal flow tasks and other empty
     * results give an empty string; alarms use a fixed string. Everything else uses the
     * description, inside either the forward or the plain template.
     */
    public final String getStepTitle(EventModel event) {
        if (event == null) return "";
        if (event.Title != null && !event.Title.isEmpty()) return event.Title;
        if (event.isFlowNormalTask()) return "";
        if (event.TaskType == ETaskType.alarm)
            return getString(R.string.flow_step_title_alarm);
        boolean isForward = false;
        String json = event.TaskTypeCommonValue;

        if (json != null) {
            TaskExtraData extra = TaskExtraData.fromJson(json);

            if (extra != null) isForward = extra.IsForward;
        }
        String desc = event.Description != null ? event.Description : "";

        // Long descriptions are clipped. A 75-character description keeps its first 60 characters
        // plus an ellipsis, giving 61 characters in the title.
        if (desc.length() > 60)
            desc = desc.substring(0, 60) + "\u2026";
        if (isForward)
            return getString(R.string.flow_step_title_forward, desc);
        return getString(R.string.flow_step_title_empty, desc);
    }

    /**
     * A step is offered only if it is not an email task, not a non-business SMS task, and not in
     * tabooSet. tabooSet must be non-null.
     */
    public final boolean isSelectableEvent(EventModel event, Set<Integer> tabooSet) {
        if (event == null) return false;
        if (event.isEmailTask()) return false;
        if (event.TaskType == ETaskType.sms && !event.IsBusiness) return false;
        // A cloud step is accepted only when a stored owner id exists and equals the step's
        // AppOwnerId as a string; a missing value on either side rejects it.
        if (event.IsCloud) {
            String ownerId = PreferencesHolder.instance.store.getOwnerId();

            if (ownerId == null || ownerId.isEmpty()) return false;
            if (event.AppOwnerId == null) return false;
            if (!ownerId.equals(event.AppOwnerId.toString())) return false;
        }
        return !tabooSet.contains(event.Id);
    }

    /**
     * Reads the live spinner rather than a cached field. When there is no binding, no selection, a
     * non-SimpleItemModel item, a null Value or a failed cast, it returns everyone.
     */
    public final EReplyOption getSelectedReplyOption() {
        try {
            if (recipientsBinding != null) {
                Object selected = recipientsBinding.ddlReplyOption.getSelectedItem();

                if (selected instanceof SimpleItemModel) {
                    EReplyOption option = (EReplyOption) ((SimpleItemModel) selected).Value;

                    if (option != null) return option;
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return EReplyOption.everyone;
    }

    // Shows a small add-action menu and dispatches to the matching sub-dialog.
    public final void showAddActionDialog(TaskFlowEdge edge, Runnable sendCallback) {
        // The label order must match the switch indexes below: 0 SMS, 1 WhatsApp, 2 alarm, and
        // anything else is treated as volume.
        String[] labels = new String[]{
                getString(R.string.flow_ea_type_send_sms),
                getString(R.string.flow_ea_type_send_whatsapp),
                getString(R.string.flow_ea_type_alarm),
                getString(R.string.flow_ea_type_volume)
        };

        new AlertDialog.Builder(activity)
                .setTitle(R.string.flow_ea_add_title)
                .setItems(labels, (d, which) -> {
                    switch (which) {
                        case 0:
                            // If the permission check fails, the choice is dropped with no further
                            // feedback from this method; the alarm and volume choices skip the
                            // check.
                            if (!PermissionHelper.ensurePermission(activity, true)) return;
                            addSendAction(edge, null, false, sendCallback);
                            break;
                        case 1:
                            if (!PermissionHelper.ensurePermission(activity, true)) return;
                            addSendAction(edge, null, true, sendCallback);
                            break;
                        case 2:
                            addStepToEdge(edge, ETaskType.alarm, false, sendCallback);
                            break;
                        default:
                            showVolumeChoice(edge, sendCallback);
                            break;
                    }
                })
                .show();
    }

    /**
     * Only RESULT_OK is accepted, and setupRecipients must already have set contacts and the
     * binding.
     */
    public final void handleAppContactResult(int resultCode) {
        try {
            if (resultCode != Activity.RESULT_OK || contacts == null || recipientsBinding == null)
                return;
            List<AppContact> picked = AppContactSelectActivity.loadAppContacts(activity);

            if (picked == null) return;
            for (AppContact appContact : picked) {
                // Entries with a null contact or an empty phone are skipped, and so are numbers
                // isNewContactPhone rejects. Each added recipient starts as pending.
                if (appContact == null || TextUtils.isEmpty(appContact.PhoneNumber)) continue;
                if (!isNewContactPhone(appContact.PhoneNumber)) continue;
                contacts.add(new SharedSmsContact(null, EEventSmsStatus.pending, appContact));
            }
            // The list is redrawn once after the whole batch, not once per contact.
            refreshRecipients(recipientsBinding);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }


    // Manual phone/name dialog reused by the step recipient manager.
    public final void showAddRecipientDialog() {
        // The phone and name are trimmed before validation. An invalid phone shows a message and
        // returns before dismiss, so the dialog stays open for correction. An exception is logged,
        // and the dialog is also left open.
        ConfirmDialog.createInputDialog(activity, R.string.flow_recipients_add_title,
                        R.layout.dlg_flow_add_recipient, android.R.string.ok,
                        d -> {
                            try {
                                EditText txtPhone = d.findViewById(R.id.flowRecipientTxtPhone);
                                EditText txtName = d.findViewById(R.id.flowRecipientTxtName);
                                String phone = txtPhone != null ? txtPhone.getText().toString().trim() : "";
                                String name = txtName != null ? txtName.getText().toString().trim() : "";

                                if (!ContactRepository.isValidPhone(phone))  {
                                    showToast(getString(R.string.flow_recipients_invalid));
                                    return;
                                }
                                addRecipient(phone, name);
                                d.dismiss();
                            } catch (Exception e) {
                                AppUtils.logException(e);
                            }
                        }, 0, null, 0, null, true, false, null)
                .show();
    }

    // Result handler for the phone-book picker used by the step recipient manager.
    public final void handlePhonebookResult(int resultCode) {
        try {
            if (resultCode == 0 || contacts == null || recipientsBinding == null) return;
            List<PhonebookContact> picked = PhonebookSelectActivity.loadTransferContacts(activity);

            if (picked == null) return;
            DatabaseHelper databaseHelper = activity.getHelper();

            for (PhonebookContact contact : picked) {
                String displayName = contact.DisplayName != null ? contact.DisplayName : "";
                List<PhonebookPhone> phones = contact.Phones;

                if (phones == null) continue;
                // Each number of a picked contact becomes its own recipient. A contact named
                // Office with a Work number is labelled "Office - Work", and an empty type label
                // leaves a trailing " - ".
                for (PhonebookPhone phone : phones) {
                    String number = phone.Number != null ? phone.Number.trim() : "";

                    if (TextUtils.isEmpty(number)) continue;
                    // The duplicate check runs before the record is built. Blank numbers never
                    // reach createSharedContact, and a null result from it is skipped.
                    if (!isNewContactPhone(number)) continue;
                    String label = phone.TypeLabel != null ? phone.TypeLabel : "";
                    SharedSmsContact shared = DatabaseOps.createSharedContact(databaseHelper, null, number, "", displayName + " - " + label);

                    if (shared != null) contacts.add(shared);
                }
            }
            refreshRecipients(recipientsBinding);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    // Small popup with the three recipient-adding sources.
    public final void showAddRecipientMenu(View anchor) {
        try {
            PopupMenu popup = new PopupMenu(activity, anchor);
            // These ids are local to this menu; the click listener maps them back to the three
            // sources.
            final int ID_MANUAL = 1;
            final int ID_APP = 2;
            final int ID_PHONEBOOK = 3;

            popup.getMenu().add(0, ID_MANUAL, 0, R.string.exclusion_list_add_manual).setIcon(R.drawable.ic_edit);
            popup.getMenu().add(0, ID_APP, 0, R.string.exclusion_list_add_from_app_contact).setIcon(R.drawable.ic_app_contacts);
            popup.getMenu().add(0, ID_PHONEBOOK, 0, R.string.exclusion_list_add_from_phonebook).setIcon(R.drawable.ic_person_book);
            ContactStoreFactory.showMenuIcons(popup);
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case ID_MANUAL:
                        showAddRecipientDialog();
                        return true;
                    case ID_APP: {
                        Intent intent = new Intent(activity, AppContactSelectActivity.class);
                        intent.putExtra("isForEmail", false);
                        // appContactLauncher must already be assigned. This runs inside the click
                        // listener, outside the surrounding try, so a failure here is not caught
                        // by it.
                        appContactLauncher.launch(intent);
                        return true;
                    }
                    case ID_PHONEBOOK:
                        // Without phone-book access, nothing is launched, but the click is still
                        // reported as handled.
                        if (ActivityPermissions.hasPhonebookAccess(activity)) {
                            try {
                                phonebookLauncher.launch(new Intent(activity, PhonebookSelectActivity.class));
                            } catch (Exception e) {
                                AppUtils.logException(e);
                            }
                        }
                        return true;
                    default:
                        return false;
                }
            });
            popup.show();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    // Follows parent links from the given step, looking for an endpoint edge.
    public final boolean hasEndpointAncestor(UUID event, Map<UUID, List<TaskFlowEdge>> childMap, Set<UUID> visited) {
        if (event == null || visited.contains(event)) return false;
        visited.add(event);
        List<TaskFlowEdge> edges = childMap.get(event);

        if (edges == null) return false;
        for (TaskFlowEdge edge : edges) {
            if (edge.IsEndpoint) return true;
            EventModel parent = edge.getParentEvent();

            if (parent != null && parent.EventKey != null && hasEndpointAncestor(parent.EventKey, childMap, visited))
                return true;
        }
        return false;
    }

    /**
     * Opens the root easy-add sheet with a blank draft.
     */
    public final void showFlowRootEasyAdd() {
        showRootEasyAdd(null);
    }

    // Follows child links from the given step, looking for an endpoint edge.
    public final boolean hasEndpointDescendant(UUID event, Map<UUID, List<TaskFlowEdge>> parentMap, Set<UUID> visited) {
        if (event == null || visited.contains(event)) return false;
        visited.add(event);
        List<TaskFlowEdge> edges = parentMap.get(event);

        if (edges == null) return false;
        for (TaskFlowEdge edge : edges) {
            if (edge.IsEndpoint) return true;
            EventModel child = edge.getChildEvent();

            if (child != null && child.EventKey != null && hasEndpointDescendant(child.EventKey, parentMap, visited))
                return true;
        }
        return false;
    }

    public final void showRootEasyAdd(@Nullable EasyAddDraft draft) {
        try {
            // The draft fields are copied into a fresh object, so changes made in the sheet never
            // touch the caller's draft. extraText is not copied and starts empty.
            EasyAddDraft work = new EasyAddDraft();

            if (draft != null) {
                work.action = draft.action;
                work.title = draft.title != null ? draft.title : "";
                work.description = draft.description != null ? draft.description : "";
                work.conditionChecked = draft.conditionChecked;
                work.delay = draft.delay;
                work.shortRegion = draft.shortRegion != null ? draft.shortRegion : "";
            }
            CrashReporter reporter = new CrashReporter();

            // The sheet calls back with its layout, bar and dialog, and they are passed on to
            // applyRootEasyAdd together with this fragment and the working copy.
            reporter.callback = (layout, bar, dialog) -> applyRootEasyAdd(this, work, layout, bar, dialog);
            ConfirmDialog.show(getChildFragmentManager(), reporter, TAG_ROOT_EASY_ADD);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    // Ignoring this edge, checks whether its parent still reaches an endpoint upward
    // or its child one downward.
    public final boolean createsCycle(TaskFlowEdge edge) {
        // With no root event, nothing is checked and the answer is always false.
        if (rootEvent == null) return false;
        UUID childKey = edge.getChildEvent() != null ? edge.getChildEvent().EventKey : null;
        UUID parentKey = edge.getParentEvent() != null ? edge.getParentEvent().EventKey : null;
        Map<UUID, List<TaskFlowEdge>> parentMapOfEdgesWithoutThisOne = new LinkedHashMap<>();
        Map<UUID, List<TaskFlowEdge>> childMapOfEdgesWithoutThisOne = new LinkedHashMap<>();
        // Builds two indexes over every other edge, skipping this one by identity: one by parent
        // key and one by child key. An edge with a null key on one side is left out of that side's
        // index only.
        for (TaskFlowEdge entry : edges) {
            if (entry == edge) continue;
            UUID parent = entry.getParentEvent() != null ? entry.getParentEvent().EventKey : null;
            UUID child = entry.getChildEvent() != null ? entry.getChildEvent().EventKey : null;

            if (parent != null)
                parentMapOfEdgesWithoutThisOne.computeIfAbsent(parent, k -> new ArrayList<>()).add(entry);
            if (child != null)
                childMapOfEdgesWithoutThisOne.computeIfAbsent(child, k -> new ArrayList<>()).add(entry);
        }
        // The parent side is checked upward using the child-keyed index, and the child side
        // downward using the parent-keyed index. Each walk gets its own visited set, so the two
        // searches do not affect each other.
        if (parentKey != null && hasEndpointAncestor(parentKey, childMapOfEdgesWithoutThisOne, new HashSet<>()))
            return true;
        if (childKey != null && hasEndpointDescendant(childKey, parentMapOfEdgesWithoutThisOne, new HashSet<>()))
            return true;
        return false;
    }

    public final void showStepEasyAdd(EventModel step) {
        showStepEasyAddWithDraft(step, null);
    }

    /**
     * Mutable carrier for easy-add field values. Every field has a non-null default, so the copy
     * code only has to replace nulls from a supplied draft.
     */
    public static class EasyAddDraft {
        public int action = 0;
        public String extraText = "";
        public String title = "";
        public String description = "";
        public boolean conditionChecked = false;
        public int delay = 0;
        public String shortRegion = "";

        public EasyAddDraft() {}
    }

    /**
     * Groups a task type with its default and allowed previous-task requirements. The int
     * constructor leaves every field unset.
     */
    public static class EdgeConditionState {
        public ETaskType taskType;
        public EFlowPreviousTaskRequirement defaultRequirement;
        public List<EFlowPreviousTaskRequirement> requirements;

        public EdgeConditionState() {}

        public EdgeConditionState(int kind) {}
    }

    /**
     * One action attached to an edge: its label, the step it refers to and whether it is enabled;
     * lists of these live in actionsByEdge.
     */
    public static class EdgeAction {
        public String label;
        public EventModel event;
        public boolean enabled;

        public EdgeAction(String label, EventModel event, boolean enabled) {
            this.label = label;
            this.event = event;
            this.enabled = enabled;
        }
    }

    /**
     * Immutable pair of a step and a flag recording whether it was added automatically, stored in
     * eventEntries under the step's key.
     */
    public static class EventEntry {
        public final EventModel event;
        public final boolean autoAdded;

        public EventEntry(EventModel event, boolean autoAdded) {
            this.event = event;
            this.autoAdded = autoAdded;
        }
    }

    /**
     * Same copying rule as showRootEasyAdd: the sheet works on a private copy, and extraText is
     * reset. The step is passed through to applyStepEasyAdd unchanged.
     */
    public final void showStepEasyAddWithDraft(EventModel step, @Nullable EasyAddDraft initialDraft) {
        try {
            EasyAddDraft work = new EasyAddDraft();

            if (initialDraft != null) {
                work.action = initialDraft.action;
                work.title = initialDraft.title != null ? initialDraft.title : "";
                work.description = initialDraft.description != null ? initialDraft.description : "";
                work.conditionChecked = initialDraft.conditionChecked;
                work.delay = initialDraft.delay;
                work.shortRegion = initialDraft.shortRegion != null ? initialDraft.shortRegion : "";
            }
            CrashReporter reporter = new CrashReporter();

            reporter.callback = (layout, bar, dialog) -> applyStepEasyAdd(this, step, work, layout, bar, dialog);
            ConfirmDialog.show(getChildFragmentManager(), reporter, TAG_EASY_ADD);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Assumes all four items exist in the inflated menu, because findItem results are used without
     * null checks. Save is always shown; the other three only while editing.
     */
    public void setupMenuItems(Menu menu) {
        MenuItem miSave = menu.findItem(R.id.menu_save);
        MenuItem miViewLogs = menu.findItem(R.id.menu_view_logs);
        MenuItem miReset = menu.findItem(R.id.menu_reset_flow);
        MenuItem miDelete = menu.findItem(R.id.menu_delete);

        miSave.setOnMenuItemClickListener(new SaveMenuListener(this));
        // Edit-only menu actions.

        miViewLogs.setVisible(isEditing);
        miViewLogs.setOnMenuItemClickListener(new ViewLogsMenuListener(this));
        miReset.setVisible(isEditing);
        miReset.setOnMenuItemClickListener(new ResetFlowMenuListener(this));
        miDelete.setVisible(isEditing);
        miDelete.setOnMenuItemClickListener(new DeleteFlowMenuListener(this));
    }

    public void initToolbar() {
        try {
            Log.i(TAG, "initToolbar - TaskFlowBuilderFragment");
            ContactStoreFactory.setupToolbar(activity);
            Toolbar tb = ContactStoreFactory.getToolbar(activity);

            // A missing toolbar is ignored. The title depends on isEditing, so this must run after
            // that flag is set.
            if (tb != null)
                tb.setTitle(isEditing ? getString(R.string.flow_title_builder) : getString(R.string.flow_title_new));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    // One-of-N chooser shown as a bottom sheet; the current choice is bold.
    public final void showChoiceBottomSheet(int checkedItem, String[] items, final IntConsumer onPicked) {
        try {
            BottomSheetDialog sheet = new BottomSheetDialog(activity);
            LinearLayout root = new LinearLayout(activity);

            root.setOrientation(LinearLayout.VERTICAL);

            // Converts 16 dp to pixels: at density 2.0 this gives 32 px of outer padding and 16 px
            // around each row.
            int pad = (int) (16 * getResources().getDisplayMetrics().density);

            root.setPadding(pad, pad, pad, pad);
            TextView title = new TextView(activity);
            title.setText(R.string.flow_step_easy_bs_title_matchtype);
            title.setTextSize(16);
            title.setTypeface(null, android.graphics.Typeface.BOLD);
            title.setPadding(0, 0, 0, pad / 2);
            root.addView(title);
            for (int i = 0; i < items.length; i++) {
                final int index = i;
                TextView row = new TextView(activity);
                row.setText(items[i]);
                row.setTextSize(15);
                row.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
                row.setClickable(true);
                row.setFocusable(true);

                TypedValue ripple = new TypedValue();

                // Resolves the theme's selectable background so rows show touch feedback; the
                // resource id is applied directly as the background.
                activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);
                row.setBackgroundResource(ripple.resourceId);
                // Bold the current selection.
                if (index == checkedItem) row.setTypeface(null, android.graphics.Typeface.BOLD);
                row.setOnClickListener(v -> {
                    // The sheet is dismissed before the callback runs, so a callback that opens
                    // another dialog does not stack it on top of this sheet.
                    sheet.dismiss();
                    onPicked.accept(index);
                });
                root.addView(row);
            }
            sheet.setContentView(root);
            sheet.show();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}

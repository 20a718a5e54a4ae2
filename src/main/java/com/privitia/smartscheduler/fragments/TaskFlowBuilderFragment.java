/*
 * Static helpers and small listener classes for a fragment that edits a task flow: a root event,
 * edges leading to follow-up steps, recipients stored per event and actions stored per edge. Three
 * dialog builders inflate the same tabbed step layout into a container they are given, fill the
 * type spinner and keyword operators, set up the recipients tab, and attach apply and close
 * handlers to the toolbar menu. Apply calls submitForm, saveEditedStep or createStep on the
 * fragment and closes the dialog only when that call returns true. The listeners share one mutable
 * EasyAddDraft, so spinner and checkbox changes land in the draft before the sentence and
 * recipients tab are rebuilt. Each builder attaches its listeners first and then runs the refresh
 * runnables once, so the views match the draft when the dialog opens.
 */
package com.privitia.smartscheduler.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.databinding.DlgFlowEaEditorBinding;
import com.privitia.smartscheduler.databinding.DlgFlowEdgeSettingsBinding;
import com.privitia.smartscheduler.databinding.DlgFlowStepEasyBinding;
import com.privitia.smartscheduler.databinding.DlgFlowStepEasyTabbedBinding;
import com.privitia.smartscheduler.databinding.DlgFlowStepRecipientsBinding;
import com.privitia.smartscheduler.databinding.FragmentFlowBuilderBinding;
import com.privitia.smartscheduler.models.EConditionAction;
import com.privitia.smartscheduler.models.EConditionTarget;
import com.privitia.smartscheduler.models.EFlowPreviousTaskRequirement;
import com.privitia.smartscheduler.models.EReplyOption;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.ETimeLimitUnit;
import com.privitia.smartscheduler.models.EventCondition;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.SharedSmsContact;
import com.privitia.smartscheduler.models.db.TaskFlow;
import com.privitia.smartscheduler.models.db.TaskFlowEdge;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import ui.FlowEditorHost;
import ui.LabelSpinnerAdapter;
import ui.SendPanel;

import util.FlowStepFactory;

/**
 * Holds the editing state of one flow and the helpers that build its step dialogs; most helpers
 * are static and take the fragment as their first argument, so they can be passed around as
 * listeners and method references.
 */
public class TaskFlowBuilderFragment extends BaseFragment {

    public static final String TAG = "TaskFlowBuilderFragment";

    public FragmentFlowBuilderBinding binding;

    public TaskFlow taskFlow;
    public EventModel rootEvent;
    public TaskFlowEdge rootEdge;
    public ArrayList<TaskFlowEdge> edges = new ArrayList<>();

    public boolean isEditing = false;
    public boolean isDirty = false;

    /**
     * A set, so marking the same event id more than once keeps a single entry.
     */
    public final Set<Integer> editedEventIds = new HashSet<>();

    public boolean awaitingDetail = false;
    public int detailEventId = 0;

    public TaskFlowEdge selectedEdge = null;
    public TaskFlowEdge pendingEdge = null;
    public String pendingKeyword = null;
    public String savedDescription = null;

    public ActivityResultLauncher<Intent> appContactLauncher;
    public ActivityResultLauncher<Intent> phonebookLauncher;

    /**
     * Immutable pairing of an event with a flag saying whether it was added automatically; both
     * fields are final and are set only in the constructor.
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
     * Insertion-ordered, so iteration follows the order events were first put in; putting an
     * existing key again replaces the entry but keeps its original position.
     */
    public final Map<UUID, EventEntry> eventEntries = new LinkedHashMap<>();
    /**
     * Recipients chosen for each event, keyed by the event's EventKey; addMessageStep removes the
     * entry when a root event is rejected, so no recipients are left behind for it.
     */
    public final Map<UUID, ArrayList<SharedSmsContact>> contactsByEvent = new LinkedHashMap<>();
    /**
     * Keyed by reference identity, not equals(), so two edge objects that compare equal still get
     * separate action lists, and a lookup must use the same edge instance that was stored.
     */
    public final Map<TaskFlowEdge, ArrayList<EdgeAction>> actionsByEdge = new IdentityHashMap<>();

    public FlowEditorHost flowHelper;

    /**
     * Recipients currently picked in the open dialog; addMessageStep refuses to proceed while this
     * is null or empty.
     */
    public ArrayList<SharedSmsContact> contacts;
    public SendPanel contactAdapter;
    /**
     * Starts empty rather than null; setSearchText replaces it.
     */
    public String searchText = "";
    public LabelSpinnerAdapter<EReplyOption> replyOptionAdapter;
    public EReplyOption selectedReplyOption;
    public DlgFlowStepRecipientsBinding recipientsBinding;

    /**
     * Position of the recipients tab in the tabbed step layout, 2 by default; other code reads it
     * through getRecipientsTabIndex.
     */
    public int recipientsTabIndex = 2;

    /**
     * The requirement choices for an edge and the one to preselect; showAddStepDialog looks up the
     * default's position in the list and selects position 0 when the default is not in it.
     */
    public static class EdgeConditionState {
        public List<EFlowPreviousTaskRequirement> requirements;
        public EFlowPreviousTaskRequirement defaultRequirement;
        public ETaskType taskType;

        public EdgeConditionState() {
        }

        /**
         * Ignores its argument, so the object it builds is the same as the no-argument one, with
         * every field null.
         */
        public EdgeConditionState(int ignored) {
        }
    }

    /**
     * One entry in an edge's action list; label may be null, as addMessageStep passes it, and
     * autoCreated is true for steps added through that method.
     */
    public static class EdgeAction {
        public String label;
        public EventModel event;
        public boolean autoCreated;

        public EdgeAction(String label, EventModel event, boolean autoCreated) {
            this.label = label;
            this.event = event;
            this.autoCreated = autoCreated;
        }
    }

    /**
     * Form values carried between the step dialog's listeners and its apply handler; the listeners
     * write into it before each refresh, so the apply handler sees the latest choices.
     */
    public static class EasyAddDraft {
        // index of the selected step type (reply, send, forward, alarm)
        public int action = 0;
        public String sender = "";
        public String participants = "";
        public String keyword = "";
        public boolean conditionChecked = false;
        public int duration = 0;
        public String unit = "";

        public EasyAddDraft() {
        }
    }

    public static void doNothing() {
    }

    /**
     * Trims first, so surrounding whitespace does not count toward the limit, and treats null as
     * empty. A trimmed text longer than 100 characters keeps its first 97 and gets "..." appended,
     * so a 150-character text becomes exactly 100 characters; a text of exactly 100 is returned
     * unchanged.
     */
    public static String truncateDescription(String text) {
        String description;
        if (text != null) {
            description = text.trim();
        } else {
            description = "";
        }
        return description.length() > 100 ? description.substring(0, 97) + "..." : description;
    }

    /**
     * True only when both the target is the message content and the action is accept-if-match; a
     * null condition throws, since its fields are read directly.
     */
    public static boolean isContentAcceptCondition(EventCondition condition) {
        return condition.Target == EConditionTarget.content_message
                && condition.Action == EConditionAction.accept_if_match;
    }

    /**
     * The key is ignored; every call returns a new, empty, mutable list, so no two keys ever share
     * a list.
     */
    public static List emptyContactList(UUID key) {
        return new ArrayList<>();
    }

    /**
     * Same as emptyContactList: the key is ignored and a new, empty, mutable list is returned each
     * time.
     */
    public static List emptyActionList(UUID key) {
        return new ArrayList<>();
    }

    /**
     * Validates in a fixed order, message first and recipients second, and on either failure shows
     * a toast and returns with the dialog still open. After both checks pass it stores the text
     * and reply options on the event. For the root edge it also requires canSaveEvent and then
     * appends an auto-created action to the edge's list; for other edges nothing is appended here.
     * Only a fully successful pass refreshes, shows the "added" toast and closes the dialog.
     */
    public static void addMessageStep(TaskFlowBuilderFragment fragment, DlgFlowEaEditorBinding binding,
                                      EventModel event, boolean isRootEdge,
                                      TaskFlowEdge edge, Runnable refresh, CrashReporter dialog,
                                      View v) {
        // The text is trimmed, so a message of spaces alone counts as empty and is rejected.
        String description = binding.flowEaTxtMessage.getText() != null
                ? binding.flowEaTxtMessage.getText().toString().trim()
                : "";

        if (TextUtils.isEmpty(description)) {
            fragment.showToast(fragment.getString(R.string.flow_ea_error_no_message));
            return;
        }
        if (fragment.contacts == null || fragment.contacts.isEmpty()) {
            fragment.showToast(fragment.getString(R.string.flow_ea_error_no_recipients));
            return;
        }

        // The event is changed only after both checks pass, so a rejected attempt leaves it as it
        // was.
        event.Description = description;
        fragment.saveReplyOptions(event, ETaskType.sms, true);

        if (isRootEdge) {
            if (!fragment.canSaveEvent(event)) {
                // A rejected root event loses the recipients stored under its key; the pending
                // state is reset and the method returns before dismiss, so the dialog stays open.
                fragment.contactsByEvent.remove(event.EventKey);
                fragment.resetPendingState();
                return;
            }
            // Appended to the list that edgeActions gives for this edge, with a null label and
            // autoCreated set.
            fragment.edgeActions(edge).add(new EdgeAction(null, event, true));
        }

        fragment.resetPendingState();
        // The caller's refresh is optional and skipped when null; the fragment's own views are
        // refreshed in every case.
        if (refresh != null) refresh.run();
        fragment.refreshViews();
        fragment.showToast(fragment.getString(R.string.flow_ea_added));
        // Dismissed last, and only on the path where every check passed.
        dialog.dismiss();
    }

    public static void doNothingExtra() {
    }

    /**
     * Returns null for a null event instead of throwing.
     */
    public static UUID eventKeyOf(EventModel event) {
        return event != null ? event.EventKey : null;
    }

    /**
     * Stores the text on the fragment and returns it unchanged, so the call can be used inside an
     * expression.
     */
    public static String setSearchText(TaskFlowBuilderFragment fragment, String text) {
        fragment.searchText = text;
        return text;
    }

    public static String buildTaskLabelFor(TaskFlowBuilderFragment fragment, EventModel event) {
        return fragment.buildTaskLabel(event);
    }

    /**
     * Adapts a view click to editStepOptions; the clicked view itself is not used.
     */
    public static void onEditStepOptionsClicked(TaskFlowBuilderFragment fragment, TaskFlowEdge edge,
                                                EdgeAction action, Runnable refresh, View v) {
        fragment.editStepOptions(edge, action, refresh);
    }

    /**
     * Shows the recipients tab only when the step's type is an SMS type and either the recipients
     * checkbox is unchecked or the parent is not an SMS type. For example, an SMS step under an
     * SMS parent with the box checked hides the tab, while the same step under a non-SMS parent
     * shows it whatever the box says.
     */
    public static void onRecipientsOptionChanged(TaskFlowBuilderFragment fragment, ETaskType taskType,
                                                 DlgFlowEdgeSettingsBinding settingsBinding,
                                                 ETaskType parentType,
                                                 DlgFlowStepEasyTabbedBinding tabbedBinding) {
        fragment.toggleRecipientsTab(tabbedBinding, fragment.isSmsType2(taskType)
                && (!settingsBinding.flowEdgeChkRecipients.isChecked() || !fragment.isSmsType2(parentType)));
        fragment.onTaskTypeChanged(taskType);
    }

    /**
     * Writes the chosen spinner position into the draft, then rebuilds the sentence before the
     * recipients tab, so both refreshes see the new type; clearing the selection changes nothing.
     */
    private static final class EdgeTypeSelectedListener implements AdapterView.OnItemSelectedListener {
        EasyAddDraft draft;
        Runnable toggleRecipients;
        Runnable toggleStep;

        EdgeTypeSelectedListener(EasyAddDraft draft, Runnable toggleRecipients, Runnable toggleStep) {
            this.draft = draft;
            this.toggleRecipients = toggleRecipients;
            this.toggleStep = toggleStep;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            draft.action = position;
            toggleStep.run();
            toggleRecipients.run();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Closes the add-step dialog without saving anything.
     */
    private static final class EdgeCloseListener implements View.OnClickListener {
        CrashReporter dialog;

        EdgeCloseListener(CrashReporter dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Captures the parent's type and, on each run, passes it to onStepTypeSelected, which reads
     * the spinner's current position, so every run reflects the latest selection.
     */
    private static final class EdgeRefresher implements Runnable {
        TaskFlowBuilderFragment fragment;
        DlgFlowStepEasyBinding stepBinding;
        DlgFlowEdgeSettingsBinding settingsBinding;
        ETaskType taskType;
        DlgFlowStepEasyTabbedBinding tabbedBinding;

        EdgeRefresher(TaskFlowBuilderFragment fragment, DlgFlowStepEasyBinding stepBinding,
                      DlgFlowEdgeSettingsBinding settingsBinding,
                      ETaskType taskType, DlgFlowStepEasyTabbedBinding tabbedBinding) {
            this.fragment = fragment;
            this.stepBinding = stepBinding;
            this.settingsBinding = settingsBinding;
            this.taskType = taskType;
            this.tabbedBinding = tabbedBinding;
        }

        @Override
        public void run() {
            onStepTypeSelected(fragment, stepBinding, settingsBinding, taskType, tabbedBinding);
        }
    }

    /**
     * Rebuilds the easy sentence for the add-step dialog with its inputs enabled.
     */
    private static final class EdgeStepRefresher implements Runnable {
        TaskFlowBuilderFragment fragment;
        DlgFlowStepEasyBinding stepBinding;
        EasyAddDraft draft;
        String[] operators;

        EdgeStepRefresher(TaskFlowBuilderFragment fragment, DlgFlowStepEasyBinding stepBinding,
                          EasyAddDraft draft, String[] operators) {
            this.fragment = fragment;
            this.stepBinding = stepBinding;
            this.draft = draft;
            this.operators = operators;
        }

        @Override
        public void run() {
            applyStepEasyDefault(fragment, stepBinding, draft, operators);
        }
    }

    /**
     * Builds the dialog that adds the root step. The type spinner starts at the draft's action,
     * clamped to the four labels, and recipients start from an empty list with no event. The
     * sentence and recipients tab are refreshed once up front and again on every type or checkbox
     * change. "Pick existing" closes this dialog and opens the task picker instead, and apply
     * closes it only when submitForm accepts the draft.
     */
    public static void showStepDialog(TaskFlowBuilderFragment fragment, EasyAddDraft draft,
                                      FrameLayout container, BottomAppBar toolbar,
                                      CrashReporter dialog) {
        View root = LayoutInflater.from(fragment.context)
                .inflate(R.layout.dlg_flow_step_easy_tabbed, container, false);
        // Fills the container in both directions, since it was inflated without being attached.
        root.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Added by hand because inflate was told not to attach the view to the container.
        container.addView(root);

        DlgFlowStepEasyTabbedBinding tabbedBinding = DlgFlowStepEasyTabbedBinding.bind(root);
        DlgFlowStepEasyBinding stepBinding = tabbedBinding.flowStepEasyInclude;

        dialog.setTitle(R.string.flow_add_root_title);
        stepBinding.flowStepEasySectionTitle.setText(R.string.flow_root_easy_section_title);
        fragment.setupStepEasy(stepBinding, draft, true);
        fragment.setupTabbed(tabbedBinding);

        String[] typeLabels = {
                fragment.getString(R.string.flow_step_type_reply),
                fragment.getString(R.string.flow_step_type_send),
                fragment.getString(R.string.flow_step_type_forward),
                fragment.getString(R.string.flow_step_type_alarm)
        };

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(
                fragment.context,
                R.layout.spinner_item_flow, android.R.id.text1,
                typeLabels);
        typeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_flow);
        stepBinding.flowStepEasySpnType.setAdapter(typeAdapter);
        // Clamps a stored action to the valid positions: 7 selects 3 and -2 selects 0.
        stepBinding.flowStepEasySpnType.setSelection(Math.max(0, Math.min(typeLabels.length - 1, draft.action)));

        ArrayList<SharedSmsContact> emptyContacts = new ArrayList<>();
        // A new root step starts with a fresh empty recipient list and no event to load recipients
        // from.
        fragment.setupRecipients(tabbedBinding.flowRecipientsInclude, emptyContacts, null);
        Runnable toggleRecipients = new RecipientsRefresher(fragment, stepBinding, tabbedBinding);

        String[] operators = {
                fragment.getString(R.string.flow_edge_keyword_equals),
                fragment.getString(R.string.flow_edge_keyword_contains),
                fragment.getString(R.string.flow_edge_keyword_starts_with),
                fragment.getString(R.string.flow_edge_keyword_ends_with),
                fragment.getString(R.string.flow_edge_keyword_not_contains)
        };

        // Restored before the change listener is attached, so setting it here does not fire that
        // listener.
        stepBinding.flowStepEasyChkCondition.setChecked(draft.conditionChecked);
        stepBinding.flowStepEasyBtnHelpTop.setOnClickListener(v ->
                FlowStepFactory.showHelp(v,
                        fragment.getString(R.string.flow_step_easy_help_dialog)));
        stepBinding.flowStepEasyBtnHelpSentence.setOnClickListener(v ->
                FlowStepFactory.showHelp(v,
                        fragment.getString(R.string.flow_step_easy_help_sentence)));

        Runnable toggleStep = new StepRefresher(fragment, stepBinding, draft, operators);

        stepBinding.flowStepEasySpnType.setOnItemSelectedListener(
                new StepTypeSelectedListener(draft, toggleRecipients, toggleStep));
        stepBinding.flowStepEasyChkCondition.setOnCheckedChangeListener((buttonView, isChecked) -> {
            draft.conditionChecked = isChecked;
            toggleStep.run();
        });
        // Run once explicitly so the sentence and recipients tab match the draft without waiting
        // for a spinner callback.
        toggleStep.run();
        toggleRecipients.run();

        stepBinding.flowStepEasyBtnPickExisting.setVisibility(View.VISIBLE);
        stepBinding.flowStepEasyBtnPickExisting.setOnClickListener(v -> {
            // This dialog is closed before the task picker opens, so the two are never shown
            // together.
            dialog.dismiss();
            fragment.showTaskPicker(true, null);
        });

        // Apply and close are menu items with action views, so the click listeners go on those
        // views and not on the items.
        toolbar.inflateMenu(R.menu.menu_flow_step_dlg);
        Menu menu = toolbar.getMenu();
        menu.findItem(R.id.menu_apply).getActionView().setOnClickListener(v -> {
            fragment.readStepTitle(stepBinding, draft);
            // When submitForm returns false the dialog stays open and the draft keeps what the
            // user entered.
            if (fragment.submitForm(draft)) {
                dialog.dismiss();
            }
        });
        menu.findItem(R.id.menu_close).getActionView().setOnClickListener(new AddCloseListener(dialog));
    }

    private static final class AddCloseListener implements View.OnClickListener {
        CrashReporter dialog;

        AddCloseListener(CrashReporter dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Records the chosen position in the draft, then rebuilds the sentence before refreshing the
     * recipients tab, so both see the new type.
     */
    private static final class StepTypeSelectedListener implements AdapterView.OnItemSelectedListener {
        Runnable toggleRecipients;
        Runnable toggleStep;
        EasyAddDraft draft;

        StepTypeSelectedListener(EasyAddDraft draft, Runnable toggleRecipients, Runnable toggleStep) {
            this.draft = draft;
            this.toggleRecipients = toggleRecipients;
            this.toggleStep = toggleStep;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            draft.action = position;
            toggleStep.run();
            toggleRecipients.run();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Maps the spinner's current position to a task type and shows the recipients tab only for SMS
     * types; unlike the add-step refresh, no checkbox or parent type is consulted.
     */
    private static final class RecipientsRefresher implements Runnable {
        TaskFlowBuilderFragment fragment;
        DlgFlowStepEasyBinding stepBinding;
        DlgFlowStepEasyTabbedBinding tabbedBinding;

        RecipientsRefresher(TaskFlowBuilderFragment fragment, DlgFlowStepEasyBinding stepBinding,
                            DlgFlowStepEasyTabbedBinding tabbedBinding) {
            this.fragment = fragment;
            this.stepBinding = stepBinding;
            this.tabbedBinding = tabbedBinding;
        }

        @Override
        public void run() {
            ETaskType selectedType = fragment.taskTypeFromCode(stepBinding.flowStepEasySpnType.getSelectedItemPosition());
            fragment.toggleRecipientsTab(tabbedBinding, fragment.isSmsType2(selectedType));
            fragment.onTaskTypeChanged(selectedType);
        }
    }

    /**
     * Rebuilds the easy sentence for the root-add dialog with its inputs enabled.
     */
    private static final class StepRefresher implements Runnable {
        TaskFlowBuilderFragment fragment;
        DlgFlowStepEasyBinding stepBinding;
        EasyAddDraft draft;
        String[] operators;

        StepRefresher(TaskFlowBuilderFragment fragment, DlgFlowStepEasyBinding stepBinding,
                      EasyAddDraft draft, String[] operators) {
            this.fragment = fragment;
            this.stepBinding = stepBinding;
            this.draft = draft;
            this.operators = operators;
        }

        @Override
        public void run() {
            applyStepEasyDefault(fragment, stepBinding, draft, operators);
        }
    }

    /**
     * Closes the dialog; the view argument lets it serve as a click handler and is not used.
     */
    public static void dismissDialogView(CrashReporter dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Closes the root edit dialog without saving.
     */
    private static final class RootCloseListener implements View.OnClickListener {
        CrashReporter dialog;

        RootCloseListener(CrashReporter dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Rebuilds the easy sentence for the root edit dialog with its inputs enabled.
     */
    private static final class EasyStepRefresher implements Runnable {
        TaskFlowBuilderFragment fragment;
        DlgFlowStepEasyBinding stepBinding;
        EasyAddDraft draft;
        String[] operators;

        EasyStepRefresher(TaskFlowBuilderFragment fragment, DlgFlowStepEasyBinding stepBinding,
                          EasyAddDraft draft, String[] operators) {
            this.fragment = fragment;
            this.stepBinding = stepBinding;
            this.draft = draft;
            this.operators = operators;
        }

        @Override
        public void run() {
            applyStepEasyDefault(fragment, stepBinding, draft, operators);
        }
    }

    /**
     * Builds the dialog that edits an existing root step. The step type is fixed: the spinner
     * shows the draft's action but is disabled and dimmed, and it has no selection listener.
     * Recipients are loaded from the event, the recipients tab follows the event's stored type,
     * and "pick existing" is hidden. Apply closes the dialog only when saveEditedStep accepts the
     * changes.
     */
    public static void showRootEditDialog(TaskFlowBuilderFragment fragment, EasyAddDraft draft,
                                          EventModel event, FrameLayout container,
                                          BottomAppBar toolbar, CrashReporter dialog) {
        View root = LayoutInflater.from(fragment.context)
                .inflate(R.layout.dlg_flow_step_easy_tabbed, container, false);
        root.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(root);

        DlgFlowStepEasyTabbedBinding tabbedBinding = DlgFlowStepEasyTabbedBinding.bind(root);
        DlgFlowStepEasyBinding stepBinding = tabbedBinding.flowStepEasyInclude;

        dialog.setTitle(R.string.flow_edit_root_title);
        stepBinding.flowStepEasySectionTitle.setText(R.string.flow_root_easy_section_title);
        fragment.setupStepEasy(stepBinding, draft, true);
        fragment.setupTabbed(tabbedBinding);

        String[] typeLabels = {
                fragment.getString(R.string.flow_step_type_reply),
                fragment.getString(R.string.flow_step_type_send),
                fragment.getString(R.string.flow_step_type_forward),
                fragment.getString(R.string.flow_step_type_alarm)
        };

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(
                fragment.context,
                R.layout.spinner_item_flow, android.R.id.text1,
                typeLabels);
        typeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_flow);
        stepBinding.flowStepEasySpnType.setAdapter(typeAdapter);
        stepBinding.flowStepEasySpnType.setSelection(draft.action);
        // Disabled and set to 0.38 alpha so the stored type is visible but cannot be changed.
        stepBinding.flowStepEasySpnType.setEnabled(false);
        stepBinding.flowStepEasySpnType.setAlpha(0.38f);

        ETaskType taskType = event.TaskType;
        // Recipients already stored for this event, handed to setupRecipients together with the
        // event.
        ArrayList<SharedSmsContact> existingContacts = fragment.loadContacts(event);
        fragment.setupRecipients(tabbedBinding.flowRecipientsInclude, existingContacts, event);
        // Follows the event's stored type rather than the spinner, since the spinner cannot change
        // here.
        fragment.toggleRecipientsTab(tabbedBinding, fragment.isSmsType2(taskType));
        fragment.onTaskTypeChanged(taskType);
        TabLayout tabLayout = tabbedBinding.flowStepEasyTabLayout;
        // Checked after toggleRecipientsTab so the count reflects that call; with one tab or none
        // the tab strip is hidden.
        tabLayout.setVisibility(tabLayout.getTabCount() > 1 ? View.VISIBLE : View.GONE);

        String[] operators = {
                fragment.getString(R.string.flow_edge_keyword_equals),
                fragment.getString(R.string.flow_edge_keyword_contains),
                fragment.getString(R.string.flow_edge_keyword_starts_with),
                fragment.getString(R.string.flow_edge_keyword_ends_with),
                fragment.getString(R.string.flow_edge_keyword_not_contains)
        };

        // the condition checkbox is only offered for the reply type
        boolean isReplyType = draft.action == 0;
        stepBinding.flowStepEasyChkCondition.setVisibility(isReplyType ? View.VISIBLE : View.GONE);
        // Restored before its listener is attached, so this does not trigger a rebuild.
        stepBinding.flowStepEasyChkCondition.setChecked(draft.conditionChecked);
        stepBinding.flowStepEasyBtnHelpTop.setOnClickListener(v ->
                FlowStepFactory.showHelp(v,
                        fragment.getString(R.string.flow_step_easy_help_dialog)));
        stepBinding.flowStepEasyBtnHelpSentence.setOnClickListener(v ->
                FlowStepFactory.showHelp(v,
                        fragment.getString(R.string.flow_step_easy_help_sentence)));

        stepBinding.flowStepEasyBtnPickExisting.setVisibility(View.GONE);

        Runnable toggleStep = new EasyStepRefresher(fragment, stepBinding, draft, operators);

        stepBinding.flowStepEasyChkCondition.setOnCheckedChangeListener((buttonView, isChecked) -> {
            draft.conditionChecked = isChecked;
            toggleStep.run();
        });
        // A single initial rebuild; no recipients runnable is needed, since the type cannot change
        // afterwards.
        toggleStep.run();

        toolbar.inflateMenu(R.menu.menu_flow_step_dlg);
        Menu menu = toolbar.getMenu();
        menu.findItem(R.id.menu_apply).getActionView().setOnClickListener(v -> {
            fragment.readStepTitle(stepBinding, draft);
            if (fragment.saveEditedStep(event, draft)) {
                dialog.dismiss();
            }
        });
        menu.findItem(R.id.menu_close).getActionView().setOnClickListener(new RootCloseListener(dialog));
    }

    /**
     * Builds the dialog that adds a step under parentEvent, which may be null, and fills the edge
     * settings with defaults. The previous-task requirement starts at the state's default. The
     * recipients box is checked exactly when isReplyAllowed holds for the parent. The time limit
     * is off and hidden but preset to one day, and both endpoint boxes are unchecked. Apply passes
     * the draft, the settings and the state to createStep and closes the dialog only when that
     * succeeds.
     */
    public static void showAddStepDialog(TaskFlowBuilderFragment fragment, EventModel parentEvent,
                                         EasyAddDraft draft, FrameLayout container,
                                         BottomAppBar toolbar, CrashReporter dialog) {
        View root = LayoutInflater.from(fragment.context)
                .inflate(R.layout.dlg_flow_step_easy_tabbed, container, false);
        root.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(root);

        DlgFlowStepEasyTabbedBinding tabbedBinding = DlgFlowStepEasyTabbedBinding.bind(root);
        DlgFlowStepEasyBinding stepBinding = tabbedBinding.flowStepEasyInclude;
        DlgFlowEdgeSettingsBinding settingsBinding = tabbedBinding.flowEdgeInclude;

        dialog.setTitle(R.string.flow_add_step_title);
        fragment.prepareEdgeSection(tabbedBinding);

        ETaskType parentType;
        if (parentEvent != null) {
            parentType = parentEvent.TaskType;
        } else {
            parentType = null;
        }
        // If the default requirement sits at position 2 of the list, position 2 is selected; if it
        // is missing, indexOf gives -1 and position 0 is used.
        EdgeConditionState state = fragment.buildEdgeState(settingsBinding, parentType);
        int requirementIndex = state.requirements.indexOf(state.defaultRequirement);
        settingsBinding.flowEdgeSpnPreviousTaskReq.setSelection(requirementIndex < 0 ? 0 : requirementIndex);

        boolean replyAllowed = fragment.isReplyAllowed(parentEvent);
        settingsBinding.flowEdgeChkRecipients.setChecked(replyAllowed);
        settingsBinding.flowEdgeChkTimeLimit.setChecked(false);
        settingsBinding.flowEdgeTimeLimitContainer.setVisibility(View.GONE);
        // Preset so that enabling the time limit starts at 1 day.
        settingsBinding.flowEdgeTxtTimeLimitValue.setText("1");
        // The unit spinner's positions are taken to follow ETimeLimitUnit values, so days is
        // selected through its getValue.
        settingsBinding.flowEdgeSpnTimeLimitUnit.setSelection(ETimeLimitUnit.days.getValue());
        settingsBinding.flowEdgeChkEndpoint.setChecked(false);
        settingsBinding.flowEdgeChkRecipientEndpoint.setChecked(false);

        ArrayList<SharedSmsContact> emptyContacts = new ArrayList<>();
        fragment.setupRecipients(tabbedBinding.flowRecipientsInclude, emptyContacts, null);

        Runnable toggleRecipients = new EdgeRefresher(fragment, stepBinding, settingsBinding, parentType, tabbedBinding);
        // Checking the box when replies are not allowed unchecks it at once and shows an error.
        // That setChecked(false) runs this listener again with false, and that run reaches the
        // recipients refresh.
        settingsBinding.flowEdgeChkRecipients.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && !replyAllowed) {
                buttonView.setChecked(false);
                fragment.showUnsupportedParentError();
                return;
            }
            toggleRecipients.run();
        });

        String[] typeLabels = {
                fragment.getString(R.string.flow_step_type_reply),
                fragment.getString(R.string.flow_step_type_send),
                fragment.getString(R.string.flow_step_type_forward),
                fragment.getString(R.string.flow_step_type_alarm)
        };

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(
                fragment.context,
                R.layout.spinner_item_flow, android.R.id.text1,
                typeLabels);
        typeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_flow);
        stepBinding.flowStepEasySpnType.setAdapter(typeAdapter);
        // Clamped to positions 0 to 3, matching the four type labels.
        stepBinding.flowStepEasySpnType.setSelection(Math.max(0, Math.min(3, draft.action)));

        String[] operators = {
                fragment.getString(R.string.flow_edge_keyword_equals),
                fragment.getString(R.string.flow_edge_keyword_contains),
                fragment.getString(R.string.flow_edge_keyword_starts_with),
                fragment.getString(R.string.flow_edge_keyword_ends_with),
                fragment.getString(R.string.flow_edge_keyword_not_contains)
        };

        stepBinding.flowStepEasyChkCondition.setChecked(draft.conditionChecked);
        stepBinding.flowStepEasyBtnHelpTop.setOnClickListener(v ->
                FlowStepFactory.showHelp(v,
                        fragment.getString(R.string.flow_step_easy_help_dialog)));
        stepBinding.flowStepEasyBtnHelpSentence.setOnClickListener(v ->
                FlowStepFactory.showHelp(v,
                        fragment.getString(R.string.flow_step_easy_help_sentence)));

        Runnable toggleStep = new EdgeStepRefresher(fragment, stepBinding, draft, operators);

        stepBinding.flowStepEasySpnType.setOnItemSelectedListener(
                new EdgeTypeSelectedListener(draft, toggleRecipients, toggleStep));
        stepBinding.flowStepEasyChkCondition.setOnCheckedChangeListener((buttonView, isChecked) -> {
            draft.conditionChecked = isChecked;
            toggleStep.run();
        });
        toggleStep.run();
        // The recipients refresh takes the parent's type and the checkbox into account, so its
        // result depends on the settings set above.
        toggleRecipients.run();
        fragment.setupStepEasy(stepBinding, draft, true);

        stepBinding.flowStepEasyBtnPickExisting.setVisibility(View.VISIBLE);
        stepBinding.flowStepEasyBtnPickExisting.setOnClickListener(v -> {
            dialog.dismiss();
            // Unlike the root dialog, the picker is opened with false and the parent event.
            fragment.showTaskPicker(false, parentEvent);
        });

        toolbar.inflateMenu(R.menu.menu_flow_step_dlg);
        Menu menu = toolbar.getMenu();
        menu.findItem(R.id.menu_apply).getActionView().setOnClickListener(v -> {
            fragment.readStepTitle(stepBinding, draft);
            // The state built earlier is passed along, so createStep sees the same requirement
            // list the spinner was filled from.
            if (fragment.createStep(parentEvent, draft, settingsBinding, state)) {
                dialog.dismiss();
            }
        });
        menu.findItem(R.id.menu_close).getActionView().setOnClickListener(new EdgeCloseListener(dialog));
    }

    /**
     * Passes the enabled flag through to bindEasySentence; the default variant below always passes
     * true.
     */
    public static void applyStepEasyWith(TaskFlowBuilderFragment fragment, DlgFlowStepEasyBinding stepBinding,
                                         EasyAddDraft draft, String[] operators,
                                         boolean enabled) {
        fragment.bindEasySentence(stepBinding, draft, operators, enabled);
    }

    public static void applyStepEasyDefault(TaskFlowBuilderFragment fragment, DlgFlowStepEasyBinding stepBinding,
                                            EasyAddDraft draft, String[] operators) {
        fragment.bindEasySentence(stepBinding, draft, operators, true);
    }

    /**
     * Reads the recipients tab position, 2 unless it has been changed.
     */
    public static int getRecipientsTabIndex(TaskFlowBuilderFragment fragment) {
        return fragment.recipientsTabIndex;
    }

    /**
     * Delegates to confirmConvertToNormal and returns true, so the menu click counts as handled.
     */
    public static boolean onConvertClicked(TaskFlowBuilderFragment fragment, TaskFlowEdge edge, EventModel event,
                                           ETaskType taskType, DlgFlowEdgeSettingsBinding settingsBinding,
                                           EdgeConditionState state, CrashReporter dialog, MenuItem item) {
        fragment.confirmConvertToNormal(edge, event, taskType, settingsBinding, state, dialog);
        return true;
    }

    /**
     * Same rule as onRecipientsOptionChanged, but it reads the step type from the spinner's
     * current position; taskType here is the parent's type.
     */
    public static void onStepTypeSelected(TaskFlowBuilderFragment fragment, DlgFlowStepEasyBinding stepBinding,
                                          DlgFlowEdgeSettingsBinding settingsBinding,
                                          ETaskType taskType,
                                          DlgFlowStepEasyTabbedBinding tabbedBinding) {
        ETaskType selectedType = fragment.taskTypeFromCode(stepBinding.flowStepEasySpnType.getSelectedItemPosition());
        fragment.toggleRecipientsTab(tabbedBinding, fragment.isSmsType2(selectedType)
                && (!settingsBinding.flowEdgeChkRecipients.isChecked() || !fragment.isSmsType2(taskType)));
        fragment.onTaskTypeChanged(selectedType);
    }

    /**
     * Asks for confirmation first: yes goes through DeleteConfirmListener to resetFlow, and no
     * just closes the alert. Any exception while building or showing the alert is logged and not
     * rethrown, and the click is reported as handled either way.
     */
    public static boolean onDeleteClicked(TaskFlowBuilderFragment fragment, MenuItem item) {
        try {
            new AlertDialog.Builder(fragment.context)
                    .setMessage(R.string.flow_delete_confirm)
                    .setPositiveButton(android.R.string.yes, new DeleteConfirmListener(fragment))
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return true;
    }

    /**
     * Forwards the positive button to onResetConfirmed.
     */
    private static final class DeleteConfirmListener implements DialogInterface.OnClickListener {
        TaskFlowBuilderFragment fragment;

        DeleteConfirmListener(TaskFlowBuilderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            onResetConfirmed(fragment, dialog, which);
        }
    }

    /**
     * Toggles the search panel; the clicked view is not used.
     */
    public static void onSearchToggle(TaskFlowBuilderFragment fragment, DlgFlowStepRecipientsBinding recipientsBinding,
                                      View v) {
        fragment.toggleSearchPanel(recipientsBinding);
    }

    /**
     * Resets the whole flow; which button was pressed is not checked, so it is wired only to the
     * positive button.
     */
    public static void onResetConfirmed(TaskFlowBuilderFragment fragment, DialogInterface dialogInterface, int which) {
        fragment.resetFlow();
    }

    /**
     * Closes the dialog; the view argument is not used.
     */
    public static void dismissAlert(CrashReporter dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Closes the bottom sheet; the view argument is not used.
     */
    public static void dismissDialog(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }
}

/*
 * The task flow builder screen. The flow is edited in memory through the dialogs below and
 * written to the database by saveFlow; loadFlow reads a stored one back.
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

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.j256.ormlite.dao.ForeignCollection;
import com.privitia.smartscheduler.AppFlags;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.ContactRepository;
import com.privitia.smartscheduler.PurchaseGuard;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.ScreenNavigator;
import com.privitia.smartscheduler.TokenManager;
import com.privitia.smartscheduler.Uti;
import com.privitia.smartscheduler.activities.AppContactSelectActivity;
import com.privitia.smartscheduler.activities.PhonebookSelectActivity;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.databinding.BsFlowChipTextBinding;
import com.privitia.smartscheduler.databinding.DlgFlowEaEditorBinding;
import com.privitia.smartscheduler.databinding.DlgFlowEaManagerBinding;
import com.privitia.smartscheduler.databinding.DlgFlowEdgeSettingsBinding;
import com.privitia.smartscheduler.databinding.DlgFlowSelectTaskBinding;
import com.privitia.smartscheduler.databinding.DlgFlowStepEasyBinding;
import com.privitia.smartscheduler.databinding.DlgFlowStepEasyTabbedBinding;
import com.privitia.smartscheduler.databinding.DlgFlowStepRecipientsBinding;
import com.privitia.smartscheduler.databinding.FragmentFlowBuilderBinding;
import com.privitia.smartscheduler.databinding.ListviewItemFlowEaBinding;
import com.privitia.smartscheduler.managers.AlarmServiceManager;
import com.privitia.smartscheduler.managers.ApiManager;
import com.privitia.smartscheduler.managers.CoreServiceManager;
import com.privitia.smartscheduler.managers.DialogManager;
import com.privitia.smartscheduler.models.AppSetting;
import com.privitia.smartscheduler.models.EConditionAction;
import com.privitia.smartscheduler.models.EConditionCondition;
import com.privitia.smartscheduler.models.EConditionTarget;
import com.privitia.smartscheduler.models.EEventSmsStatus;
import com.privitia.smartscheduler.models.EFlowPreviousTaskRequirement;
import com.privitia.smartscheduler.models.EMsgType;
import com.privitia.smartscheduler.models.EReplyOption;
import com.privitia.smartscheduler.models.ETaskFlowEaTiming;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.ETimeLimitUnit;
import com.privitia.smartscheduler.models.EventCondition;
import com.privitia.smartscheduler.models.FlowConditionConfig;
import com.privitia.smartscheduler.models.PhonebookContact;
import com.privitia.smartscheduler.models.PhonebookPhone;
import com.privitia.smartscheduler.models.SimpleItemModel;
import com.privitia.smartscheduler.models.TaskExtraData;
import com.privitia.smartscheduler.models.db.AppContact;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.SharedSmsContact;
import com.privitia.smartscheduler.models.db.TaskFlow;
import com.privitia.smartscheduler.models.db.TaskFlowEdge;
import com.privitia.smartscheduler.models.db.TaskFlowExtendedAction;
import com.privitia.smartscheduler.models.db.TaskFlowLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import adapters.FlowEdgeAdapter;
import adapters.LabelSpinnerAdapter;
import adapters.RecipientAdapter;
import helpers.ToolbarHelper;
import helpers.DatabaseOps;
import helpers.TooltipHelper;

/**
 * Holds the editing state of one flow and the helpers that build its step dialogs; most helpers
 * are static and take the fragment as their first argument, so they can be passed around as
 * listeners and method references.
 */
public class TaskFlowBuilderFragment extends BaseFragment {

    public static final String TAG = "TaskFlowBuilderFragment";
    public static final String TAG_EASY_ADD = "flowStepEasyAdd";
    public static final String TAG_ROOT_EASY_ADD = "flowRootEasyAdd";

    public FragmentFlowBuilderBinding binding;

    /**
     * saveFlow creates the TaskFlow when this is null, so after one save it always holds the
     * persisted flow whose Id the edges reference.
     */
    public TaskFlow taskFlow; // null for new flow
    public EventModel rootEvent; // the root task
    /**
     * setRootEvent creates this edge lazily with no parent, and saveFlow always stores it at
     * Position 0, ahead of the child edges.
     */
    public TaskFlowEdge rootEdge; // edge that holds the root task
    // Child edges of the flow, saved in this order
    public ArrayList<TaskFlowEdge> edges = new ArrayList<>();

    /**
     * Chooses the save strategy: when true, saveFlow updates stored edges in place and deletes the
     * dropped ones; when false, every edge is inserted fresh.
     * Decides both the toolbar title and which edit-only menu items are visible, so it has to be
     * set before initToolbar and setupMenu run.
     */
    public boolean isEditing = false;
    /**
     * Set only after a save finishes without an exception.
     */
    public boolean isDirty = false;

    /**
     * A set, so marking the same event id more than once keeps a single entry.
     */
    public final Set<Integer> editedEventIds = new HashSet<>();

    /**
     * The running convert-to-local request; onDestroy disposes it, so no result reaches a fragment
     * that is gone.
     */
    public Disposable convertRequest;

    // State restored in setupViews when the view is rebuilt
    public boolean awaitingDetail = false;
    /**
     * Id of an event waiting to be reloaded after the detail screen. 0 means none;
     * applyPendingEvent consumes the value and resets it.
     */
    public int detailEventId = 0;

    /**
     * Set together by the open-external button: pendingEdge holds a new edge carrying the settings
     * read from the dialog, and selectedEdge is the edge being edited; both are assigned before
     * the task detail screen is opened.
     */
    public TaskFlowEdge selectedEdge = null;     // edge whose condition dialog is reopened
    public TaskFlowEdge pendingEdge = null;      // passed along to that dialog
    public String savedTitle = null;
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

    /**
     * Adapter of the edge list. It is notified after every change to edges.
     */
    public FlowEdgeAdapter edgeAdapter;

    /**
     * Recipients currently picked in the open dialog; addMessageStep refuses to proceed while this
     * is null or empty.
     */
    public ArrayList<SharedSmsContact> contacts;
    public RecipientAdapter contactAdapter;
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
     * One extended action attached to an edge; actionId stays null until saveExtendedActions
     * stores it and writes the stored record's Id back. isNew is false for actions read back by
     * loadEdgeActions and true for steps created by addStepToEdge or addMessageStep.
     */
    public static class EdgeAction {
        public String actionId;
        public EventModel event;
        public boolean isNew;

        public EdgeAction(String actionId, EventModel event, boolean isNew) {
            this.actionId = actionId;
            this.event = event;
            this.isNew = isNew;
        }
    }

    /**
     * Form values carried between the step dialog's listeners and its apply handler; the listeners
     * write into it before each refresh, so the apply handler sees the latest choices.
     * action is a position in the reply/send/forward/alarm spinner (0 to 3), the codes createStep
     * decodes; message is the message body, description the forward number, matchType the
     * match-type index chosen on the "matchtype" chip and keyword the keyword.
     */
    public static class EasyAddDraft {
        // index of the selected step type (reply, send, forward, alarm)
        public int action = 0;
        public String title = "";
        public String message = "";
        public String description = "";
        public boolean conditionChecked = false;
        public int matchType = 0;
        public String keyword = "";
        public String shortRegion = "";

        public EasyAddDraft() {}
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
                                      TaskFlowEdge edge, Runnable refresh, FlowSheetDialog dialog,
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
            // Appended to the list that actionsFor gives for this edge, with a null actionId and
            // isNew set.
            fragment.actionsFor(edge).add(new EdgeAction(null, event, true));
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
     * Adapts a view click to showActionOptions; the clicked view itself is not used.
     */
    public static void onEditStepOptionsClicked(TaskFlowBuilderFragment fragment, TaskFlowEdge edge,
                                                EdgeAction action, Runnable refresh, View v) {
        fragment.showActionOptions(edge, action, refresh);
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
        fragment.toggleRecipientsTab(tabbedBinding, fragment.isSmsType(taskType)
                && (!settingsBinding.flowEdgeChkRecipients.isChecked() || !fragment.isSmsType(parentType)));
        fragment.onTaskTypeChanged(taskType);
    }

    /**
     * Closes the add-step dialog without saving anything.
     */
    private static final class EdgeCloseListener implements View.OnClickListener {
        FlowSheetDialog dialog;

        EdgeCloseListener(FlowSheetDialog dialog) {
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
     * Rebuilds the easy sentence for the add-step dialog with the step wording (isRoot false).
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
            applyStepEasyWith(fragment, stepBinding, draft, operators, false);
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
                                      FlowSheetDialog dialog) {
        View root = LayoutInflater.from(fragment.activity)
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
        fragment.setTitleVisibility(stepBinding, draft, true);
        fragment.setupRecipientsTabsOnly(tabbedBinding);

        String[] typeLabels = {
                fragment.getString(R.string.flow_step_type_reply),
                fragment.getString(R.string.flow_step_type_send),
                fragment.getString(R.string.flow_step_type_forward),
                fragment.getString(R.string.flow_step_type_alarm)
        };

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(
                fragment.activity,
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
                TooltipHelper.showTooltip(v,
                        fragment.getString(R.string.flow_step_easy_help_dialog)));
        stepBinding.flowStepEasyBtnHelpSentence.setOnClickListener(v ->
                TooltipHelper.showTooltip(v,
                        fragment.getString(R.string.flow_step_easy_help_sentence)));

        Runnable toggleStep = new StepRefresher(fragment, stepBinding, draft, operators);

        stepBinding.flowStepEasySpnType.setOnItemSelectedListener(
                new StepTypeSelectedListener(fragment, draft, stepBinding, toggleStep, toggleRecipients));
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
        FlowSheetDialog dialog;

        AddCloseListener(FlowSheetDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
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
            ETaskType selectedType = fragment.taskTypeForOption(stepBinding.flowStepEasySpnType.getSelectedItemPosition());
            fragment.toggleRecipientsTab(tabbedBinding, fragment.isSmsType(selectedType));
            fragment.onTaskTypeChanged(selectedType);
        }
    }

    /**
     * Rebuilds the easy sentence for the root-add dialog with the root wording.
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
    public static void dismissDialogView(FlowSheetDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Closes the root edit dialog without saving.
     */
    private static final class RootCloseListener implements View.OnClickListener {
        FlowSheetDialog dialog;

        RootCloseListener(FlowSheetDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Rebuilds the easy sentence for the root edit dialog with the root wording.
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
                                          BottomAppBar toolbar, FlowSheetDialog dialog) {
        View root = LayoutInflater.from(fragment.activity)
                .inflate(R.layout.dlg_flow_step_easy_tabbed, container, false);
        root.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(root);

        DlgFlowStepEasyTabbedBinding tabbedBinding = DlgFlowStepEasyTabbedBinding.bind(root);
        DlgFlowStepEasyBinding stepBinding = tabbedBinding.flowStepEasyInclude;

        dialog.setTitle(R.string.flow_edit_root_title);
        stepBinding.flowStepEasySectionTitle.setText(R.string.flow_root_easy_section_title);
        fragment.setTitleVisibility(stepBinding, draft, true);
        fragment.setupRecipientsTabsOnly(tabbedBinding);

        String[] typeLabels = {
                fragment.getString(R.string.flow_step_type_reply),
                fragment.getString(R.string.flow_step_type_send),
                fragment.getString(R.string.flow_step_type_forward),
                fragment.getString(R.string.flow_step_type_alarm)
        };

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(
                fragment.activity,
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
        ArrayList<SharedSmsContact> existingContacts = fragment.getContactsForEvent(event);
        fragment.setupRecipients(tabbedBinding.flowRecipientsInclude, existingContacts, event);
        // Follows the event's stored type rather than the spinner, since the spinner cannot change
        // here.
        fragment.toggleRecipientsTab(tabbedBinding, fragment.isSmsType(taskType));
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
                TooltipHelper.showTooltip(v,
                        fragment.getString(R.string.flow_step_easy_help_dialog)));
        stepBinding.flowStepEasyBtnHelpSentence.setOnClickListener(v ->
                TooltipHelper.showTooltip(v,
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
                                         BottomAppBar toolbar, FlowSheetDialog dialog) {
        View root = LayoutInflater.from(fragment.activity)
                .inflate(R.layout.dlg_flow_step_easy_tabbed, container, false);
        root.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(root);

        DlgFlowStepEasyTabbedBinding tabbedBinding = DlgFlowStepEasyTabbedBinding.bind(root);
        DlgFlowStepEasyBinding stepBinding = tabbedBinding.flowStepEasyInclude;
        DlgFlowEdgeSettingsBinding settingsBinding = tabbedBinding.flowEdgeInclude;

        dialog.setTitle(R.string.flow_add_step_title);
        fragment.setupStepTabs(tabbedBinding);

        ETaskType parentType;
        if (parentEvent != null) {
            parentType = parentEvent.TaskType;
        } else {
            parentType = null;
        }
        // If the default requirement sits at position 2 of the list, position 2 is selected; if it
        // is missing, indexOf gives -1 and position 0 is used.
        EdgeConditionState state = fragment.setupEdgeSettings(settingsBinding, parentType);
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
                fragment.activity,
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
                TooltipHelper.showTooltip(v,
                        fragment.getString(R.string.flow_step_easy_help_dialog)));
        stepBinding.flowStepEasyBtnHelpSentence.setOnClickListener(v ->
                TooltipHelper.showTooltip(v,
                        fragment.getString(R.string.flow_step_easy_help_sentence)));

        Runnable toggleStep = new EdgeStepRefresher(fragment, stepBinding, draft, operators);

        stepBinding.flowStepEasySpnType.setOnItemSelectedListener(
                new EdgeTypeSelectedListener(fragment, draft, stepBinding, settingsBinding, toggleStep, toggleRecipients));
        stepBinding.flowStepEasyChkCondition.setOnCheckedChangeListener((buttonView, isChecked) -> {
            draft.conditionChecked = isChecked;
            toggleStep.run();
        });
        toggleStep.run();
        // The recipients refresh takes the parent's type and the checkbox into account, so its
        // result depends on the settings set above.
        toggleRecipients.run();
        fragment.setTitleVisibility(stepBinding, draft, true);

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
     * Passes the isRoot flag through to renderEasySentence; the default variant below always passes
     * true, the root wording.
     */
    public static void applyStepEasyWith(TaskFlowBuilderFragment fragment, DlgFlowStepEasyBinding stepBinding,
                                         EasyAddDraft draft, String[] operators,
                                         boolean isRoot) {
        fragment.renderEasySentence(stepBinding, draft, operators, isRoot);
    }

    public static void applyStepEasyDefault(TaskFlowBuilderFragment fragment, DlgFlowStepEasyBinding stepBinding,
                                            EasyAddDraft draft, String[] operators) {
        fragment.renderEasySentence(stepBinding, draft, operators, true);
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
                                           EdgeConditionState state, FlowSheetDialog dialog, MenuItem item) {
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
        ETaskType selectedType = fragment.taskTypeForOption(stepBinding.flowStepEasySpnType.getSelectedItemPosition());
        fragment.toggleRecipientsTab(tabbedBinding, fragment.isSmsType(selectedType)
                && (!settingsBinding.flowEdgeChkRecipients.isChecked() || !fragment.isSmsType(taskType)));
        fragment.onTaskTypeChanged(selectedType);
    }

    /**
     * Asks for confirmation first: yes goes through DeleteConfirmListener to deleteFlow, and no
     * just closes the alert. Any exception while building or showing the alert is logged and not
     * rethrown, and the click is reported as handled either way.
     */
    public static boolean onDeleteClicked(TaskFlowBuilderFragment fragment, MenuItem item) {
        try {
            new AlertDialog.Builder(fragment.activity)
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
     * Forwards the positive button to deleteFlow.
     */
    private static final class DeleteConfirmListener implements DialogInterface.OnClickListener {
        TaskFlowBuilderFragment fragment;

        DeleteConfirmListener(TaskFlowBuilderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            fragment.deleteFlow();
        }
    }

    /**
     * Toggles the search panel; the clicked view is not used.
     */
    public static void onSearchToggle(TaskFlowBuilderFragment fragment, DlgFlowStepRecipientsBinding recipientsBinding,
                                      View v) {
        fragment.toggleRecipientSearch(recipientsBinding);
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
    public static void dismissAlert(FlowSheetDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Closes the bottom sheet; the view argument is not used.
     */
    public static void dismissDialog(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Ignores the key and always returns a new empty list; the ParentKey, ChildKey and EventKey
     * variants below behave the same way.
     */
    public static List createListForKey(UUID key) {
        return new ArrayList<>();
    }

    public static List createListForParentKey(UUID key) {
        return new ArrayList<>();
    }

    /**
     * Unlike onEasySentenceRefresh and onEasySentenceChanged, this passes true as the last
     * argument to renderEasySentence.
     */
    public static void bindEasySentenceDropdown(TaskFlowBuilderFragment fragment, DlgFlowStepEasyBinding step, EasyAddDraft draft, String[] keywordLabels) {
        fragment.renderEasySentence(step, draft, keywordLabels, true);
    }

    public static void onAddRootClick(TaskFlowBuilderFragment fragment, View view) {
        fragment.showRootEasyAdd(null);
    }

    /**
     * Click-listener form that only dismisses the given dialog; dismissDialogOnClick does the
     * same.
     */
    public static void dismissOnClick(FlowSheetDialog dialog, View view) {
        dialog.dismiss();
    }

    public static void onEasySentenceRefresh(TaskFlowBuilderFragment fragment, DlgFlowStepEasyBinding step, EasyAddDraft draft, String[] keywordLabels) {
        fragment.renderEasySentence(step, draft, keywordLabels, false);
    }

    /**
     * Only an smsreply model gives per_reply_sent; every other type and a null model give
     * on_complete. For example, an alarm step runs on completion.
     */
    public static ETaskFlowEaTiming timingForModel(EventModel model) {
        if (model != null && model.TaskType == ETaskType.smsreply) {
            return ETaskFlowEaTiming.per_reply_sent;
        }
        return ETaskFlowEaTiming.on_complete;
    }

    public static List createListForChildKey(UUID key) {
        return new ArrayList<>();
    }

    public static void dispatchViewClick(TaskFlowBuilderFragment fragment, View view) {
        fragment.handleViewClick(view);
    }

    /**
     * Compares by EventKey only and is null-safe. If either event is null, or the first key is
     * null, the result is false, even when both arguments are the same instance.
     */
    public static boolean isSameEvent(EventModel first, EventModel second) {
        if (first != null && second != null) {
            UUID eventKey = first.EventKey;
            if (eventKey != null && eventKey.equals(second.EventKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any exception from saveFlow is logged rather than thrown, and true is always returned, so
     * the menu click counts as handled even if saving failed.
     */
    public static boolean onSaveMenuClick(TaskFlowBuilderFragment fragment, MenuItem item) {
        try {
            fragment.saveFlow();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return true;
    }

    /**
     * The spinner position is turned into a task type, the recipients tab is shown only for SMS
     * types, and the tab bar is hidden once one tab or none remains.
     */
    public static void syncStepTabVisibility(TaskFlowBuilderFragment fragment, DlgFlowStepEasyBinding step,
            DlgFlowStepEasyTabbedBinding tabbedBinding) {
        ETaskType type = fragment.taskTypeForOption(step.flowStepEasySpnType.getSelectedItemPosition());
        fragment.toggleRecipientsTab(tabbedBinding, fragment.isSmsType(type));
        fragment.onTaskTypeChanged(type);
        TabLayout tabLayout = tabbedBinding.flowStepEasyTabLayout;
        tabLayout.setVisibility(tabLayout.getTabCount() > 1 ? View.VISIBLE : View.GONE);
    }

    public static void onEasySentenceChanged(TaskFlowBuilderFragment fragment, DlgFlowStepEasyBinding step, EasyAddDraft draft, String[] keywordLabels) {
        fragment.renderEasySentence(step, draft, keywordLabels, false);
    }

    /**
     * Only the Yes button carries a listener (which calls resetFlow); No has a null listener, so
     * it just closes the prompt.
     */
    public static boolean onResetMenuClick(TaskFlowBuilderFragment fragment, MenuItem item) {
        try {
            new AlertDialog.Builder(fragment.activity).setMessage(R.string.flow_reset_confirm)
                    .setPositiveButton(android.R.string.yes, (d, which) -> onResetConfirmed(fragment, d, which))
                    .setNegativeButton(android.R.string.no, null).show();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return true;
    }

    /**
     * initialTab 1 opens on the second tab. openExternal hides the sentence editor and shows a
     * button that opens the task itself. When overrideEdge is not null, it supplies the condition
     * config and endpoint flags in place of edge, while edge still supplies the parent and child
     * types, the cycle check and the remove and save targets.
     */
    public static void populateStepDialog(TaskFlowBuilderFragment fragment, int initialTab, boolean openExternal, EasyAddDraft draft,
            TaskFlowEdge edge, TaskFlowEdge overrideEdge, EventModel target, FrameLayout contentLayout,
            BottomAppBar actionBar, FlowSheetDialog dlg) {
        // The content is inflated against contentLayout without being attached, so layout params
        // resolve, then it is set to MATCH_PARENT and added to fill the frame.
        View content = LayoutInflater.from(fragment.activity).inflate(R.layout.dlg_flow_step_easy_tabbed, contentLayout, false);
        content.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentLayout.addView(content);

        DlgFlowStepEasyTabbedBinding tabbedBinding = DlgFlowStepEasyTabbedBinding.bind(content);
        DlgFlowStepEasyBinding stepBinding = tabbedBinding.flowStepEasyInclude;
        DlgFlowEdgeSettingsBinding settingsBinding = tabbedBinding.flowEdgeInclude;
        dlg.setTitle(R.string.flow_edit_step_title);

        fragment.setupStepTabs(tabbedBinding);
        // Relies on setupStepTabs having created at least two tabs before this runs.
        if (initialTab == 1) {
            tabbedBinding.flowStepEasyTabLayout.getTabAt(1).select();
        }
        // External mode hides the type spinner, condition checkbox, sentence, pick-existing
        // button, header and divider, leaving only the open-external control; setTitleVisibility gets
        // false here.
        if (openExternal) {
            stepBinding.flowStepEasySpnType.setVisibility(View.GONE);
            stepBinding.flowStepEasyChkCondition.setVisibility(View.GONE);
            stepBinding.flowStepEasySentenceContainer.setVisibility(View.GONE);
            stepBinding.flowStepEasyBtnPickExisting.setVisibility(View.GONE);
            stepBinding.chooseSubTaskTypeHeaderContainer.setVisibility(View.GONE);
            stepBinding.flowStepContentDivider.setVisibility(View.GONE);
            stepBinding.flowStepEasyBtnOpenExternalContainer.setVisibility(View.VISIBLE);
            fragment.setTitleVisibility(stepBinding, draft, false);
            stepBinding.flowStepEasyBtnHelpTop.setOnClickListener(v ->
                    TooltipHelper.showTooltip(v, fragment.getString(R.string.flow_open_task_desc)));
        } else {
            // The array order defines draft.action: 0 reply, 1 send, 2 forward, 3 alarm.
            String[] actionOptions = new String[]{
                    fragment.getString(R.string.flow_step_type_reply),
                    fragment.getString(R.string.flow_step_type_send),
                    fragment.getString(R.string.flow_step_type_forward),
                    fragment.getString(R.string.flow_step_type_alarm)
            };
            ArrayAdapter actionAdapter = new ArrayAdapter<>(fragment.activity, R.layout.spinner_item_flow, android.R.id.text1, actionOptions);
            actionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_flow);
            stepBinding.flowStepEasySpnType.setAdapter(actionAdapter);
            stepBinding.flowStepEasySpnType.setSelection(draft.action);
            // Disabled and dimmed to 0.38 alpha so the action type shows but cannot be changed
            // while editing an existing step.
            stepBinding.flowStepEasySpnType.setEnabled(false);
            stepBinding.flowStepEasySpnType.setAlpha(0.38f);

            // Labels in this order (equals, contains, starts with, ends with, not contains) are
            // handed to the sentence refresher as the keyword choices.
            String[] conditionOptions = new String[]{
                    fragment.getString(R.string.flow_edge_keyword_equals),
                    fragment.getString(R.string.flow_edge_keyword_contains),
                    fragment.getString(R.string.flow_edge_keyword_starts_with),
                    fragment.getString(R.string.flow_edge_keyword_ends_with),
                    fragment.getString(R.string.flow_edge_keyword_not_contains)
            };
            // The condition checkbox is only offered for the first action type
            boolean hasCondition = draft.action == 0;
            stepBinding.flowStepEasyChkCondition.setVisibility(hasCondition ? View.VISIBLE : View.GONE);
            stepBinding.flowStepEasyChkCondition.setChecked(draft.conditionChecked);

            stepBinding.flowStepEasyBtnHelpTop.setOnClickListener(v ->
                    TooltipHelper.showTooltip(v, fragment.getString(R.string.flow_step_easy_help_dialog)));
            stepBinding.flowStepEasyBtnHelpSentence.setOnClickListener(v ->
                    TooltipHelper.showTooltip(v, fragment.getString(R.string.flow_step_easy_help_sentence)));
            stepBinding.flowStepEasyBtnPickExisting.setVisibility(View.GONE);

            fragment.setTitleVisibility(stepBinding, draft, true);

            // Runs once right away so the sentence matches the draft before any input, then again
            // on every toggle. The listener updates draft.conditionChecked before the rebuild so
            // the refresher reads the new value.
            Runnable refreshEasySentence = () -> onEasySentenceRefresh(fragment, stepBinding, draft, conditionOptions);
            stepBinding.flowStepEasyChkCondition.setOnCheckedChangeListener((btn, checked) -> {
                draft.conditionChecked = checked;
                refreshEasySentence.run();
            });
            refreshEasySentence.run();
        }

        // Null when the edge has no parent event; setupEdgeSettings and resolveRequirement then
        // receive a null type.
        ETaskType edgeTaskType = edge.getParentEvent() != null ? edge.getParentEvent().TaskType : null;
        EdgeConditionState state = fragment.setupEdgeSettings(settingsBinding, edgeTaskType);
        TaskFlowEdge source = overrideEdge != null ? overrideEdge : edge;
        FlowConditionConfig cfg = source.getConditionConfig();

        boolean canUseRecipients = fragment.isReplyAllowed(edge.getParentEvent());

        // Checked only if the config flag is set and the parent allows replies. A stored true
        // under a parent that cannot reply shows as unchecked.
        settingsBinding.flowEdgeChkRecipients.setChecked(cfg.IsOnlyRecipientsFromPrevious && canUseRecipients);
        settingsBinding.flowEdgeChkTimeLimit.setChecked(cfg.IsTimeLimitEnabled);
        settingsBinding.flowEdgeTimeLimitContainer.setVisibility(cfg.IsTimeLimitEnabled ? View.VISIBLE : View.GONE);
        settingsBinding.flowEdgeTxtTimeLimitValue.setText(String.valueOf(cfg.TimeLimitValue));
        ETimeLimitUnit unit = cfg.TimeLimitUnit;
        // Uses the unit's getValue as the spinner position, with days when no unit is stored.
        settingsBinding.flowEdgeSpnTimeLimitUnit.setSelection(unit != null ? unit.getValue() : ETimeLimitUnit.days.getValue());

        // Falls back step by step: the stored requirement (or the state default) is resolved for
        // the parent type. If that is not among the options, the default's position is used; if
        // that is missing too, position 0. For example, a requirement not offered for this parent
        // lands on the default.
        EFlowPreviousTaskRequirement selReq = fragment.resolveRequirement(edgeTaskType, cfg.PreviousTaskRequirement != null ? cfg.PreviousTaskRequirement : state.defaultRequirement);
        int reqPos = state.requirements.indexOf(selReq);
        if (reqPos < 0) {
            reqPos = state.requirements.indexOf(state.defaultRequirement);
        }
        if (reqPos < 0) {
            reqPos = 0;
        }
        settingsBinding.flowEdgeSpnPreviousTaskReq.setSelection(reqPos);

        settingsBinding.flowEdgeChkEndpoint.setChecked(source.IsEndpoint);
        // An edge that is not yet an endpoint and would create a cycle gets its endpoint checkbox
        // locked unchecked, with the label swapped for the warning text.
        if (!source.IsEndpoint && fragment.createsCycle(edge)) {
            settingsBinding.flowEdgeChkEndpoint.setEnabled(false);
            settingsBinding.flowEdgeChkEndpoint.setText(fragment.getString(R.string.flow_endpoint_label_with_warning,
                    fragment.getString(R.string.flow_endpoint_label), fragment.getString(R.string.flow_endpoint_duplicate_branch)));
        }

        ETaskType childType = edge.getChildEvent() != null ? edge.getChildEvent().TaskType : null;
        boolean recipientEndpointAllowed = fragment.supportsRecipientEndpoint(childType);
        // Clears IsRecipientEndpoint on source (edge or overrideEdge) as soon as the dialog opens,
        // not on Apply, whenever the child type does not allow recipient endpoints.
        if (!recipientEndpointAllowed) {
            source.IsRecipientEndpoint = false;
        }
        settingsBinding.flowEdgeRecipientEndpointRow.setVisibility(recipientEndpointAllowed ? View.VISIBLE : View.GONE);
        settingsBinding.flowEdgeChkRecipientEndpoint.setChecked(recipientEndpointAllowed && source.IsRecipientEndpoint);

        if (openExternal) {
            // Keep the edge settings and open the task itself for editing
            stepBinding.flowStepEasyBtnOpenExternal.setOnClickListener(v -> {
                // The new edge captures the dialog's current settings through applyEdgeSettings.
                // The fragment fields are set, then the dialog is dismissed, then the task detail
                // opens for target.
                TaskFlowEdge captured = new TaskFlowEdge();
                fragment.applyEdgeSettings(captured, childType, settingsBinding, state);

                fragment.pendingEdge = captured;
                fragment.selectedEdge = edge;
                dlg.dismiss();
                fragment.openTaskDetail(target);
            });
        }

        // Cleared so nothing from a previously opened dialog remains; they are rebuilt only in the
        // SMS branch below.
        fragment.contactAdapter = null;
        fragment.contacts = null;
        fragment.recipientsBinding = null;
        fragment.replyOptionAdapter = null;
        fragment.selectedReplyOption = null;
        // The recipients tab is set up only in sentence mode and only for an SMS child type.
        if (!openExternal && fragment.isSmsType(childType)) {
            ArrayList<SharedSmsContact> recipients = fragment.getContactsForEvent(target);
            fragment.setupRecipients(tabbedBinding.flowRecipientsInclude, recipients, target);

            Runnable refreshRecipientsUI = () -> onRecipientsOptionChanged(fragment, childType, settingsBinding, edgeTaskType, tabbedBinding);
            // Checking recipients when the parent cannot use them is undone and an error shown,
            // and the return skips the refresh. The else branch keeps the same guard without a
            // refresh.
            settingsBinding.flowEdgeChkRecipients.setOnCheckedChangeListener((btn, checked) -> {
                if (checked && !canUseRecipients) {
                    btn.setChecked(false);
                    fragment.showUnsupportedParentError();
                    return;
                }
                refreshRecipientsUI.run();
            });
            refreshRecipientsUI.run();
        } else {
            settingsBinding.flowEdgeChkRecipients.setOnCheckedChangeListener((btn, checked) -> {
                if (checked && !canUseRecipients) {
                    btn.setChecked(false);
                    fragment.showUnsupportedParentError();
                }
            });
        }

        // Closing the dialog asks to remove the edge, passing dismiss as the callback for after
        // confirmation; if the edge is no longer in edges, nothing happens.
        dlg.setOnCloseListener(v -> {
            int idx = fragment.edges.indexOf(edge);
            if (idx >= 0) {
                fragment.confirmRemoveEdge(idx, edge, dlg::dismiss);
            }
        });

        actionBar.inflateMenu(R.menu.menu_flow_step_dlg);
        Menu actionMenu = actionBar.getMenu();
        View applyView = actionMenu.findItem(R.id.menu_apply).getActionView();
        // The title is read into the draft first so saveEdgeEdit sees it; the dialog stays open
        // whenever saveEdgeEdit returns false.
        applyView.setOnClickListener(v -> {
            fragment.readStepTitle(stepBinding, draft);
            if (fragment.saveEdgeEdit(edge, target, draft, settingsBinding, state, openExternal)) {
                dlg.dismiss();
            }
        });

        actionMenu.findItem(R.id.menu_close).getActionView().setOnClickListener(v -> dismissOnClick(dlg, v));

        // The convert option is added only in sentence mode and only for a target already saved
        // (Id above 0). The second inflateMenu adds to the same menu, so actionMenu can find the
        // new item.
        if (!openExternal && target != null && target.Id > 0) {
            actionBar.inflateMenu(R.menu.menu_flow_step_dlg_convert);
            actionMenu.findItem(R.id.menu_convert_to_normal_task)
                    .setOnMenuItemClickListener(item -> onConvertClicked(fragment, edge, target, childType, settingsBinding, state, dlg, item));
        }
    }

    public static void onDialogDismissed(TaskFlowBuilderFragment fragment, DialogInterface dialogInterface) {
        fragment.refreshViews();
    }

    public static void confirmRemoveEdgeAt(TaskFlowBuilderFragment fragment, int index, TaskFlowEdge edge) {
        fragment.confirmRemoveEdge(index, edge, null);
    }

    public static void onEdgeClick(TaskFlowBuilderFragment fragment, TaskFlowEdge edge) {
        fragment.showEaManager(edge);
    }

    public static void onRecipientsRefresh(TaskFlowBuilderFragment fragment, DlgFlowStepRecipientsBinding recipients) {
        fragment.refreshRecipients(recipients);
    }

    /**
     * Requires login, otherwise only an error is shown. The delete runs on an IO thread and the
     * result is handled on the main thread, where loading is hidden first on both the result and
     * error paths. A false result, a failing local update or a stream error all end in the same
     * failure message.
     */
    public static void convertToLocal(TaskFlowBuilderFragment fragment, EventModel model, AppUtils.CompletionCallback callback) {
        if (!AppUtils.ensureLoggedIn(fragment.activity, false, true)) {
            fragment.showToastLong(fragment.getString(R.string.msg_login_required_delete_event));
            return;
        }
        String token = AppSetting.getInstant(fragment.activity).getAppToken();
        fragment.activity.showProgressDialog(false, null);
        fragment.convertRequest = Observable.fromCallable(() -> ApiManager.getInstant(fragment.activity).DeleteEvent(token, model.ServerId.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    fragment.activity.hideProgressDialog();
                    if (success) {
                        try {
                            // The server copy is gone, so the event now lives only on this device
                            model.IsCloud = false;
                            // All four cloud-link fields are cleared together before the single
                            // database update.
                            model.IsNeedToSync = false;
                            model.ServerId = null;
                            model.AppOwnerId = null;
                            CoreServiceManager.rawSaveEvent(fragment.activity.getHelper(), model);
                            fragment.showToast(fragment.getString(R.string.msg_converted_to_local));
                            // The callback runs only after the database update succeeded; if the
                            // update throws, the failure message is shown and the callback is
                            // skipped.
                            callback.onCompleted();
                            return;
                        } catch (Exception e) {
                            AppUtils.logException(e);
                            fragment.showToastLong(fragment.getString(R.string.msg_convert_to_local_failed));
                            return;
                        }
                    }
                    // Reached only when the server returns false.
                    fragment.showToastLong(fragment.getString(R.string.msg_convert_to_local_failed));
                }, error -> {
                    AppUtils.logException(error);
                    fragment.activity.hideProgressDialog();
                    fragment.showToastLong(fragment.getString(R.string.msg_convert_to_local_failed));
                });
    }

    public static void onRecipientOptionsBind(TaskFlowBuilderFragment fragment, DlgFlowStepRecipientsBinding recipients) {
        fragment.bindRecipientOption(recipients);
    }

    public static ETaskType taskTypeAt(TaskFlowBuilderFragment fragment, int position) {
        return fragment.taskTypeForOption(position);
    }

    public static void onAddRootStepClick(TaskFlowBuilderFragment fragment, View view) {
        fragment.showRootEasyAdd(null);
    }

    public static void onRootStepClick(TaskFlowBuilderFragment fragment, View view) {
        EventModel root = fragment.rootEvent;
        // Does nothing until a root event exists.
        if (root != null) {
            fragment.showStepEasyAddWithDraft(root, null);
        }
    }

    public static boolean checkRecipientEndpointType(TaskFlowBuilderFragment fragment, ETaskType type) {
        return fragment.supportsRecipientEndpoint(type);
    }

    public static List createListForEventKey(UUID key) {
        return new ArrayList<>();
    }

    public static void dismissDialogOnClick(FlowSheetDialog dialog, View view) {
        dialog.dismiss();
    }

    public static void showStepEasyAdd(TaskFlowBuilderFragment fragment, EventModel model) {
        fragment.showStepEasyAddWithDraft(model, null);
    }

    public static void onEdgeEdit(TaskFlowBuilderFragment fragment, TaskFlowEdge edge) {
        fragment.showStepEditorWithMode(edge, null, 1);
    }

    public static void onEdgeOptions(TaskFlowBuilderFragment fragment, TaskFlowEdge edge) {
        fragment.openStepEditor(edge);
    }

    public static boolean onLogMenuClick(TaskFlowBuilderFragment fragment, MenuItem item) {
        try {
            fragment.showLog();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return true;
    }

    public static int edgeIndexOf(TaskFlowBuilderFragment fragment, TaskFlowEdge edge) {
        return fragment.edges.indexOf(edge);
    }

    /**
     * Returns true when the number is not yet among the current recipients;
     * false when there is no recipient list or the number is empty.
     */
    public final boolean canAddPhoneNumber(String phoneNumber) {
        if (contacts != null && !TextUtils.isEmpty(phoneNumber)) {
            // The match ignores case and surrounding spaces: " AB12 " and "ab12" count as the same
            // number.
            String normalized = phoneNumber.toLowerCase().trim();
            ArrayList<SharedSmsContact> list = contacts;
            int size = list.size();
            int index = 0;
            while (index < size) {
                SharedSmsContact contact = list.get(index);
                // The index moves on before the call that may throw, so a failing contact is
                // skipped and the scan continues.
                index++;
                try {
                    String existing = contact.GetPhoneNumber();
                    if (existing != null && existing.toLowerCase().trim().equals(normalized)) {
                        return false;
                    }
                } catch (Exception e) {}
            }
            return true;
        }
        return false;
    }

    /**
     * Opens a bottom sheet with one text field. title is the title, text the starting text,
     * maxLength the maximum length, multiLine selects multi-line sentence input and isPhone selects
     * phone input. onApply receives the text when the user applies, or "" when the field has no
     * text; closing the sheet never calls it.
     */
    public final void showTextInputSheet(String title, String text, int maxLength, boolean multiLine, boolean isPhone, Consumer<String> onApply) {
        try {
            BottomSheetDialog sheet = new BottomSheetDialog(activity);
            BsFlowChipTextBinding sheetBinding = BsFlowChipTextBinding.inflate(LayoutInflater.from(activity));
            sheetBinding.bsFlowChipTextTitle.setText(title);

            int inputType = InputType.TYPE_CLASS_TEXT;
            // Phone input wins over multiLine, so with both flags set the field takes phone input
            // but still gets the 2 to 6 line sizing below.
            if (isPhone) {
                inputType = InputType.TYPE_CLASS_PHONE;
            } else if (multiLine) {
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            }
            sheetBinding.bsFlowChipTextInput.setInputType(inputType);

            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(maxLength);
            sheetBinding.bsFlowChipTextInput.setFilters(filters);
            sheetBinding.bsFlowChipTextInput.setText(text != null ? text : "");
            // Puts the cursor after the starting text so the user can keep typing; with a null
            // default the field is empty and no selection is set.
            if (text != null) sheetBinding.bsFlowChipTextInput.setSelection(text.length());
            if (multiLine) {
                sheetBinding.bsFlowChipTextInput.setMinLines(2);
                sheetBinding.bsFlowChipTextInput.setMaxLines(6);
            }

            sheetBinding.bsFlowChipTextBottomBar.inflateMenu(R.menu.menu_flow_step_dlg);
            Menu menu = sheetBinding.bsFlowChipTextBottomBar.getMenu();
            MenuItem applyItem = menu.findItem(R.id.menu_apply);
            applyItem.getActionView().setOnClickListener(v -> {
                // The sheet is dismissed before the callback runs, so a callback that opens
                // another sheet does not stack it on top of this one.
                sheet.dismiss();
                onApply.accept(sheetBinding.bsFlowChipTextInput.getText() != null ? sheetBinding.bsFlowChipTextInput.getText().toString() : "");
            });
            MenuItem closeItem = menu.findItem(R.id.menu_close);
            closeItem.getActionView().setOnClickListener(v -> dismissDialog(sheet, v));

            sheet.setContentView(sheetBinding.getRoot());
            sheet.show();
            sheetBinding.bsFlowChipTextInput.requestFocus();
        } catch (Exception x) {
            AppUtils.logException(x);
        }
    }

    /**
     * True only when the step type passes isSmsType and the "recipients from previous" checkbox
     * is unchecked, meaning the user must pick recipients by hand.
     */
    public final boolean isRecipientEntryNeeded(@Nullable ETaskType taskType, DlgFlowEdgeSettingsBinding settingsBinding) {
        return isSmsType(taskType) && !settingsBinding.flowEdgeChkRecipients.isChecked();
    }

    /**
     * Opens the SMS/WhatsApp send-action editor for an edge. With existing null it makes a new
     * step event; otherwise it edits existing.event. Applying goes through addMessageStep, which
     * receives refresh to run after the change.
     */
    public final void showSendActionEditor(TaskFlowEdge edge, @Nullable EdgeAction existing, boolean isWhatsApp, Runnable refresh) {
        try {
            boolean isNew = (existing == null);
            // When an action is edited, the event's own type decides the channel and the
            // isWhatsApp argument is ignored.
            if (!isNew) isWhatsApp = existing.event.isWhatsAppTaskForSend();

            final EventModel model = isNew ? createFlowStepEvent(isWhatsApp) : existing.event;
            // Copies into final locals because the dialog-content lambda below can only capture
            // effectively final values, and isNew and isWhatsApp are reassigned above.
            final boolean finalIsNew = isNew;
            final boolean finalIsWhatsApp = isWhatsApp;
            FlowSheetDialog sheet = new FlowSheetDialog();
            sheet.content = (layout, bar, dialog) -> {
                LayoutInflater inflater = LayoutInflater.from(activity);
                View contentView = inflater.inflate(R.layout.dlg_flow_ea_editor, layout, false);
                contentView.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                layout.addView(contentView);

                DlgFlowEaEditorBinding dlgBinding = DlgFlowEaEditorBinding.bind(contentView);

                dialog.setTitle(finalIsWhatsApp ? R.string.flow_ea_send_whatsapp_title : R.string.flow_ea_send_sms_title);

                // The timing hint follows the edge's own event rather than the action's event:
                // per_reply_sent shows the per-reply text, and every other timing shows the
                // on-complete text.
                ETaskFlowEaTiming timing = timingForModel(edge.Event);
                dlgBinding.flowEaEditorTimingHint.setText(getString(
                        timing == ETaskFlowEaTiming.per_reply_sent
                                ? R.string.flow_ea_timing_per_reply
                                : R.string.flow_ea_timing_on_complete));

                if (model.Description != null)
                    dlgBinding.flowEaTxtMessage.setText(model.Description);

                // Recipients come from the in-memory cache when this event already has edits
                // there, otherwise from the database.
                setupRecipients(dlgBinding.flowRecipientsInclude, getContactsForEvent(model), model);
                onTaskTypeChanged(ETaskType.sms);

                bar.inflateMenu(R.menu.menu_flow_step_dlg);
                final Menu menu = bar.getMenu();

                MenuItem applyItem = menu.findItem(R.id.menu_apply);
                applyItem.getActionView().setOnClickListener(v -> addMessageStep(this, dlgBinding, model, finalIsNew, edge, refresh, dialog, v));

                MenuItem closeItem = menu.findItem(R.id.menu_close);
                // Cancelling clears pending editor state before dismissing, so leftovers from this
                // sheet do not carry into the next editor.
                closeItem.getActionView().setOnClickListener(v -> {
                    resetPendingState();
                    // A step event made for a new action is dropped again when it is not added.
                    if (finalIsNew) deleteEvent(activity.getHelper(), model);
                    dialog.dismiss();
                });
            };
            sheet.show(getChildFragmentManager(), "flowEaSendEditor");
        } catch (Exception x) {
            AppUtils.logException(x);
        }
    }

    /**
     * Opens the step editor under parentEdge with no draft and mode 1.
     */
    public final void showStepEditorDefault(TaskFlowEdge parentEdge) {
        showStepEditor(parentEdge, null, 1, null);
    }

    /**
     * Adds an edge from parent event parentModel to child event childModel when every tree rule
     * holds: a parent exists, there is no self-loop, the parent has an edge, there is no duplicate
     * child under the same parent edge, and there is no cycle. On the first rule that fails it
     * shows that error and returns false; on success the new edge is appended and the tree is
     * redrawn.
     */
    public final boolean addStepEdge(EventModel parentModel, EventModel childModel) {
        if (parentModel == null) {
            showToastLong(getString(R.string.flow_error_no_root_task));
            return false;
        }
        if (isSameEvent(parentModel, childModel)) {
            showToastLong(getString(R.string.flow_error_self_loop)); // no self-loop
            return false;
        }

        // The new edge hangs off the edge that carries parentModel, not off parentModel itself, so a
        // parent event with no edge in the tree is treated like a missing root.
        TaskFlowEdge parentEdge = findEdgeForEvent(parentModel);
        if (parentEdge == null) {
            showToastLong(getString(R.string.flow_error_no_root_task));
            return false;
        }

        // No duplicate edge: same parent edge + same target event key
        for (TaskFlowEdge e : edges) {
            EventModel childEvent = e.getChildEvent();
            // The parent test uses ==, so it depends on ParentEdge pointing at the same instances
            // stored in edges, as loadFlow sets up.
            if (e.ParentEdge == parentEdge && isSameEvent(childEvent, childModel)) {
                showToastLong(getString(R.string.flow_error_duplicate_edge));
                return false;
            }
        }

        // No cycle
        if (isAncestorOf(parentModel.EventKey, childModel != null ? childModel.EventKey : null)) {
            showToastLong(getString(R.string.flow_error_cycle));
            return false;
        }

        TaskFlowEdge edge = new TaskFlowEdge();
        edge.ParentEdge = parentEdge;
        edge.Event = childModel;
        // Position equals the count of non-root edges before the add: with three child edges
        // already present, the new edge gets Position 3.
        edge.Position = edges.size();
        edge.IsEndpoint = false;
        edge.IsRecipientEndpoint = false;

        FlowConditionConfig cfg = new FlowConditionConfig();
        // A step under an SMS-type parent waits for the message to be sent; under any other parent
        // it waits for completion.
        if (isSmsType(parentModel.TaskType))
            cfg.PreviousTaskRequirement = EFlowPreviousTaskRequirement.message_sent;
        else
            cfg.PreviousTaskRequirement = EFlowPreviousTaskRequirement.completed;
        // When the parent does not allow replies, the step cannot limit itself to the previous
        // step's recipients, so that option is turned off.
        if (!isReplyAllowed(parentModel))
            cfg.IsOnlyRecipientsFromPrevious = false;
        edge.setConditionConfig(cfg);

        edges.add(edge);
        rebuildEdgeTree();
        return true;
    }

    /**
     * Opens the easy editor for the root event. It fills a draft from the stored event and then
     * lets the fields of existing replace it, so reopening after a sub-sheet keeps what the user
     * typed. It returns at once when there is no root or the root is a normal flow task.
     */
    public final void showRootEasyEditor(@Nullable EasyAddDraft existing) {
        try {
            EventModel rootModel = rootEvent;
            if (rootModel == null || rootModel.isFlowNormalTask()) return;

            EasyAddDraft draft = new EasyAddDraft();
            // Populate from existing data
            TaskExtraData extra = null;
            // Parses the extra JSON only when it is present; extra is assigned inside the
            // condition, and isFwd is true only when parsing succeeds and IsForward is set.
            final boolean isFwd = rootModel.TaskTypeCommonValue != null
                    && (extra = TaskExtraData.fromJson(rootModel.TaskTypeCommonValue)) != null
                    && extra.IsForward;

            // Applies the reverse of createStep's mapping. sms is tested first, so an sms root is
            // action 1 even if its extra data is marked forward; a forward reply is 2, alarm is 3,
            // anything else is 0.
            if (rootModel.TaskType == ETaskType.sms)
                draft.action = 1;
            else if (isFwd)
                draft.action = 2;
            else if (rootModel.TaskType == ETaskType.alarm)
                draft.action = 3;
            else
                draft.action = 0;

            // For a forward, Description holds the target number and fills the phone chip;
            // otherwise it holds the message text and fills the message chip.
            if (isFwd)
                draft.description = rootModel.Description != null ? rootModel.Description : "";
            else
                draft.message = rootModel.Description != null ? rootModel.Description : "";
            draft.title = rootModel.Title != null ? rootModel.Title : "";
            // Pre-populate condition chip from the first matching message condition
            if (rootModel.TaskTypeCommonValue != null) {
                TaskExtraData ex = TaskExtraData.fromJson(rootModel.TaskTypeCommonValue);
                if (ex != null && ex.Conditions != null) {
                    // Only the first content_message condition with accept_if_match is used. It
                    // turns on the keyword chip, stores the match-type index in matchType, and uses
                    // its value as the keyword.
                    for (EventCondition ec : ex.Conditions) {
                        if (ec.Target == EConditionTarget.content_message
                                && ec.Action == EConditionAction.accept_if_match) {
                            draft.conditionChecked = true;
                            draft.matchType = conditionToIndex(ec.Condition);
                            draft.keyword = ec.Value != null ? ec.Value : "";
                            break;
                        }
                    }
                }
            }
            // Override with the given editor state
            if (existing != null) {
                draft.action         = existing.action;
                draft.message        = existing.message != null ? existing.message : draft.message;
                draft.description    = existing.description  != null ? existing.description  : draft.description;
                draft.conditionChecked = existing.conditionChecked;
                draft.matchType        = existing.matchType;
                draft.keyword          = existing.keyword != null ? existing.keyword : draft.keyword;
            }

            FlowSheetDialog sheet = new FlowSheetDialog();
            sheet.content = (layout, bar, dialog) -> showRootEditDialog(this, draft, rootModel, layout, bar, dialog);
            sheet.show(getChildFragmentManager(), "flowRootEasyEdit");
        } catch (Exception x) {
            AppUtils.logException(x);
        }
    }

    /**
     * Adds a typed phone number as a recipient of the open recipients dialog. A number that
     * canAddPhoneNumber rejects shows an error; otherwise a shared contact record is created in
     * the database first and then appended to the list.
     */
    public final void addRecipient(String phone, String displayName) {
        try {
            if (contacts == null || recipientsBinding == null) return;

            if (!canAddPhoneNumber(phone)) {
                showToastLong(getString(R.string.flow_recipients_exists));
                return;
            }
            SharedSmsContact c = DatabaseOps.createSharedContact(activity.getHelper(), null, phone, "", displayName);
            addSharedContact(c, recipientsBinding);
        } catch (Exception x) {
            AppUtils.logException(x);
        }
    }

    // Load extended actions for all edges in the tree
    public final void loadEdgeActions(DatabaseHelper db) {
        // Rebuilds actionsByEdge from the database for the root edge and all child edges. Edges
        // with Id 0 or below have not been saved yet and are skipped, as are rows whose event id
        // is 0 or below or whose event no longer exists.
        try {
            actionsByEdge.clear();
            List<TaskFlowEdge> allEdges = new ArrayList<>();
            if (rootEdge != null) allEdges.add(rootEdge);
            allEdges.addAll(edges);
            for (TaskFlowEdge e : allEdges) {
                if (e == null || e.Id <= 0) continue;
                List<TaskFlowExtendedAction> ext = DatabaseOps.getExtendedActions(db, e.Id);
                if (ext == null || ext.isEmpty()) continue;
                // actionsFor returns the list stored for this edge instance, so adding to it
                // fills the map entry directly.
                ArrayList<EdgeAction> list = actionsFor(e);
                for (TaskFlowExtendedAction xa : ext) {
                    if (xa == null || xa.EventId <= 0) continue;
                    EventModel ev = db.getDaoEvent().queryForId(xa.EventId);
                    if (ev == null) continue;
                    // Loaded actions take xa.Id as their actionId and are marked not new.
                    list.add(new EdgeAction(xa.Id, ev, false));
                }
            }
        } catch (Exception x) {
            AppUtils.logException(x);
        }
    }

    public final void openStepEditor(TaskFlowEdge parentEdge) {
        showStepEditorWithDraft(parentEdge, null);
    }

    public final void addSharedContact(SharedSmsContact contact, DlgFlowStepRecipientsBinding recipientsBinding) {
        if (contact == null) return;
        ArrayList<SharedSmsContact> list = contacts;
        if (list != null) {
            list.add(contact);
            refreshRecipients(recipientsBinding);
        }
    }

    /**
     * Loads flow flowId, sets edit mode, and fills the title and description fields. It splits the
     * edges into the root (no parent) and the rest, then loads actions and redraws. refreshViews
     * runs even when the flow is missing or loading throws, so the screen always reflects whatever
     * state is left.
     */
    public final void loadFlow(int flowId) {
        try {
            DatabaseHelper db = activity.getHelper();
            TaskFlow flow = db.getDaoTaskFlow().queryForId(flowId);
            taskFlow = flow;
            if (flow != null) {
                isEditing = true;
                binding.flowTxtTitle.setText(flow.Title);
                binding.flowTxtDescription.setText(taskFlow.Description);
                List<TaskFlowEdge> list = DatabaseOps.getFlowEdges(db, flowId);
                // Index edges by id so parent references point at the loaded instances
                Map<Integer, TaskFlowEdge> byId = new LinkedHashMap<>();
                for (TaskFlowEdge e : list) {
                    byId.put(e.Id, e);
                }
                // Clears the previous root and edges first, so loading a second flow does not mix
                // its edges with the first.
                rootEdge = null;
                edges.clear();
                for (TaskFlowEdge e : list) {
                    TaskFlowEdge parent = e.ParentEdge;
                    if (parent == null) {
                        rootEdge = e;
                        continue;
                    }
                    // The parent read from the database may be a separate object with only its Id
                    // filled; swapping it for the loaded instance keeps the identity-based checks
                    // in addStepEdge and actionsByEdge working. A parent whose id is not in this
                    // flow's list is left as read.
                    TaskFlowEdge loadedParent = byId.get(parent.Id);
                    if (loadedParent != null) {
                        e.ParentEdge = loadedParent;
                    }
                    edges.add(e);
                }
                // rootEvent stays null when no edge lacks a parent, and showRootEasyEditor then
                // does nothing.
                rootEvent = rootEdge != null ? rootEdge.Event : null;
                loadEdgeActions(db);
                rebuildEdgeTree();
            }
        } catch (Exception x) {
            AppUtils.logException(x);
        }
        refreshViews();
    }

    /**
     * Opens the step editor under parentEdge in mode 0, prefilled from draft when it is given.
     */
    public final void showStepEditorWithDraft(TaskFlowEdge parentEdge, @Nullable EasyAddDraft draft) {
        showStepEditor(parentEdge, draft, 0, null);
    }

    /**
     * Appends one clickable chip for key to the easy sentence. A tap opens the matching input
     * sheet, writes the result into draft, and rebuilds the whole sentence through
     * renderEasySentence. An unknown key is appended as plain "{key}" with no styling or click.
     */
    public final void appendEasyChip(SpannableStringBuilder sb, String key, EasyAddDraft draft,
                                String[] matchTypes, DlgFlowStepEasyBinding bd, boolean isRoot) {
        Runnable refresh = () -> renderEasySentence(bd, draft, matchTypes, isRoot);
        String label;
        Runnable onClick;
        switch (key) {
            case "message":
                // Empty draft fields show a placeholder label, while the input sheet still opens
                // with the real, empty value.
                label = TextUtils.isEmpty(draft.message)
                        ? getString(R.string.flow_step_easy_chip_message_empty) : draft.message;
                onClick = () -> showTextInputSheet(
                        getString(R.string.flow_step_easy_bs_title_message), draft.message, 1000, true, false, result -> {
                            draft.message = result;
                            refresh.run();
                        });
                break;
            case "phone":
                label = TextUtils.isEmpty(draft.description)
                        ? getString(R.string.flow_step_easy_chip_phone_empty) : draft.description;
                onClick = () -> showTextInputSheet(
                        getString(R.string.flow_step_easy_bs_title_phone), draft.description, 100, false, true, result -> {
                            draft.description = result;
                            refresh.run();
                        });
                break;
            case "matchtype":
                int index = draft.matchType;
                // An out-of-range index falls back to entry 0: with three match types, matchType 5
                // shows matchTypes[0] in lower case.
                label = matchTypes[index >= 0 && index < matchTypes.length ? index : 0].toLowerCase(Locale.getDefault());
                onClick = () -> showChoiceBottomSheet(
                        draft.matchType, matchTypes, selected -> {
                            draft.matchType = selected;
                            refresh.run();
                        });
                break;
            case "keyword":
                label = TextUtils.isEmpty(draft.keyword)
                        ? getString(R.string.flow_step_easy_chip_keyword_empty) : draft.keyword;
                onClick = () -> showTextInputSheet(
                        getString(R.string.flow_step_easy_bs_title_keyword), draft.keyword, 200, false, false, result -> {
                            draft.keyword = result;
                            refresh.run();
                        });
                break;
            default:
                sb.append("{").append(key).append("}");
                return;
        }
        // The span covers the padding spaces as well. For example, if sb holds 10 characters and
        // the label is "hi", s is 10 and e is 14, so the chip background includes one space on
        // each side of "hi".
        int s = sb.length();
        sb.append(" ").append(label).append(" ");
        int e = sb.length();
        int bg = getResources().getColor(R.color.colorLookWhite);
        int fg = getResources().getColor(R.color.colorAccent);
        sb.setSpan(new BackgroundColorSpan(bg), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onClick.run();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Drops the default link underline and uses the accent colour, so the chip looks
                // like a pill rather than a hyperlink.
                ds.setUnderlineText(false);
                ds.setColor(fg);
            }
        }, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Returns a new list of the event's stored shared contacts; it is empty for a null model, a
     * null collection, or a read that throws.
     */
    public final ArrayList<SharedSmsContact> getSharedContacts(@Nullable EventModel model) {
        ArrayList<SharedSmsContact> list = new ArrayList<>();
        if (model == null) return list;

        try {
            // get contacts from database
            ForeignCollection<SharedSmsContact> stored = model.SharedSmsContacts;
            if (stored != null) list.addAll(stored);
        } catch (Exception x) {
            AppUtils.logException(x);
        }
        return list;
    }

    public final void showStepEditorWithMode(TaskFlowEdge parentEdge, @Nullable EasyAddDraft draft, int mode) {
        showStepEditor(parentEdge, draft, mode, null);
    }

    /**
     * Creates and saves one step event from easy-editor input. action maps 1 to sms, 2 to
     * forwarding smsreply, 3 to alarm, and anything else to plain smsreply. Inputs are trimmed and
     * checked in order (purchase, forward number or message body, keyword, validateStep). The
     * method returns false after showing an error, and true once the event is saved and attached.
     */
    public final boolean createStep(int action, String title, String body, String srcContact,
                               boolean hasCondition, int condType, String condText) {
        try {
            ETaskType taskType;
            boolean isForward;
            if (action == 1) {
                taskType  = ETaskType.sms;      isForward = false;
            } else if (action == 2) {
                taskType  = ETaskType.smsreply; isForward = true;
            } else if (action == 3) {
                taskType  = ETaskType.alarm;    isForward = false;
            } else {
                taskType  = ETaskType.smsreply; isForward = false;
            }

            // Only plain SMS steps need the purchase check; replies, forwards and alarms skip it.
            if (taskType == ETaskType.sms && !PurchaseGuard.canUseSms(activity, true)) return false;

            String bodyText      = body      != null ? body.trim()      : "";
            String contactNumber = srcContact != null ? srcContact.trim() : "";
            String conditionStr  = condText  != null ? condText.trim()  : "";

            // A forward needs a valid number after normalizing; other non-alarm steps need a
            // message body. Alarms need neither.
            if (isForward) {
                ContactRepository repo = ContactRepository.getInstance(activity);
                if (!repo.isValidNumber(repo.normalizeNumber(contactNumber))) {
                    showToastLong(getString(R.string.msg_valid_forward_to_new));
                    return false;
                }
            } else if (taskType != ETaskType.alarm && TextUtils.isEmpty(bodyText)) {
                showToastLong(getString(R.string.flow_step_error_no_message));
                return false;
            }
            if (hasCondition && TextUtils.isEmpty(conditionStr)) {
                showToastLong(getString(R.string.flow_step_error_no_keyword));
                return false;
            }

            if (!validateStep(taskType, null, null)) return false;

            DatabaseHelper db = activity.getHelper();

            // Description holds the forward number for forwards and the message body for
            // everything else, which is the split that showRootEasyEditor reads back.
            String desc = isForward ? contactNumber : bodyText;
            // condType is turned into a condition only when a keyword is used; otherwise both
            // condition and value are saved as null.
            EConditionCondition condition = hasCondition ? conditionFromIndex(condType) : null;
            String condValue = hasCondition ? conditionStr : null;

            EventModel newEvent = DatabaseOps.createEvent(activity, db,
                    desc, title != null ? title : "", taskType, isForward, condition, condValue);
            eventEntries.put(newEvent.EventKey, new EventEntry(newEvent, true));

            // The event already exists in the database at this point, so a step that canSaveEvent
            // rejects is deleted again before returning false.
            if (!canSaveEvent(newEvent)) {
                deleteEvent(db, newEvent);
                return false;
            }

            setRootEvent(newEvent);

            // Save the step's recipients when the step sends messages
            if (isSmsType(taskType) && contactAdapter != null && contacts != null) {
                saveReplyOptions(newEvent, taskType, true);
            }
        } catch (Exception x) {
            AppUtils.logException(x);
            showToastLong(getString(R.string.flow_error_creating_step, x.getMessage()));
            return false;
        }
        return true;
    }

    /**
     * Cached recipient lists are returned as a copy, so a caller can change the result without
     * touching contactsByEvent; events with no cached list read from the database.
     */
    public final ArrayList<SharedSmsContact> getContactsForEvent(@Nullable EventModel model) {
        if (model != null && contactsByEvent.containsKey(model.EventKey)) {
            return new ArrayList<>(contactsByEvent.get(model.EventKey));
        }
        return getSharedContacts(model);
    }

    /**
     * Builds the dialog prefill from the stored child event only when it is not a normal flow
     * task; normal flow tasks get a default draft. The action codes are the reverse of the mapping
     * in createStep: sms gives 1, a forward gives 2, alarm gives 3 and anything else gives 0. The
     * forward test runs before the alarm test.
     */
    public final void showStepEditor(TaskFlowEdge edge, @Nullable EasyAddDraft draft, int initialTab, @Nullable TaskFlowEdge convertedEdge) {
        try {
            EventModel event = edge.getChildEvent();
            // Without a child event there is nothing to edit, so no dialog opens.
            if (event == null) return;
            boolean isFlowNormalTask = event.isFlowNormalTask();

            // Build type-aware draft
            EasyAddDraft prefill = new EasyAddDraft();
            if (!isFlowNormalTask) {
                String extraStr = event.TaskTypeCommonValue;
                TaskExtraData extra = null;
                boolean isForward = false;
                if (extraStr != null) {
                    extra = TaskExtraData.fromJson(extraStr);
                    // fromJson gives null for text it cannot parse.
                    if (extra != null) isForward = extra.IsForward;
                }

                if (event.TaskType == ETaskType.sms) {
                    prefill.action = 1;
                } else if (isForward) {
                    prefill.action = 2;
                } else if (event.TaskType == ETaskType.alarm) {
                    prefill.action = 3;
                } else {
                    prefill.action = 0;
                }

                // A forward keeps its target number in Description, so the text goes to
                // description; other types keep their message there, so it goes to message.
                if (isForward) {
                    prefill.description = event.Description != null ? event.Description : "";
                } else {
                    prefill.message = event.Description != null ? event.Description : "";
                }

                prefill.title = event.Title != null ? event.Title : "";

                // Only the first content_message/accept_if_match condition is read. Its condition
                // index goes into matchType through conditionToIndex, and its keyword goes into
                // keyword.
                if (extra != null && extra.Conditions != null) {
                    for (EventCondition cond : extra.Conditions) {
                        if (cond.Target == EConditionTarget.content_message
                                && cond.Action == EConditionAction.accept_if_match) {
                            prefill.conditionChecked = true;
                            prefill.matchType = conditionToIndex(cond.Condition);
                            prefill.keyword = cond.Value != null ? cond.Value : "";
                            break;
                        }
                    }
                }

                // Carry over the user's in-progress draft
                if (draft != null) {
                    // action, conditionChecked and matchType always take the draft's values, while the
                    // strings keep the stored values when the draft field is null. The title is
                    // never taken from the draft.
                    prefill.action = draft.action;
                    prefill.message = draft.message != null ? draft.message : prefill.message;
                    prefill.description = draft.description != null ? draft.description : prefill.description;
                    prefill.conditionChecked = draft.conditionChecked;
                    prefill.matchType = draft.matchType;
                    prefill.keyword = draft.keyword != null ? draft.keyword : prefill.keyword;
                }
            }

            FlowSheetDialog sheet = new FlowSheetDialog();
            // Building the dialog is deferred to populateStepDialog, which receives the prefill,
            // edges and event captured at this point.
            sheet.content = (layout, bar, dialog) -> populateStepDialog(this, initialTab, isFlowNormalTask, prefill, edge, convertedEdge, event, layout, bar, dialog);

            sheet.show(getChildFragmentManager(), "flowStepEasyEdit");
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /** Calls {@link #createStep} with values from the given draft. */
    public final boolean submitForm(EasyAddDraft draft) {
        // Only keyword is trimmed here; createStep gets the other strings as typed, with null
        // turned into an empty string.
        String keyword = draft.keyword != null ? draft.keyword.trim() : "";
        return createStep(
            draft.action,
            truncateDescription(draft.title),
            draft.message != null ? draft.message : "",
            draft.description != null ? draft.description : "",
            draft.conditionChecked,
            draft.matchType,
            keyword);
    }

    /** Flag an event model as edited via detail activity. */
    public final void markEditedInDetail(EventModel event) {
        // Unsaved events (Id 0 or less) and null are ignored, so editedEventIds holds only
        // persisted ids.
        if (event == null || event.Id <= 0) return;
        event.EditedInDetail = true;
        event.SourceType = EventModel.SOURCE_TYPE_FLOW;
        editedEventIds.add(event.Id);
    }

    public final void showEaManager(TaskFlowEdge edge) {
        try {
            if (edge == null || edge.Event == null) {
                showToast(getString(R.string.flow_error_no_root_task));
                return;
            }

            View view = LayoutInflater.from(activity).inflate(R.layout.dlg_flow_ea_manager, null);
            DlgFlowEaManagerBinding binding = DlgFlowEaManagerBinding.bind(view);

            ETaskFlowEaTiming timing = timingForModel(edge.Event);
            binding.flowEaTimingHint.setText(getString(timing == ETaskFlowEaTiming.per_reply_sent
                ? R.string.flow_ea_timing_per_reply
                : R.string.flow_ea_timing_on_complete));

            final AlertDialog dlg = new AlertDialog.Builder(activity)
                .setTitle(R.string.flow_ea_manager_title)
                .setView(view)
                .setPositiveButton(R.string.text_close, null)
                .create();

            // A one-element array lets the Runnable refer to itself. populateEaList and the add
            // dialog both receive the same runnable, so they can redraw the list after a change.
            final Runnable[] listener = new Runnable[1];
            listener[0] = () -> populateEaList(binding, edge, dlg, listener[0]);
            listener[0].run();

            binding.flowEaBtnAdd.setOnClickListener(v -> showAddActionDialog(edge, listener[0]));

            dlg.setOnDismissListener(d -> onDialogDismissed(this, d));

            dlg.show();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Steps run in this order: decode the action, check permission and fields, run validateStep,
     * insert the event, run canSaveEvent, link it under the parent with addStepEdge, and finally
     * configure the edge. Every failure after the insert deletes the new event and returns false.
     */
    public final boolean createStep(EventModel parentEvent, EasyAddDraft draft, DlgFlowEdgeSettingsBinding edgeBinding, EdgeConditionState state) {
        try {
            int action = draft.action;
            ETaskType type;
            boolean isForward = false;
            if (action == 1) {
                type = ETaskType.sms;
            } else if (action == 2) {
                type = ETaskType.smsreply;
                isForward = true;
            } else if (action == 3) {
                type = ETaskType.alarm;
            } else {
                type = ETaskType.smsreply;
            }

            // A missing SMS permission returns false without showing a message from this method.
            if (type == ETaskType.sms && !PurchaseGuard.canUseSms(activity, true)) {
                return false;
            }

            String message = draft.message != null ? draft.message.trim() : "";
            String forwardNumber = draft.description != null ? draft.description.trim() : "";
            String keyword = draft.keyword != null ? draft.keyword.trim() : "";
            // A forward must carry a valid phone number in description. Any other type except
            // alarm needs non-empty message text.
            if (isForward) {
                ContactRepository cr = ContactRepository.getInstance(activity);
                if (!cr.isValidNumber(cr.normalizeNumber(forwardNumber))) {
                    showToast(getString(R.string.msg_valid_forward_to_new));
                    return false;
                }
            } else {
                boolean isAlarm = (type == ETaskType.alarm);
                if (!isAlarm && TextUtils.isEmpty(message)) {
                    showToast(getString(R.string.flow_step_error_no_message));
                    return false;
                }
            }

            // A checked keyword condition with a blank keyword is rejected for every type.
            if (draft.conditionChecked && TextUtils.isEmpty(keyword)) {
                showToast(getString(R.string.flow_step_error_no_keyword));
                return false;
            }

            if (!validateStep(type, state.taskType, edgeBinding)) return false;

            DatabaseHelper dbHelper = activity.getHelper();
            // Example: action 2 with description "+15550100" stores the number as the description;
            // action 0 stores message instead.
            String description = isForward ? forwardNumber : message;
            EConditionCondition condition = draft.conditionChecked
                    ? conditionFromIndex(draft.matchType) : null;
            EventModel childModel = DatabaseOps.createEvent(activity, dbHelper, description,
                    truncateDescription(draft.title), type, isForward, condition,
                    draft.conditionChecked ? keyword : null);
            // The new event is recorded as autoAdded before canSaveEvent runs.
            eventEntries.put(childModel.EventKey, new EventEntry(childModel, true));

            if (!canSaveEvent(childModel)) {
                deleteEvent(dbHelper, childModel);
                return false;
            }

            // addStepEdge checks the tree rules, shows its own error and adds the new edge.
            boolean validateChild = addStepEdge(parentEvent, childModel);

            if (validateChild) {
                // The new step's edge is the one addStepEdge made for childModel; rebuildEdgeTree
                // may have moved it away from the end of edges.
                TaskFlowEdge savedEdge = findEdgeForEvent(childModel);
                savedEdge.setConditionConfig(buildConditionConfig(edgeBinding, state));
                savedEdge.IsEndpoint = edgeBinding.flowEdgeChkEndpoint.isChecked();
                // The recipient endpoint flag can only be true for types that supportsRecipientEndpoint
                // accepts.
                savedEdge.IsRecipientEndpoint = supportsRecipientEndpoint(type) && edgeBinding.flowEdgeChkRecipientEndpoint.isChecked();

                if (isSmsType(type)) {
                    if (contactAdapter != null && contacts != null) {
                        // For a new step, whether recipients are still pending depends on the edge
                        // binding and on the parent task type.
                        boolean hasPendingRecipients = needsRecipientStep(type, state.taskType, edgeBinding);
                        saveReplyOptions(childModel, type, hasPendingRecipients);
                    }
                }
                return true;
            } else {
                deleteEvent(dbHelper, childModel);
                return false;
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            showToast(getString(R.string.flow_error_creating_step, e.getMessage()));
            return false;
        }
    }

    /**
     * Matches when the filter is a case-insensitive substring of the display number, the raw
     * number or the friendly name. Example: filter "555" matches a display number of "+1 555
     * 0100". An empty filter, or an exception while reading the contact, counts as a match, so the
     * contact stays in the list.
     */
    public final boolean matchesFilter(SharedSmsContact contact, String normalizedFilter) {
        if (TextUtils.isEmpty(normalizedFilter)) return true;
        try {
            String lower = normalizedFilter.toLowerCase();
            String display = contact.GetDisplayPhoneNumber();
            if (display != null && display.toLowerCase().contains(lower)) return true;
            String raw = contact.GetPhoneNumber();
            if (raw != null && raw.toLowerCase().contains(lower)) return true;
            String name = contact.GetFriendlyName();
            if (name != null && name.toLowerCase().contains(lower)) return true;
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * Shows up to 50 log rows for this flow in one dialog. Each entry gives the result, the parent
     * → child titles, the contact, the timestamp and the detail, with a blank line between
     * entries. Trimming removes the final blank line.
     */
    public final void showLog() {
        if (taskFlow == null) return;
        try {
            DatabaseHelper db = activity.getHelper();
            List<TaskFlowLog> logs = DatabaseOps.loadFlowLogs(db, taskFlow.Id, 50);

            if (logs.isEmpty()) {
                showToast(getString(R.string.flow_log_empty));
                return;
            }

            StringBuilder sb = new StringBuilder();
            for (TaskFlowLog log : logs) {
                String resultStr;
                switch (log.Result) {
                    case passed: resultStr = getString(R.string.flow_log_passed); break;
                    case skipped: resultStr = getString(R.string.flow_log_skipped); break;
                    case failed: resultStr = getString(R.string.flow_log_failed); break;
                    // Results without a localized string are shown by their enum name.
                    default: resultStr = log.Result.name(); break;
                }

                String parentTitle = "";
                // The arrow line appears only when the edge and both of its events are present; a
                // missing title is shown as "?".
                if (log.FlowEdge != null && log.FlowEdge.getParentEvent() != null && log.FlowEdge.getChildEvent() != null) {
                    String parentName = log.FlowEdge.getParentEvent().Title != null ? log.FlowEdge.getParentEvent().Title : "?";
                    String childName = log.FlowEdge.getChildEvent().Title != null ? log.FlowEdge.getChildEvent().Title : "?";
                    parentTitle = parentName + " → " + childName;
                }

                sb.append(resultStr).append("\n");
                if (!parentTitle.isEmpty()) {
                    sb.append(parentTitle).append("\n");
                }
                if (log.ContactIdentifier != null && !log.ContactIdentifier.isEmpty()) {
                    sb.append(getString(R.string.flow_log_contact_format, log.ContactIdentifier)).append("\n");
                }
                sb.append(Uti.GetDateTimeString(log.TriggeredOn));
                if (log.Detail != null && !log.Detail.isEmpty()) {
                    sb.append("\n").append(log.Detail);
                }
                sb.append("\n\n");
            }

            new AlertDialog.Builder(activity)
                .setTitle(R.string.flow_log_title)
                .setMessage(sb.toString().trim())
                .setPositiveButton(android.R.string.ok, null)
                .show();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Validates against the event's own type with no edge binding, then saves reply options with
     * pending recipients always true. A null event reaches applyFormToModel, whose catch returns
     * false.
     */
    public final boolean saveEditedStep(EventModel event, EasyAddDraft draft) {
        ETaskType taskType = event != null ? event.TaskType : null;
        if (!validateStep(taskType, null, null)) return false;

        if (!applyFormToModel(event, draft)) return false;

        if (isSmsType(taskType)) {
            if (contactAdapter != null && contacts != null && event != null) {
                saveReplyOptions(event, taskType, true);
            }
        }

        // The root task card may show this step, so it is redrawn after the save.
        refreshRootTaskCard();

        showToast(getString(R.string.flow_edit_step_saved));
        return true;
    }

    /**
     * Corrects IsRecipientEndpoint and PreviousTaskRequirement on an edge pointing to the given event.
     */
    public final void normalizePreviousRequirement(TaskFlowEdge edge) {
        // A null child is checked as type null. The requirement is resolved from the parent's task
        // type and the current value, and the config is written back only when the value changes.
        // A config created here is therefore kept only when the resolved value is not null.
        if (edge == null) return;
        EventModel child = edge.getChildEvent();
        if (!supportsRecipientEndpoint(child != null ? edge.getChildEvent().TaskType : null)) {
            edge.IsRecipientEndpoint = false;
        }
        FlowConditionConfig cfg = edge.getConditionConfig();
        EFlowPreviousTaskRequirement current = cfg != null ? cfg.PreviousTaskRequirement : null;
        EFlowPreviousTaskRequirement normalized = resolveRequirement(
                edge.getParentEvent() != null ? edge.getParentEvent().TaskType : null, current);
        if (cfg == null) cfg = new FlowConditionConfig();
        if (cfg.PreviousTaskRequirement != normalized) {
            cfg.PreviousTaskRequirement = normalized;
            edge.setConditionConfig(cfg);
        }
    }

    public final void showOpenTaskSheet(final EventModel event) {
        try {
            final BottomSheetDialog dlg =
                new BottomSheetDialog(activity);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            // Converts 16 dp to pixels; for example, density 2.0 gives 32 px for the padding and
            // the gap under the text.
            int pad = (int)(16 * getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, pad);

            TextView desc = new TextView(activity);
            desc.setText(R.string.flow_open_task_desc);
            desc.setTextSize(14);
            desc.setPadding(0, 0, 0, pad);
            layout.addView(desc);

            MaterialButton btn = new MaterialButton(activity);
            btn.setText(R.string.flow_open_task);
            btn.setOnClickListener(v -> {
                // The sheet is dismissed before openTaskDetail runs, so it does not stay open
                // behind the detail screen.
                dlg.dismiss();
                openTaskDetail(event);
            });
            layout.addView(btn);

            dlg.setContentView(layout);
            dlg.show();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * When hasInvalidSourceType is true, validation, the model update and the reply options are
     * all skipped. Only the edge settings are applied, and the save is still reported as
     * successful.
     */
    public final boolean saveEdgeEdit(TaskFlowEdge edge, EventModel event, EasyAddDraft easy, DlgFlowEdgeSettingsBinding edgeBinding, EdgeConditionState state, boolean hasInvalidSourceType) {
        ETaskType eventType = edge.getChildEvent() != null ? edge.getChildEvent().TaskType : null;

        if (!hasInvalidSourceType && !validateStep(eventType, state.taskType, edgeBinding)) return false;

        if (!hasInvalidSourceType) {
            if (!applyFormToModel(event, easy)) return false;
        }

        applyEdgeSettings(edge, eventType, edgeBinding, state);

        if (!hasInvalidSourceType && isSmsType(eventType) && contactAdapter != null && contacts != null && event != null) {
            saveReplyOptions(event, eventType, needsRecipientStep(eventType, state.taskType, edgeBinding));
        }

        // Redraws the flow editor so the changed edge settings appear.
        if (edgeAdapter != null)
            edgeAdapter.notifyDataSetChanged();
        showToast(getString(R.string.flow_edit_step_saved));
        return true;
    }

    public final void showUnsupportedParentError() {
        showToast(getString(R.string.flow_rfp_unsupported_parent,
            getString(R.string.reply_options_list), getString(R.string.reply_options_everyone)));
    }

    /**
     * Runs the same field checks as createStep, but reads the forward flag from the event's stored
     * extra data instead of the draft action. Description and Title are set before the conditions
     * are rebuilt.
     */
    public final boolean applyFormToModel(EventModel event, EasyAddDraft easy) {
        try {
            boolean isForward = false;
            String extraStr = event.TaskTypeCommonValue;
            if (extraStr != null) {
                TaskExtraData extra = TaskExtraData.fromJson(extraStr);
                if (extra != null) isForward = extra.IsForward;
            }

            String text = easy.message != null ? easy.message.trim() : "";
            String forwardNumber = easy.description != null ? easy.description.trim() : "";
            String keyword = easy.keyword != null ? easy.keyword.trim() : "";
            if (isForward) {
                ContactRepository cr = ContactRepository.getInstance(activity);
                if (!cr.isValidNumber(cr.normalizeNumber(forwardNumber))) {
                    showToast(getString(R.string.msg_valid_forward_to_new));
                    return false;
                }
            } else {
                if (event.TaskType != ETaskType.alarm && TextUtils.isEmpty(text)) {
                    showToast(getString(R.string.flow_step_error_no_message));
                    return false;
                }
            }

            if (easy.conditionChecked && TextUtils.isEmpty(keyword)) {
                showToast(getString(R.string.flow_step_error_no_keyword));
                return false;
            }

            event.Description = isForward ? forwardNumber : text;
            event.Title = truncateDescription(easy.title);
            // Removes every content_message/accept_if_match condition and adds back at most one,
            // so a step never ends up with duplicate keyword conditions. A failure in this block
            // is only logged, and the method still returns true with the new title and
            // description.
            try {
                TaskExtraData extra = TaskExtraData.fromJson(event.TaskTypeCommonValue);
                if (extra == null) extra = new TaskExtraData();
                if (extra.Conditions != null) {
                    extra.Conditions.removeIf(cond ->
                        cond.Target == EConditionTarget.content_message &&
                        cond.Action == EConditionAction.accept_if_match);
                } else {
                    extra.Conditions = new ArrayList<>();
                }
                if (easy.conditionChecked) {
                    // matchType holds the index chosen in the form, which conditionFromIndex turns
                    // back into a condition.
                    EConditionCondition cond = conditionFromIndex(easy.matchType);
                    extra.Conditions.add(new EventCondition(
                        EConditionTarget.content_message, cond,
                        EConditionAction.accept_if_match, keyword));
                }
                event.TaskTypeCommonValue = extra.toJson();
            } catch (Exception e) { AppUtils.logException(e); }
            // Events not tracked yet are registered as not auto-added
            if (eventEntries.get(event.EventKey) == null) {
                eventEntries.put(event.EventKey, new EventEntry(event, false));
            }
            return true;
        } catch (Exception e) {
            AppUtils.logException(e);
            return false;
        }
    }

    /**
     * Applies a change to the reply-option spinner.
     */
    public final void bindRecipientOption(DlgFlowStepRecipientsBinding binding) {
        try {
            EReplyOption option = getSelectedReplyOption();
            switch (option) {
                case phonebook:
                case not_phonebook:
                    // Without the permission, restore the previous selection.
                    if (!activity.checkPermissionContact()) {
                        if (selectedReplyOption != null && replyOptionAdapter != null) {
                            binding.ddlReplyOption.setSelection(replyOptionAdapter.getPosition(
                                    AppUtils.findByValue(replyOptionAdapter.items, selectedReplyOption)));
                            return;
                        }
                    }
                    break;
                default:
                    break;
            }

            // Switching to a different option unchecks the short-number box; picking the same
            // option again leaves it as it is.
            if (selectedReplyOption != null && selectedReplyOption != option) {
                binding.eventChkShortNumber.setChecked(false);
            }
            selectedReplyOption = option;
            updateRecipientsVisibility(binding);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Joins the type icon, the title (empty when null) and, in parentheses, an optional cloud
     * marker plus the type name; a local task titled Gym gives icon, space, Gym, two spaces, then
     * the type name in parentheses.
     */
    public final String buildTaskLabel(EventModel model) {
        String type = FlowEdgeAdapter.iconFor(model.TaskType);
        String taskTypeName = FlowEdgeAdapter.labelFor(model.TaskType, activity);
        String title = model.Title != null ? model.Title : "";
        return type + " " + title + "  (" + (model.IsCloud ? "{fa-cloud} " : "") + taskTypeName + ")";
    }

    /**
     * Loads every event, keeps those isSelectableEvent accepts given the Ids already used in this
     * flow, and shows them in a searchable list; picking one sets the root task or adds a child
     * under rootUsageEvent, depending on isRoot. Any failure is logged and no dialog appears.
     */
    public final void showTaskPicker(boolean isRoot, EventModel rootUsageEvent) {
        try {
            DatabaseHelper db = activity.getHelper();
            List<EventModel> allTasks = DatabaseOps.getAllEvents(db);
            Set<Integer> usedTaskEventIds = collectEventIds(db, isRoot);

            // Store EventModel alongside label so selection is index-safe with no string-parsing
            ArrayList<EventModel> filteredEvents = new ArrayList<>();
            for (EventModel event : allTasks) {
                if (isSelectableEvent(event, usedTaskEventIds)) {
                    filteredEvents.add(event);
                }
            }
            // Kept parallel to items: both are rebuilt together on each search change, so a
            // clicked row index always maps to the event shown in that row.
            ArrayList<EventModel> displayedEvents = new ArrayList<>(filteredEvents);

            ArrayList<String> items = new ArrayList<>();
            for (EventModel ev : filteredEvents) {
                items.add(buildTaskLabel(ev));
            }

            View dlgView = LayoutInflater.from(activity).inflate(R.layout.dlg_flow_select_task, null);
            DlgFlowSelectTaskBinding dlg = DlgFlowSelectTaskBinding.bind(dlgView);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.listview_item_icon_text, android.R.id.text1, items);
            dlg.flowTaskSelectList.setAdapter(adapter);
            // Covers only the initial list; after that the search listener updates the empty hint
            // on each change.
            if (items.isEmpty()) {
                dlg.flowTaskSelectEmpty.setVisibility(View.VISIBLE);
            }

            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(isRoot ? R.string.flow_select_root_task : R.string.flow_select_task)
                    .setView(dlgView)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();

            dlg.flowTaskSelectList.setOnItemClickListener((parent, view, index, id) -> {
                // An index outside the shown rows selects nothing and just closes the dialog.
                if (index >= 0 && index < displayedEvents.size()) {
                    EventModel selectedEv = displayedEvents.get(index);
                    // A cloud task with a server id is only added after confirmConvertToLocal runs
                    // its callback; the picker closes first, and if the callback never runs,
                    // nothing is added.
                    if (selectedEv.IsCloud && selectedEv.ServerId != null) {
                        dialog.dismiss();
                        confirmConvertToLocal(selectedEv, () -> {
                            markEditedInDetail(selectedEv);
                            if (isRoot) setRootEvent(selectedEv);
                            else addStepEdge(rootUsageEvent, selectedEv);
                        });
                        return;
                    }
                    markEditedInDetail(selectedEv);
                    if (isRoot) {
                        setRootEvent(selectedEv);
                    } else {
                        addStepEdge(rootUsageEvent, selectedEv);
                    }
                }

                // Reached after a local selection and after an out-of-range index alike.
                dialog.dismiss();
            });

            dlg.flowTaskSearchTxt.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The trimmed, lower-cased query is matched as a substring of the title, the
                    // type name or the localized cloud label; an empty query restores the full
                    // filtered list.
                    String query = s.toString().toLowerCase().trim();
                    items.clear();
                    displayedEvents.clear();
                    for (EventModel ev : filteredEvents) {
                        String evTitle = ev.Title != null ? ev.Title.toLowerCase() : "";
                        String evType = FlowEdgeAdapter.labelFor(ev.TaskType, activity).toLowerCase();
                        String evCloud = ev.IsCloud ? getString(R.string.frg_title_new_event_cloud).toLowerCase() : "";
                        if (query.isEmpty() || evTitle.contains(query) || evType.contains(query) || evCloud.contains(query)) {
                            items.add(buildTaskLabel(ev));
                            displayedEvents.add(ev);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    dlg.flowTaskSelectEmpty.setVisibility(displayedEvents.isEmpty() ? View.VISIBLE : View.GONE);
                }

                public void afterTextChanged(Editable s) {
                }
            });

            dialog.show();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * The recipient endpoint flag is forced false for types that supportsRecipientEndpoint
     * rejects, even when its checkbox is checked.
     */
    public final void applyEdgeSettings(TaskFlowEdge edge, @Nullable ETaskType taskType, DlgFlowEdgeSettingsBinding dlg, EdgeConditionState state) {
        edge.setConditionConfig(buildConditionConfig(dlg, state));
        edge.IsEndpoint = dlg.flowEdgeChkEndpoint.isChecked();
        edge.IsRecipientEndpoint = supportsRecipientEndpoint(taskType) && dlg.flowEdgeChkRecipientEndpoint.isChecked();
    }

    /**
     * Sets the edge list's height to the sum of all measured rows plus dividers, so the list is as
     * tall as its content; three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304.
     */
    public final void fitEdgeListHeight() {
        if (edgeAdapter == null || binding == null) return;
        // Posted so the list has been laid out and has a width; if it is still zero, the parent's
        // width is used, and failing that rows are measured without a width limit.
        binding.flowLstEdges.post(() -> {
            if (binding == null) return;
            int listWidth = binding.flowLstEdges.getWidth();
            if (listWidth <= 0) {
                View parent = (View) binding.flowLstEdges.getParent();
                if (parent != null) listWidth = parent.getWidth();
            }
            int widthSpec = listWidth > 0
                    ? View.MeasureSpec.makeMeasureSpec(listWidth, View.MeasureSpec.AT_MOST)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int total = 0;
            for (int i = 0; i < edgeAdapter.getCount(); i++) {
                // A fresh row view is built per position (no convertView) only for measuring; it
                // is never attached.
                View cell = edgeAdapter.getView(i, null, binding.flowLstEdges);
                cell.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
                total += cell.getMeasuredHeight();
            }
            ViewGroup.LayoutParams lp = binding.flowLstEdges.getLayoutParams();
            int divHeight = binding.flowLstEdges.getDividerHeight();
            int dividers = Math.max(0, edgeAdapter.getCount() - 1) * divHeight;
            lp.height = total + dividers;
            binding.flowLstEdges.setLayoutParams(lp);
            binding.flowLstEdges.requestLayout();
        });
    }

    /**
     * Marks that a detail page is pending for this event and saves the form text, then navigates
     * with the event Id, its type value and a flag saying the page was opened from the builder.
     */
    public final void openTaskDetail(EventModel model) {
        awaitingDetail = true;
        detailEventId = model.Id;
        // Save the current title/description so they survive the Fragment navigation
        savedTitle = binding.flowTxtTitle.getText().toString();
        savedDescription = binding.flowTxtDescription.getText().toString();

        Bundle args = new Bundle();
        args.putInt("model", model.Id);
        args.putInt("taskType", model.TaskType.getValue());
        args.putBoolean("isFromFlowBuilder", true);
        activity.screenNavigator.open(ScreenNavigator.Screen.TaskDetail, args);
    }

    /**
     * The first option adds a volume step with true (on) and the second with false (off); onAdded
     * is passed through to addStepToEdge.
     */
    public final void showVolumeChoice(TaskFlowEdge edge, Runnable onAdded) {
        String[] options = new String[]{getString(R.string.flow_ea_volume_on), getString(R.string.flow_ea_volume_off)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.flow_ea_volume_title)
                .setItems(options, (dialog, index) -> addStepToEdge(edge, ETaskType.volume, index == 0, onAdded))
                .show();
    }

    /**
     * Records the recipient list for an event and, for smsreply, the reply settings inside its
     * JSON extra data. Types without recipients are skipped, and errors are logged, not thrown.
     */
    public final void saveReplyOptions(EventModel model, @Nullable ETaskType taskType, boolean isShowErr) {
        try {
            if (model == null) return;if (!isSmsType(taskType)) return;
            if (taskType == ETaskType.smsreply) {
                EReplyOption replyOption = EReplyOption.everyone;
                boolean isNoShortNumReply = false;

                // Only with isShowErr and an open recipients dialog is the option read from the
                // dialog; otherwise it stays everyone and the short-number flag stays false.
                if (isShowErr && this.recipientsBinding != null) {
                    replyOption = getSelectedReplyOption();
                    isNoShortNumReply = this.recipientsBinding.eventChkShortNumber.isChecked();
                }
                ArrayList<SharedSmsContact> filteredReplyContacts = new ArrayList<>();
                // Contacts are kept only when hasContactList accepts the option; otherwise an
                // empty list is stored, and saveEvents still writes it for this event.
                if (hasContactList(replyOption) && this.contacts != null) {
                    filteredReplyContacts.addAll(this.contacts);
                }
                this.contactsByEvent.put(model.EventKey, filteredReplyContacts);

                String commonValue = model.TaskTypeCommonValue;
                // With no extra data, or data that fails to parse, only the contact list is
                // updated and no reply flags are written.
                if (commonValue != null) {
                    TaskExtraData data = TaskExtraData.fromJson(commonValue);
                    if (data != null) {
                        data.setReplyOption(replyOption);
                        data.IsNotReplyShortNumber = isNoShortNumReply;
                        model.TaskTypeCommonValue = data.toJson();
                    }
                }
            } else {
                // Non-reply types with recipients keep a copy of the whole current selection, or
                // an empty list when there is none.
                this.contactsByEvent.put(model.EventKey, this.contacts != null ? new ArrayList<>(this.contacts) : new ArrayList<>());
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Returns true for null, for any type other than smsreply and on failure; for smsreply only
     * list or everyone pass, and missing or unreadable extra data counts as everyone.
     */
    public final boolean isReplyAllowed(@Nullable EventModel model) {
        try {
            if (model == null) return true;
            if (model.TaskType == ETaskType.smsreply) {
                EReplyOption replyOption = EReplyOption.everyone;
                if (model.TaskTypeCommonValue != null) {
                    TaskExtraData data = TaskExtraData.fromJson(model.TaskTypeCommonValue);
                    if (data != null && data.ReplyOption != null) {
                        replyOption = data.ReplyOption;
                    }
                }
                return replyOption == EReplyOption.list || replyOption == EReplyOption.everyone;
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return true;
    }

    /**
     * False when the selected type has no recipients and true when there is no dialog; otherwise
     * true unless the recipients checkbox is checked and the source type also has recipients.
     */
    public final boolean needsRecipientStep(@Nullable ETaskType selectedTaskType, @Nullable ETaskType sourceTaskType, @Nullable DlgFlowEdgeSettingsBinding dlg) {
        if (!isSmsType(selectedTaskType)) return false;
        if (dlg == null) return true;
        return !dlg.flowEdgeChkRecipients.isChecked() || !isSmsType(sourceTaskType);
    }

    /**
     * Writes each edge's actions in list order with Order counting from 0 per edge and Timing
     * taken from the edge's own event, then removes stored actions of the flow that were not
     * written this time.
     */
    public final void saveExtendedActions(DatabaseHelper db) {
        try {
            if (taskFlow == null) return;
            HashSet<String> savedActionIds = new HashSet<>();
            ArrayList<TaskFlowEdge> allEdges = new ArrayList<>();
            if (rootEdge != null) {
                allEdges.add(rootEdge);
            }
            allEdges.addAll(edges);
            for (TaskFlowEdge edge : allEdges) {
                ArrayList<EdgeAction> actions = actionsByEdge.get(edge);
                // Edges without a stored Id are skipped, and any of their actions already in the
                // database then fall to the deletion pass below.
                if (actions == null || actions.isEmpty() || edge.Id <= 0) continue;
                EventModel edgeEvent = edge.Event;
                if (edgeEvent == null) continue;
                ETaskFlowEaTiming timing = timingForModel(edgeEvent);
                int order = 0;
                for (EdgeAction edgeAction : actions) {
                    // Actions whose event has no stored Id are skipped and do not advance order,
                    // so the remaining actions stay numbered without gaps.
                    if (edgeAction == null || edgeAction.event == null || edgeAction.event.Id <= 0) continue;
                    TaskFlowExtendedAction action = null;
                    if (edgeAction.actionId != null) {
                        action = db.getDaoTaskFlowExtendedAction().queryForId(edgeAction.actionId);
                    }
                    if (action == null) {
                        action = new TaskFlowExtendedAction();
                    }
                    // An existing actionId is reused so createOrUpdate updates that record instead
                    // of adding a new one.
                    action.Id = edgeAction.actionId != null ? edgeAction.actionId : action.Id;
                    action.FlowId = taskFlow.Id;
                    action.EdgeId = edge.Id;
                    action.EventId = edgeAction.event.Id;
                    action.Timing = timing;
                    action.Order = order;
                    db.getDaoTaskFlowExtendedAction().createOrUpdate(action);
                    // Writing the Id back lets a later save find and update this same record.
                    edgeAction.actionId = action.Id;
                    savedActionIds.add(action.Id);
                    order++;
                }
            }
            // Remove stored actions of this flow that are no longer attached to any edge
            for (TaskFlowExtendedAction action : DatabaseOps.getFlowExtendedActions(db, taskFlow.Id)) {
                // Anything not written in this run is deleted, including records of actions
                // skipped above.
                if (action != null && !savedActionIds.contains(action.Id)) {
                    DatabaseOps.deleteExtendedAction(db, action, taskFlow.Id, activity);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public final boolean isSmsType(@Nullable ETaskType taskType) {
        return taskType == ETaskType.sms || taskType == ETaskType.smsreply;
    }

    // Depth-first search over the child map; visited guards against cycles
    public final boolean isReachable(UUID from, UUID target, Map<UUID, List<UUID>> children, Set<UUID> visited) {
        if (from.equals(target)) {
            return true;
        }
        if (visited.contains(from)) {
            return false;
        }
        // Marking before recursing makes a cycle such as A to B to A end with false instead of
        // endless recursion; the shared set also stops a node from being explored twice. With
        // A→[B] and B→[C], a search from A to C returns true via B.
        visited.add(from);
        List<UUID> next = children.get(from);
        if (next == null) {
            return false;
        }
        for (UUID child : next) {
            if (isReachable(child, target, children, visited)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes every flow event and then every action event, each at most once per EventKey,
     * creating those without a stored Id and updating the rest; events with a null EventKey are
     * skipped. Errors are logged and end the save.
     */
    public final void saveEvents(DatabaseHelper db) {
        try {
            LinkedHashMap<UUID, EventModel> eventsByKey = new LinkedHashMap<>();
            if (rootEvent != null && rootEvent.EventKey != null) {
                eventsByKey.put(rootEvent.EventKey, rootEvent);
            }
            for (TaskFlowEdge edge : edges) {
                EventModel childEvent = edge.getChildEvent();
                if (childEvent != null && childEvent.EventKey != null) {
                    eventsByKey.put(childEvent.EventKey, childEvent);
                }
            }
            for (EventModel model : eventsByKey.values()) {
                // Flow-owned events are saved with notifications disabled and SourceType SOURCE_TYPE_FLOW;
                // EditedInDetail is only ever set here, never cleared.
                model.IsDisabledNotify = true;
                model.SourceType = EventModel.SOURCE_TYPE_FLOW;
                if (model.Id > 0 && editedEventIds.contains(model.Id)) {
                    model.EditedInDetail = true;
                }
                if (model.Id <= 0) {
                    db.getDaoEvent().create(model);
                } else {
                    CoreServiceManager.rawSaveEvent(db, model);
                }
                // Runs after create so the new Id is available; saveSharedContacts ignores Ids
                // that are not positive.
                if (contactsByEvent.containsKey(model.EventKey)) {
                    saveSharedContacts(db, model.Id, contactsByEvent.get(model.EventKey));
                }
            }

            // Action events are written in a second pass that always clears IsActived; an event
            // used both as a flow step and as an action is written twice and ends up inactive.
            LinkedHashMap<UUID, EventModel> actionEventsByKey = new LinkedHashMap<>();
            for (ArrayList<EdgeAction> actions : actionsByEdge.values()) {
                if (actions == null) continue;
                for (EdgeAction edgeAction : actions) {
                    if (edgeAction != null && edgeAction.event != null && edgeAction.event.EventKey != null) {
                        actionEventsByKey.put(edgeAction.event.EventKey, edgeAction.event);
                    }
                }
            }
            for (EventModel model : actionEventsByKey.values()) {
                model.IsDisabledNotify = true;
                model.SourceType = EventModel.SOURCE_TYPE_FLOW;
                model.IsActived = false;
                if (model.Id > 0 && editedEventIds.contains(model.Id)) {
                    model.EditedInDetail = true;
                }
                if (model.Id <= 0) {
                    db.getDaoEvent().create(model);
                } else {
                    CoreServiceManager.rawSaveEvent(db, model);
                }
                if (contactsByEvent.containsKey(model.EventKey)) {
                    saveSharedContacts(db, model.Id, contactsByEvent.get(model.EventKey));
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Any other type, including null, accepts a recipient endpoint.
     */
    public final boolean supportsRecipientEndpoint(@Nullable ETaskType taskType) {
        return taskType != ETaskType.volume && taskType != ETaskType.alarm && taskType != ETaskType.email;
    }

    /**
     * Passes the root, child and action events, repeats included, to TokenManager.canActivateEvents. No
     * events or an exception both count as passing, so a failure here never blocks the caller.
     */
    public final boolean checkAllEvents() {
        try {
            ArrayList<EventModel> events = new ArrayList<>();
            if (rootEvent != null) {
                events.add(rootEvent);
            }
            for (TaskFlowEdge edge : edges) {
                EventModel childEvent = edge.getChildEvent();
                if (childEvent != null) {
                    events.add(childEvent);
                }
            }
            for (ArrayList<EdgeAction> actions : actionsByEdge.values()) {
                if (actions == null) continue;
                for (EdgeAction edgeAction : actions) {
                    if (edgeAction != null && edgeAction.event != null) {
                        events.add(edgeAction.event);
                    }
                }
            }
            if (events.isEmpty()) {
                return true;
            }
            return TokenManager.canActivateEvents(activity, true, events, null);
        } catch (Exception e) {
            AppUtils.logException(e);
            return true;
        }
    }

    /**
     * Reloads the event by Id, points each non-null contact at it and replaces its stored
     * contacts; a null list replaces them with none. The contact objects passed in are modified.
     */
    public final void saveSharedContacts(DatabaseHelper db, int eventId, ArrayList<SharedSmsContact> contacts) {
        if (eventId > 0) {
            try {
                EventModel model = db.getDaoEvent().queryForId(eventId);
                if (model != null) {
                    ArrayList<SharedSmsContact> eventContacts = new ArrayList<>();
                    if (contacts != null) {
                        for (SharedSmsContact contact : contacts) {
                            if (contact == null) continue;
                            contact.Event = model;
                            eventContacts.add(contact);
                        }
                    }
                    CoreServiceManager.syncEventSharedSmsContact(model, eventContacts);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
    }

    public final void toggleRecipientSearch(DlgFlowStepRecipientsBinding dlg) {
        try {
            // Toggles the search panel; on showing, it focuses the field and asks for the
            // keyboard.
            boolean show = dlg.flowRecipientsSearchPanel.getVisibility() != View.VISIBLE;
            dlg.flowRecipientsSearchPanel.setVisibility(show ? View.VISIBLE : View.GONE);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (show) {
                dlg.flowRecipientsTxtSearch.requestFocus();
                if (imm != null) {
                    imm.showSoftInput(dlg.flowRecipientsTxtSearch, InputMethodManager.SHOW_IMPLICIT);
                }
            } else {
                // A non-empty field is cleared; only when the field is already empty but a filter
                // is still held is the filter reset and the list refreshed directly here.
                if (dlg.flowRecipientsTxtSearch.getText() != null
                        && dlg.flowRecipientsTxtSearch.getText().length() > 0) {
                    dlg.flowRecipientsTxtSearch.setText("");
                } else if (!searchText.isEmpty()) {
                    searchText = "";
                    refreshRecipients(dlg);
                }
                // Without a window token the field is detached, so hiding the keyboard is skipped.
                if (imm != null && dlg.flowRecipientsTxtSearch.getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(dlg.flowRecipientsTxtSearch.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * 1 maps to sms, 3 to alarm, and every other value, including 0 and 2, to smsreply.
     */
    public final ETaskType taskTypeForOption(int option) {
        if (option == 1) {
            return ETaskType.sms;
        }
        if (option == 3) {
            return ETaskType.alarm;
        }
        return ETaskType.smsreply;
    }

    // Drops actions of edges that are no longer part of the flow (edges are compared by identity)
    public final void pruneEdgeActions() {
        try {
            // An identity set matches the identity keys of actionsByEdge, so an edge object that
            // only equals a live one does not keep its stale actions.
            Set<TaskFlowEdge> liveEdges = Collections.newSetFromMap(new IdentityHashMap<>());
            if (rootEdge != null) {
                liveEdges.add(rootEdge);
            }
            liveEdges.addAll(edges);
            actionsByEdge.keySet().removeIf(edge -> !liveEdges.contains(edge));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Makes a flow step a normal task: marked as edited in detail, so isFlowNormalTask holds, the
     * step editor offers the task screen instead of the sentence, and saveEvents stores the flag.
     */
    public final void convertToNormalTask(EventModel event) {
        markEditedInDetail(event);
    }

    public final void confirmConvertToNormal(
            TaskFlowEdge edge,
            EventModel child,
            ETaskType taskType,
            DlgFlowEdgeSettingsBinding settings,
            EdgeConditionState state,
            FlowSheetDialog dialog
    ) {
        try {
            // Asks first. On yes, the child is converted, a fresh edge is given the dialog's
            // settings, the settings dialog is closed, the list is refreshed, and the step editor
            // reopens on the new edge.
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.flow_step_convert_to_normal_confirm)
                    .setPositiveButton(android.R.string.yes, (d, w) -> {
                        try {
                            // Conversion runs before applyEdgeSettings, so the new edge is built
                            // against the already converted child.
                            convertToNormalTask(child);
                            TaskFlowEdge target = new TaskFlowEdge();
                            applyEdgeSettings(target, taskType, settings, state);
                            dialog.dismiss();
                            edgeAdapter.notifyDataSetChanged();
                            showStepEditor(edge, null, 0, target);
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @SuppressLint("SetTextI18n")
    public final void populateEaList(
            DlgFlowEaManagerBinding dlg,
            TaskFlowEdge edge,
            AlertDialog eaDialog,
            Runnable reopenEa
    ) {
        try {
            // Rebuilds the rows from scratch each call. Views are cleared first so that repeated
            // calls do not stack duplicate rows.
            ArrayList<EdgeAction> actions = actionsFor(edge);
            dlg.flowEaContainer.removeAllViews();
            // The empty label depends on the raw list size. An actions list holding only null
            // entries therefore shows no rows and no empty label.
            dlg.flowEaEmpty.setVisibility(actions.isEmpty() ? View.VISIBLE : View.GONE);
            for (EdgeAction a : actions) {
                // Entries without an event are skipped instead of rendered.
                if (a == null || a.event == null) continue;
                View row = LayoutInflater.from(activity)
                        .inflate(R.layout.listview_item_flow_ea, dlg.flowEaContainer, false);
                ListviewItemFlowEaBinding rowBinding = ListviewItemFlowEaBinding.bind(row);
                EventModel evt = a.event;
                rowBinding.flowEaItemTitle.setText(FlowEdgeAdapter.iconFor(evt.TaskType) + "  " + getEventLabel(evt));
                rowBinding.flowEaItemSubtitle.setText(FlowEdgeAdapter.labelFor(evt.TaskType, activity));
                rowBinding.flowEaItemDelete.setOnClickListener(v -> new AlertDialog.Builder(activity)
                        .setMessage(R.string.flow_ea_remove_confirm)
                        .setPositiveButton(android.R.string.yes, (d, w) -> {
                            // Removes the action from the list gathered above, then reruns the
                            // reopen callback so the dialog is rebuilt, then refreshes the main
                            // views.
                            actions.remove(a);
                            if (reopenEa != null) reopenEa.run();
                            refreshViews();
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show());
                // Tapping a row hands the edge, the action and the reopen callback to
                // onEditStepOptionsClicked.
                rowBinding.flowEaItemContainer.setOnClickListener(v -> onEditStepOptionsClicked(this, edge, a, reopenEa, v));
                dlg.flowEaContainer.addView(row);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public final void updateRecipientsVisibility(DlgFlowStepRecipientsBinding settings) {
        try {
            // Recipients count as a list when the reply-option dropdown is hidden (any type but
            // smsreply) or when the chosen option is a list option. For example, an sms step hides
            // the dropdown, so its recipients are shown.
            boolean isListReply = settings.ddlReplyOption.getVisibility() != View.VISIBLE || hasContactList(getSelectedReplyOption());
            settings.flowRecipientsContainer.setVisibility(isListReply ? View.VISIBLE : View.GONE);

            if (isListReply) {
                refreshRecipients(settings);
            } else {
                // Hiding recipients also closes the search panel and empties its text, so a stale
                // filter does not carry over when they reappear.
                if (settings.flowRecipientsSearchPanel.getVisibility() == View.VISIBLE) {
                    settings.flowRecipientsSearchPanel.setVisibility(View.GONE);
                    if (settings.flowRecipientsTxtSearch.getText() != null && settings.flowRecipientsTxtSearch.getText().length() > 0)
                        settings.flowRecipientsTxtSearch.setText("");
                }
                settings.flowRecipientsLblEmpty.setVisibility(View.GONE);
                settings.flowRecipientsList.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public final void onTaskTypeChanged(@Nullable ETaskType taskType) {
        try {
            DlgFlowStepRecipientsBinding settings = recipientsBinding;
            // Nothing to update unless a recipients dialog is open.
            if (settings == null) return;

            // Only smsreply shows the reply-option dropdown, short-number checkbox, container and
            // divider.
            boolean isSMSReply = (taskType == ETaskType.smsreply);
            settings.ddlReplyOption.setVisibility(isSMSReply ? View.VISIBLE : View.GONE);
            settings.eventChkShortNumber.setVisibility(isSMSReply ? View.VISIBLE : View.GONE);
            settings.ddlReplyOptionContainer.setVisibility(isSMSReply ? View.VISIBLE : View.GONE);
            settings.dividerViewList.setVisibility(isSMSReply ? View.VISIBLE : View.GONE);

            // Must run after the visibility changes above, because updateRecipientsVisibility
            // reads the dropdown's visibility to decide what to show.
            updateRecipientsVisibility(settings);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public final void resetPendingState() {
        contacts = null;
        contactAdapter = null;
        selectedReplyOption = null;
        replyOptionAdapter = null;
        recipientsBinding = null;
    }

    /**
     * Groups the edges by parent EventKey, then walks down from the root event. Edges whose parent
     * is null or cannot be reached from the root are left out of the rebuilt list.
     */
    public final void rebuildEdgeTree() {
        if (rootEvent == null) return;
        Map<UUID, List<TaskFlowEdge>> edgesByParent = new LinkedHashMap<>();
        for (TaskFlowEdge e : edges) {
            UUID parentId = e.getParentEvent() != null
                    ? e.getParentEvent().EventKey : null;
            if (parentId == null) continue;
            edgesByParent.computeIfAbsent(parentId, k -> new ArrayList<>()).add(e);
        }

        ArrayList<TaskFlowEdge> rebuilt = new ArrayList<>();
        collectDescendants(rootEvent.EventKey, 0, edgesByParent, rebuilt, new HashSet<>());
        // Clears and refills the same list instance rather than assigning a new one to the field.
        edges.clear();
        edges.addAll(rebuilt);

        // The list, its height and the root card are all refreshed after the list is rewritten.
        edgeAdapter.notifyDataSetChanged();
        fitEdgeListHeight();
        refreshRootTaskCard();
    }

    /**
     * Drops auto-added entries among the given events that no edge links to any more.
     */
    public final void removeStaleEntries(Set<UUID> dirtyEventIds) {
        // An empty set means nothing can be stale, so the scan is skipped.
        if (dirtyEventIds.isEmpty()) return;
        try {
            // Every event that appears on any edge, as parent or child, counts as still linked.
            Set<UUID> linkedEventKeys = new HashSet<>();
            for (TaskFlowEdge e : edges) {
                UUID child = e.getChildEvent() != null
                        ? e.getChildEvent().EventKey : null;
                UUID parent = e.getParentEvent() != null
                        ? e.getParentEvent().EventKey : null;
                if (child != null) linkedEventKeys.add(child);
                if (parent != null) linkedEventKeys.add(parent);
            }

            // Keys are gathered first and removed afterwards, so eventEntries is not changed while
            // its values are being iterated.
            ArrayList<UUID> removedEventKeys = new ArrayList<>();
            for (EventEntry entry : eventEntries.values()) {
                UUID eventKey = entry.event != null ? entry.event.EventKey : null;
                // An entry is dropped only when it is auto-added, is listed as dirty and is on no
                // edge. A manually added event therefore stays even when nothing links to it.
                if (entry.autoAdded && eventKey != null
                        && dirtyEventIds.contains(eventKey)
                        && !linkedEventKeys.contains(eventKey))
                    removedEventKeys.add(eventKey);
            }
            for (UUID eventKey : removedEventKeys) {
                eventEntries.remove(eventKey);
                contactsByEvent.remove(eventKey);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @SuppressLint("SetTextI18n")
    public final void refreshRootTaskCard() {
        // The view may be gone (onDestroyView drops binding) when a late callback gets here.
        if (binding == null) return;
        if (rootEvent != null) {
            binding.flowRootTaskCard.setVisibility(View.VISIBLE);
            binding.flowBtnSelectRootTask.setVisibility(View.GONE);

            binding.flowRootTaskIcon.setText(FlowEdgeAdapter.iconFor(rootEvent.TaskType));
            binding.flowRootTaskTitle.setText(getStepTitle(rootEvent));
            String statusLabel = rootEvent.IsActived
                    ? getString(R.string.flow_task_status_active)
                    : getString(R.string.flow_task_status_inactive);
            // Example subtitle: "label │ active" for a flow step, or "label │ normal │ active"
            // when the root is a normal task.
            if (!rootEvent.isFlowNormalTask()) {
                binding.flowRootTaskSubtitle.setText(
                        FlowEdgeAdapter.labelFor(rootEvent.TaskType, activity) + " │ " + statusLabel);
            } else {
                String normalLabel = getString(R.string.flow_task_badge_normal);
                binding.flowRootTaskSubtitle.setText(
                        FlowEdgeAdapter.labelFor(rootEvent.TaskType, activity) + " │ " + normalLabel + " │ " + statusLabel);
            }
            binding.flowBtnChangeRootTask.setVisibility(View.VISIBLE);

            binding.flowRootExtendedActionsContainer.setVisibility(View.VISIBLE);
            // Counts the root edge's extended actions. A count above 0 shows the count text,
            // otherwise the add prompt.
            int extras = countActions(rootEdge);
            binding.flowRootLblExtendedActions.setText("{fa-bolt} " + (extras > 0
                    ? getString(R.string.flow_extended_actions_count, extras)
                    : getString(R.string.flow_extended_actions_add)));

            // The add-next hint and the sub-task header are mutually exclusive, chosen by whether
            // edges is empty.
            if (edges.isEmpty()) {
                binding.flowLblHintAddNext.setVisibility(View.VISIBLE);
                binding.flowLblSubTaskHeader.setVisibility(View.GONE);
            } else {
                binding.flowLblHintAddNext.setVisibility(View.GONE);
                binding.flowLblSubTaskHeader.setVisibility(View.VISIBLE);
            }
        } else {
            binding.flowRootExtendedActionsContainer.setVisibility(View.GONE);
            binding.flowRootTaskCard.setVisibility(View.GONE);
            binding.flowBtnSelectRootTask.setVisibility(View.VISIBLE);
            binding.flowLblHintAddNext.setVisibility(View.GONE);
            binding.flowLblSubTaskHeader.setVisibility(View.GONE);
            binding.flowBtnChangeRootTask.setVisibility(View.GONE);
        }
    }

    public final void refreshViews() {
        // edgeAdapter may be unset when this runs, so it is guarded. The root card and list height
        // are still refreshed.
        if (edgeAdapter != null)
            edgeAdapter.notifyDataSetChanged();
        refreshRootTaskCard();
        fitEdgeListHeight();
    }

    public final void confirmConvertToLocal(EventModel event, AppUtils.CompletionCallback callback) {
        // On yes, the event is converted to a local task and the result goes to callback. On no,
        // doNothing runs and the dialog just closes.
        DialogManager.showConfirm(activity,
                R.string.dlg_title_convert_to_local,
                R.string.flow_confirm_convert_cloud_to_local,
                R.string.text_yes,
                () -> convertToLocal(this, event, callback),
                R.string.text_no,
                TaskFlowBuilderFragment::doNothing
        );
    }

    public final void clearEntriesIfNotRetained() {
        // Entries survive only while the flow has unsaved changes.
        if (!isDirty && !eventEntries.isEmpty()) {
            eventEntries.clear();
            contactsByEvent.clear();
        }
    }

    public final void deleteEvent(DatabaseHelper db, EventModel event) {
        if (event != null) {
            try {
                // The event always leaves both maps. The database is touched only for events that
                // have been saved (Id > 0), and a missing taskFlow passes flow Id 0.
                eventEntries.remove(event.EventKey);
                contactsByEvent.remove(event.EventKey);
                if (event.Id > 0) {
                    DatabaseOps.removeEventFromFlow(db, event.Id, taskFlow != null ? taskFlow.Id : 0, activity);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
    }

    /**
     * Reloads the event edited in the detail screen and swaps it into the root, the edges and the entries.
     */
    public final void applyPendingEvent() {
        try {
            int eventId = detailEventId;
            // Resets before reloading, so a second call does nothing and a failed reload is not
            // retried.
            detailEventId = 0;
            if (eventId > 0) {
                EventModel updated = activity.getHelper().getDaoEvent().queryForId(eventId);
                if (updated != null) {
                    markEditedInDetail(updated);
                    // The root and the root edge are matched by database Id, not by EventKey.
                    if (rootEvent != null && rootEvent.Id == eventId) {
                        rootEvent = updated;
                        if (rootEdge != null)
                            rootEdge.Event = updated;
                    }
                    for (TaskFlowEdge e : edges) {
                        // Every edge that points at the same event gets the reloaded instance.
                        if (e.Event != null && e.Event.Id == eventId) e.Event = updated;
                    }
                    UUID key = updated.EventKey;
                    EventEntry entry = eventEntries.get(key);
                    // Only an existing entry is replaced. Its autoAdded flag is kept, and a new
                    // EventEntry is built because the fields are final.
                    if (entry != null) {
                        eventEntries.put(key, new EventEntry(updated, entry.autoAdded));
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public final void toggleRecipientsTab(DlgFlowStepEasyTabbedBinding settings, boolean visible) {
        try {
            TabLayout tabLayout = settings.flowStepEasyTabLayout;
            // With index 2, the recipients tab exists only when there are at least 3 tabs.
            boolean hasTab = tabLayout.getTabCount() > recipientsTabIndex;

            if (visible && !hasTab) {
                TabLayout.Tab tab = tabLayout.newTab().setText(R.string.flow_tab_step_recipients);
                tabLayout.addTab(tab);
            } else if (!visible && hasTab) {
                // If the recipients tab is selected, the tab before it is selected first, so
                // removal does not leave the selection on a missing tab.
                if (tabLayout.getSelectedTabPosition() == recipientsTabIndex) {
                    TabLayout.Tab previous = tabLayout.getTabAt(recipientsTabIndex - 1);
                    if (previous != null) previous.select();
                }
                tabLayout.removeTabAt(recipientsTabIndex);
                // Hides the recipients page along with its tab.
                settings.flowStepEasyTabRecipients.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public final void readStepTitle(DlgFlowStepEasyBinding settings, EasyAddDraft data) {
        // A hidden title field leaves data.title unchanged.
        if (settings.flowStepEasyTitleContainer.getVisibility() != View.VISIBLE) return;
        CharSequence text = settings.flowStepEasyTitleInput.getText();
        data.title = text != null ? text.toString() : "";
    }

    public final FlowConditionConfig buildConditionConfig(
            DlgFlowEdgeSettingsBinding settings,
            EdgeConditionState state
    ) {
        FlowConditionConfig cfg = new FlowConditionConfig();
        cfg.IsOnlyRecipientsFromPrevious = settings.flowEdgeChkRecipients.isChecked();
        cfg.IsTimeLimitEnabled = settings.flowEdgeChkTimeLimit.isChecked();
        // An empty time-limit field gives 1. Any other text goes to Integer.parseInt; text it
        // cannot read (too many digits) keeps the config's default of 1.
        String limitText = settings.flowEdgeTxtTimeLimitValue.getText().toString().trim();
        try {
            cfg.TimeLimitValue = TextUtils.isEmpty(limitText) ? 1 : Integer.parseInt(limitText);
        } catch (NumberFormatException e) {
            AppUtils.logException(e);
        }
        // The time-limit unit is looked up from the spinner's position; with none selected the
        // config keeps its default unit.
        ETimeLimitUnit unit = ETimeLimitUnit.valueOf(settings.flowEdgeSpnTimeLimitUnit.getSelectedItemPosition());
        if (unit != null) cfg.TimeLimitUnit = unit;
        int idx = settings.flowEdgeSpnPreviousTaskReq.getSelectedItemPosition();
        // A spinner position outside the list, such as -1 when nothing is selected, falls back to
        // defaultRequirement.
        EFlowPreviousTaskRequirement req = (idx >= 0 && idx < state.requirements.size())
                ? state.requirements.get(idx) : state.defaultRequirement;
        // The chosen requirement is passed through resolveRequirement together with the step's
        // task type before it is stored.
        cfg.PreviousTaskRequirement = resolveRequirement(state.taskType, req);
        return cfg;
    }

    public final boolean validateStep(
            @Nullable ETaskType childType,
            @Nullable ETaskType parentType,
            @Nullable DlgFlowEdgeSettingsBinding edgeBinding
    ) {
        // Only sms and smsreply steps are checked. Every other type passes.
        if (!isSmsType(childType)) return true;
        if (childType == ETaskType.smsreply) {
            // An smsreply step fails only when a recipients dialog is open, the step needs
            // recipients, a list reply option is chosen and no contacts are picked.
            if (recipientsBinding != null && needsRecipientStep(childType, parentType, edgeBinding)
                    && hasContactList(getSelectedReplyOption())
                    && (contacts == null || contacts.isEmpty())) {
                showToast(getString(R.string.msg_invalid_sender_require));
                return false;
            }
            return true;
        }
        // For plain sms with edge settings, recipients are needed only when needsRecipientStep
        // says so. Without edge settings, contacts are always required.
        if (edgeBinding != null && !needsRecipientStep(childType, parentType, edgeBinding)) return true;
        if (contacts == null || contacts.isEmpty()) {
            showToast(getString(R.string.flow_step_error_no_recipients));
            return false;
        }
        return true;
    }

    /**
     * Auto-added child events that would no longer be reachable from the root once the given edge is gone.
     */
    public final Set<UUID> collectRemovableChildren(TaskFlowEdge edge) {
        // The collected keys are limited to events whose entries are marked autoAdded.
        Set<UUID> autoRemovable = new HashSet<>();

        Set<UUID> autoAddedChildKeys = new HashSet<>();
        for (EventEntry entry : eventEntries.values()) {
            if (!entry.autoAdded || entry.event == null) continue;
            autoAddedChildKeys.add(entry.event.EventKey);
        }
        // No auto-added entries means nothing can be removed.
        if (autoAddedChildKeys.isEmpty()) return autoRemovable;

        UUID directChild = edge.getChildEvent() != null
                ? edge.getChildEvent().EventKey : null;
        // The edge's own child is included without any reachability check, even if another edge
        // still reaches it.
        if (directChild != null && autoAddedChildKeys.contains(directChild))
            autoRemovable.add(directChild);

        // Without a root, only the direct child can be reported.
        if (rootEvent == null) return autoRemovable;

        // Builds the parent map as if the given edge were already gone. It is matched by
        // reference.
        Map<UUID, List<TaskFlowEdge>> edgesByParent = new LinkedHashMap<>();
        for (TaskFlowEdge e : edges) {
            if (e == edge) continue;
            UUID parent = e.getParentEvent() != null
                    ? e.getParentEvent().EventKey : null;
            if (parent == null) continue;
            edgesByParent.computeIfAbsent(parent, k -> new ArrayList<>()).add(e);
        }

        ArrayList<TaskFlowEdge> kept = new ArrayList<>();
        // Children reachable from the root through the remaining edges are kept.
        collectDescendants(rootEvent.EventKey, 0, edgesByParent, kept, new HashSet<>());
        Set<UUID> keepKeys = new HashSet<>();
        for (TaskFlowEdge e : kept) {
            UUID child = e.getChildEvent() != null
                    ? e.getChildEvent().EventKey : null;
            if (child != null) keepKeys.add(child);
        }

        // Any other auto-added child that is no longer reachable from the root is reported as
        // removable.
        for (TaskFlowEdge e : edges) {
            if (e == edge) continue;
            UUID child = e.getChildEvent() != null
                    ? e.getChildEvent().EventKey : null;
            if (child == null) continue;
            if (autoAddedChildKeys.contains(child) && !keepKeys.contains(child))
                autoRemovable.add(child);
        }

        return autoRemovable;
    }

    /**
     * Returns false when either key is null. Otherwise it builds a parent-to-children adjacency
     * map from edges, skipping edges that lack a parent or child event. It then calls isReachable
     * with target as the first argument, potentialAncestor as the second, and an empty visited
     * set.
     */
    public final boolean isAncestorOf(UUID potentialAncestor, UUID target) {
        if (potentialAncestor == null || target == null) {
            return false;
        }

        Map<UUID, List<UUID>> graph = new LinkedHashMap<>();
        for (TaskFlowEdge edge : edges) {
            UUID parentKey = edge.getParentEvent() != null ? edge.getParentEvent().EventKey : null;
            UUID childKey = edge.getChildEvent() != null ? edge.getChildEvent().EventKey : null;
            if (parentKey == null || childKey == null) {
                continue;
            }
            graph.computeIfAbsent(parentKey, m -> new ArrayList<>()).add(childKey);
        }
        return isReachable(target, potentialAncestor, graph, new HashSet<>());
    }

    // Counts the edges that are no longer reachable from the root once the given edge is removed.
    public final int countDescendantEdges(TaskFlowEdge parentEdge) {
        if (parentEdge.getChildEvent() == null || rootEvent == null) {
            return 0;
        }
        Map<UUID, List<TaskFlowEdge>> childrenMap = new LinkedHashMap<>();
        for (TaskFlowEdge edge : edges) {
            if (edge == parentEdge) {
                continue;
            }
            UUID parentKey = edge.getParentEvent() != null ? edge.getParentEvent().EventKey : null;
            if (parentKey == null) {
                continue;
            }
            childrenMap.computeIfAbsent(parentKey, k -> new ArrayList<>()).add(edge);
        }

        ArrayList<TaskFlowEdge> descendants = new ArrayList<>();
        collectDescendants(
                rootEvent != null ? rootEvent.EventKey : null,
                0,
                childrenMap,
                descendants,
                new HashSet<>());
        return Math.max(0, edges.size() - 1 - descendants.size());
    }

    /**
     * Rebuilds the adapter from the full contacts list using matchesFilter with searchText, then
     * shows either the empty label or the list, never both. Any exception is logged rather than
     * thrown.
     */
    public final void refreshRecipients(DlgFlowStepRecipientsBinding dlg) {
        try {
            if (contactAdapter == null) {
                return;
            }
            contactAdapter.clear();
            for (SharedSmsContact c : contacts) {
                if (matchesFilter(c, searchText)) {
                    contactAdapter.add(c);
                }
            }
            boolean isEmpty = contactAdapter.getCount() == 0;
            dlg.flowRecipientsLblEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            dlg.flowRecipientsList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_flow_builder;
    }

    /**
     * Creates an empty event of taskType via DatabaseOps and stops without attaching it when
     * canSaveEvent rejects it. Otherwise the new step is appended to parentEdge's actions with
     * isNew set. onAdded runs next, then the views are redrawn and a toast confirms. Errors are
     * logged, not thrown.
     */
    public final void addStepToEdge(TaskFlowEdge parentEdge, ETaskType taskType, boolean volumeOn, Runnable onAdded) {
        try {
            DatabaseHelper db = activity.getHelper();
            EventModel event = DatabaseOps.createEvent(
                    activity, db, "", "", taskType, false, null, null);
            if (taskType == ETaskType.volume) {
                // A volumeOn of true stores "1", which getEventLabel shows as volume on; false
                // stores "0" for off.
                event.TaskTypeCommonValue = volumeOn ? "1" : "0";
            }
            if (!canSaveEvent(event)) {
                deleteEvent(db, event);
                return;
            }
            actionsFor(parentEdge).add(new EdgeAction(null, event, true));
            if (onAdded != null) {
                onAdded.run();
            }
            refreshViews();
            showToast(getString(R.string.flow_ea_added));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public final void removeEdge(int index, TaskFlowEdge edge) {
        confirmRemoveEdge(index, edge, null);
    }

    @Override
    public boolean hasBackNavigation() {
        return true;
    }

    @Override
    public boolean hasMenu() {
        return true;
    }

    /**
     * Creates an SMS step event, and any SQLException from createEvent reaches the caller. For
     * business use it sets IsBusiness and rewrites the JSON in TaskTypeCommonValue with MsgType
     * WA. It starts from a fresh TaskExtraData when fromJson returns null.
     */
    public final EventModel createFlowStepEvent(boolean forBusiness) throws SQLException {
        DatabaseHelper db = activity.getHelper();
        EventModel event = DatabaseOps.createEvent(
                activity, db, "", "", ETaskType.sms, false, null, null);
        if (forBusiness) {
            event.IsBusiness = true;
            TaskExtraData extraData = TaskExtraData.fromJson(event.TaskTypeCommonValue);
            if (extraData == null) {
                extraData = new TaskExtraData();
            }
            extraData.MsgType = EMsgType.WA;
            event.TaskTypeCommonValue = extraData.toJson();
        }
        return event;
    }

    /**
     * Counts the edges that would be cut off to choose the message. For example, 2 gives the
     * with-children text formatted with 2, while 0 gives the plain confirmation. Nothing changes
     * unless the user confirms.
     */
    public final void confirmRemoveEdge(int index, TaskFlowEdge edge, @Nullable Runnable onConfirmed) {
        int descendantCount = countDescendantEdges(edge);
        String message = descendantCount > 0
                ? getString(R.string.flow_remove_edge_with_children, descendantCount)
                : getString(R.string.flow_remove_edge_confirm);
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    if (onConfirmed != null) {
                        onConfirmed.run();
                    }
                    // Computed while the edge is still in the list, so the set reflects the tree
                    // before removal.
                    Set<UUID> descendants = collectRemovableChildren(edge);
                    // The tree is rebuilt only when the edge was found; stale entries and actions
                    // are pruned either way.
                    int indexOf = edges.indexOf(edge);
                    if (indexOf >= 0) {
                        edges.remove(indexOf);
                        rebuildEdgeTree();
                    }
                    removeStaleEntries(descendants);
                    pruneEdgeActions();
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    @Override
    public void registerResultLaunchers() {
        // Both handlers receive only the result code; the returned Intent is not passed on.
        appContactLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> handleAppContactResult(result.getResultCode()));
        phonebookLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> handlePhonebookResult(result.getResultCode()));
    }

    /**
     * Works from the edges stored in the database, not the in-memory list. Only events that appear
     * as the child of some edge are cancelled and deleted. It navigates back even when no flow is
     * stored. An exception outside the cancel loop is logged and skips navigation.
     */
    public final void deleteFlow() {
        try {
            if (taskFlow != null) {
                DatabaseHelper db = activity.getHelper();
                List<TaskFlowEdge> flowEdges = DatabaseOps.getFlowEdges(db, taskFlow.Id);
                // A set, so an event that is the child of several edges is cancelled and deleted
                // once.
                HashSet<Integer> childIds = new HashSet<>();
                for (TaskFlowEdge edge : flowEdges) {
                    if (edge.getChildEvent() != null) {
                        childIds.add(edge.getChildEvent().Id);
                    }
                }
                for (Integer childId : childIds) {
                    // A failure for one event is logged and the loop continues, so one event
                    // cannot block deleting the flow.
                    try {
                        EventModel event = db.getDaoEvent().queryForId(childId);
                        if (event == null) {
                            continue;
                        }
                        AlarmServiceManager.cancelAlarm(activity, event);
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }
                // Cancelling runs before these deletes, while each event can still be loaded by
                // id.
                DatabaseOps.deleteFlowEdges(db, taskFlow.Id, activity);
                for (Integer childId : childIds) {
                    DatabaseOps.removeEventFromFlow(db, childId, taskFlow.Id, activity);
                }
                DatabaseOps.deleteFlowRuns(db, taskFlow.Id);
                DatabaseOps.deleteFlowLogs(db, taskFlow.Id);
                DatabaseOps.deleteFlowProgress(db, taskFlow.Id);
                DatabaseOps.deleteFlowRecipients(db, taskFlow.Id);
                db.getDaoTaskFlow().delete(taskFlow);
                showToast(getString(R.string.flow_deleted));
            }
            activity.screenNavigator.navigateBack();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Picks the sentence resource from action, isRoot and, for auto-reply, conditionChecked, then
     * expands its brace placeholders into a single spannable text.
     */
    public final void renderEasySentence(DlgFlowStepEasyBinding binding, EasyAddDraft draft, String[] labels,
            boolean isRoot) {
        try {
            String sentence;
            if (draft.action == 1) {
                sentence = getString(isRoot ? R.string.flow_root_easy_sentence_send
                        : R.string.flow_step_easy_sentence_send);
            } else if (draft.action == 2) {
                sentence = getString(isRoot ? R.string.flow_root_easy_sentence_forward
                        : R.string.flow_step_easy_sentence_forward);
            } else if (draft.action == 3) {
                sentence = getString(isRoot ? R.string.flow_root_easy_sentence_alarm
                        : R.string.flow_step_easy_sentence_alarm);
            } else if (isRoot) {
                sentence = getString(draft.conditionChecked ? R.string.flow_root_easy_sentence_autoreply_cond
                        : R.string.flow_root_easy_sentence_autoreply_simple);
            } else {
                sentence = getString(draft.conditionChecked ? R.string.flow_step_easy_sentence_autoreply_cond
                        : R.string.flow_step_easy_sentence_autoreply_simple);
            }

            // Text in braces is a placeholder that is replaced by an interactive token.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int pos = 0;
            // Scans left to right. Literal text up to an opening brace is copied, the text up to
            // the next closing brace becomes a token for appendEasyChip, and scanning resumes
            // after it. Example: "Send {message} now" yields "Send ", then token message, then "
            // now". An unmatched opening brace and everything after it are copied literally.
            while (pos < sentence.length()) {
                int open = sentence.indexOf('{', pos);
                if (open < 0) {
                    builder.append(sentence, pos, sentence.length());
                    break;
                }
                // The first closing brace after the opening one ends the token, so "{a{b}" gives
                // the token "a{b".
                int close = sentence.indexOf('}', open);
                if (close < 0) {
                    builder.append(sentence, pos, sentence.length());
                    break;
                }
                builder.append(sentence, pos, open);
                String token = sentence.substring(open + 1, close);
                appendEasyChip(builder, token, draft, labels, binding, isRoot);
                pos = close + 1;
            }
            binding.flowStepEasyTxtSentence.setText(builder);
            // Clickable spans in the text react to taps only once LinkMovementMethod is set on the
            // view.
            binding.flowStepEasyTxtSentence.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup group) {
        // Stores the binding in the field so other methods can reach the views.
        return (binding = FragmentFlowBuilderBinding.inflate(inflater, group, false)).getRoot();
    }

    /**
     * Null or any other option gives false.
     */
    public static boolean hasContactList(@Nullable EReplyOption option) {
        return option == EReplyOption.list || option == EReplyOption.everyone_with_ignore;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {}

    /**
     * Depth-first walk from the key from. Each edge under a parent gets the current depth and is
     * appended to ordered, then its child is expanded once. Edges leading to an already visited
     * child are still listed but not expanded. Example: root to A, root to B, A to C and B to C
     * give root-A (0), A-C (1), root-B (0), B-C (1), with C's children walked only under A. A null
     * key, or a key with no outgoing edges, adds nothing.
     */
    public final void collectDescendants(
            UUID from,
            int depth,
            Map<UUID, List<TaskFlowEdge>> byParent,
            ArrayList<TaskFlowEdge> ordered,
            Set<UUID> visited) {

        if (from == null) {
            return;
        }

        List<TaskFlowEdge> list = byParent.get(from);
        if (list == null) {
            return;
        }

        for (TaskFlowEdge e : list) {
            UUID childKey = (e.getChildEvent() != null)
                    ? e.getChildEvent().EventKey
                    : null;

            e.depth = depth;
            ordered.add(e);

            if (childKey != null && !visited.contains(childKey)) {
                visited.add(childKey);
                collectDescendants(childKey, depth + 1, byParent, ordered, visited);
            }
        }
    }

    /**
     * Resets stored progress, reloads state for the flow's id and refreshes the toolbar. Without a
     * stored flow it does nothing, and errors are logged.
     */
    public final void resetFlow() {
        try {
            if (taskFlow != null) {
                DatabaseOps.resetFlowProgress(activity.getHelper(), activity, taskFlow.Id);
                loadFlow(taskFlow.Id);
                initToolbar();
                showToast(getString(R.string.flow_reset_success));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        setupViews(savedInstanceState);
    }

    // Drops an auto-added event once no edge refers to it any more.
    public final void dropOrphanEvent(EventModel event, EventModel replacement) {
        try {
            if (event != null && !isSameEvent(event, replacement) && event.isFlowManagedTask()) {
                for (TaskFlowEdge edge : edges) {
                    if (isSameEvent(edge.getParentEvent(), event) || isSameEvent(edge.getChildEvent(), event)) {
                        return;
                    }
                }
                EventEntry entry = eventEntries.get(event.EventKey);
                if (entry != null && entry.autoAdded) {
                    eventEntries.remove(event.EventKey);
                    contactsByEvent.remove(event.EventKey);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Prefers a non-empty title, then a fixed label for alarms, then on or off for volume ("1"
     * versus anything else), then the description cut to 60 characters. Example: a 75-character
     * description returns its first 60 characters plus an ellipsis. A null event gives an empty
     * string.
     */
    public final String getEventLabel(EventModel event) {
        if (event == null) {
            return "";
        }
        if (event.Title != null && !event.Title.isEmpty()) {
            return event.Title;
        }
        if (event.TaskType == ETaskType.alarm) {
            return getString(R.string.flow_ea_type_alarm);
        }
        if (event.TaskType == ETaskType.volume) {
            return getString("1".equals(event.TaskTypeCommonValue)
                    ? R.string.flow_ea_volume_on
                    : R.string.flow_ea_volume_off);
        }
        String description = event.Description != null ? event.Description : "";
        if (description.length() > 60) {
            return description.substring(0, 60) + "…";
        }
        return description;
    }

    /**
     * Keeps the first edge for each pair of parent-edge identity and child key, and drops later
     * ones. Edges whose child shares the root's key are dropped too. Edges without a ParentEdge
     * use 0 in the key, so two top-level edges to the same child K both give "0_K" and only the
     * first stays.
     */
    public final void removeDuplicateEdges() {
        HashSet<String> seen = new HashSet<>();
        Iterator<TaskFlowEdge> iterator = edges.iterator();

        while (iterator.hasNext()) {
            TaskFlowEdge edge = iterator.next();

            int parentId = edge.ParentEdge != null
                    ? System.identityHashCode(edge.ParentEdge)
                    : 0;

            UUID childKey = (edge.getChildEvent() != null)
                    ? edge.getChildEvent().EventKey
                    : null;

            if (isSameEvent(edge.getChildEvent(), rootEvent)) {
                iterator.remove();
                continue;
            }

            // A missing child makes the key end in "null", so such edges under one parent also
            // collapse to one.
            String compositeKey = parentId + "_" + childKey;
            if (!seen.add(compositeKey)) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns quietly for a missing action or event. SMS steps open the SMS dialog with the
     * WhatsApp flag taken from the event. Volume steps get an on/off list, and other types only
     * show a toast.
     */
    public final void showActionOptions(TaskFlowEdge edge, EdgeAction action, Runnable onChanged) {
        if (action == null || action.event == null) {
            return;
        }
        EventModel event = action.event;
        if (event.TaskType == ETaskType.sms) {
            showSendActionEditor(edge, action, event.isWhatsAppTaskForSend(), onChanged);
            return;
        }
        if (event.TaskType == ETaskType.volume) {
            String[] options = {getString(R.string.flow_ea_volume_on), getString(R.string.flow_ea_volume_off)};
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.flow_ea_volume_title)
                    .setItems(options, (dialog, which) -> {
                        // Item 0 is the "on" label and stores "1", matching getEventLabel.
                        event.TaskTypeCommonValue = which == 0 ? "1" : "0";
                        if (onChanged != null) {
                            onChanged.run();
                        }
                        refreshViews();
                    })
                    .show();
            return;
        }
        showToast(getString(R.string.flow_ea_no_options));
    }

    /**
     * A null requirement defaults to completed. message_sent is kept only when isSmsType accepts
     * type; for other types it falls back to completed.
     */
    public final EFlowPreviousTaskRequirement resolveRequirement(@Nullable ETaskType type,
            @Nullable EFlowPreviousTaskRequirement requirement) {
        if (requirement == null) {
            requirement = EFlowPreviousTaskRequirement.completed;
        }
        if (requirement == EFlowPreviousTaskRequirement.message_sent && !isSmsType(type)) {
            return EFlowPreviousTaskRequirement.completed;
        }
        return requirement;
    }

    /**
     * Null events and exceptions from the permission check count as allowed, so only an explicit
     * false from checkTaskPermissions blocks saving. Exceptions are logged.
     */
    public final boolean canSaveEvent(EventModel event) {
        if (event == null) {
            return true;
        }
        try {
            return AppFlags.checkTaskPermissions(activity, true, event);
        } catch (Exception e) {
            AppUtils.logException(e);
            return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (convertRequest != null) convertRequest.dispose();
        // Runs on every destroy, unlike onDestroyView, which skips clearing while a detail screen
        // is awaited.
        clearEntriesIfNotRetained();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Entries are kept while awaitingDetail is set so the rebuilt view can restore them; the
        // binding is dropped in both cases.
        if (!awaitingDetail) clearEntriesIfNotRetained();
        binding = null;
    }

    /**
     * Must run after binding is inflated, since every step dereferences it; it recreates the
     * adapter over the shared edges list each time the view is built.
     */
    public final void setupViews(Bundle savedInstanceState) {

        // setup flow
        edgeAdapter = new FlowEdgeAdapter(activity, edges);
        binding.flowLstEdges.setAdapter(edgeAdapter);

        // Set edge click listener
        edgeAdapter.setListener(new FlowEdgeAdapter.EdgeListener() {
            @Override
            public void onEdgeTapped(int position, TaskFlowEdge edge) {
                openStepEditor(edge);
            }

            @Override
            public void onEdgeRemove(int position, TaskFlowEdge edge) {
                confirmRemoveEdge(position, edge, null);
            }

            @Override
            public void onEdgeActions(int position, TaskFlowEdge edge) {
                showEaManager(edge);
            }

            @Override
            public void onChildOpened(int position, TaskFlowEdge edge) {
                // Only edges that already carry a child event open the step editor; empty edges
                // are ignored.
                if (edge.getChildEvent() != null) {
                    showStepEasyAddWithDraft(edge.getChildEvent(), null);
                }
            }

            @Override
            public int getActionCount(TaskFlowEdge edge) {
                return countActions(edge);
            }

            @Override
            public void onEdgeSettings(int position, TaskFlowEdge edge) {
                if (edge.getChildEvent() != null) {
                    showStepEditorWithMode(edge, null, 1);
                }
            }
        });

        binding.flowBtnSelectRootTask.setOnClickListener(v -> onAddRootClick(this, v));
        binding.flowBtnChangeRootTask.setOnClickListener(v -> onAddRootStepClick(this, v));
        // Tapping the root card does nothing until a root is chosen; a normal flow task opens the
        // full editor, any other task reopens the easy-add dialog.
        binding.flowRootTaskCard.setOnClickListener(v -> {
            if (rootEvent != null){
                if (rootEvent.isFlowNormalTask())
                    showOpenTaskSheet(rootEvent);
                else
                    showRootEasyEditor(null);
            }
        });
        binding.flowBtnAddChildToRoot.setOnClickListener(v -> onRootStepClick( this, v));
        binding.flowRootExtendedActionsContainer.setOnClickListener(v -> {
            // Requires both a root event and its edge, because the actions are stored against
            // rootEdge in actionsByEdge.
            if (rootEvent != null && rootEdge != null) {
                showEaManager(rootEdge);
            }
        });

        // Restore the state kept while the view was gone
        if (awaitingDetail) {
            // Cleared first so a later rebuild loads normally unless a new detail screen sets the
            // flag again.
            awaitingDetail = false;
            if (savedTitle != null) {
                binding.flowTxtTitle.setText(savedTitle);
            }
            if (savedDescription != null) {
                binding.flowTxtDescription.setText(savedDescription);
            }
            applyPendingEvent();
            rebuildEdgeTree();
            refreshRootTaskCard();
            initToolbar();
            // Reopen the condition dialog of the selected edge
            if (selectedEdge != null) {
                // The fields are copied to locals and nulled before posting, so the dialog reopens
                // once even if setupViews runs again.
                TaskFlowEdge edge = selectedEdge;
                TaskFlowEdge pending = pendingEdge;
                selectedEdge = null;
                pendingEdge = null;
                // Posted to the root view so the dialog opens after the rebuilt layout is
                // attached. The edge is checked against edges because it may have been removed
                // while the view was gone. Failures are only logged.
                binding.getRoot().post(() -> {
                    try {
                        if (edges.contains(edge)) {
                            showStepEditor(edge, null, 0, pending);
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                });
            }
            // Returning here skips loadFlow, so the restored in-memory edits are not overwritten
            // by the stored flow.
            return;
        }

        // Load existing flow if editing
        Bundle args = getArguments();
        if (args != null) {
            // A missing argument defaults to 0, and only a positive id loads an existing flow;
            // otherwise the screen starts empty.
            int flowId = args.getInt("flowId", 0);
            if (flowId > 0) {
                loadFlow(flowId);
            }
        }
        refreshRootTaskCard();
        initToolbar();
    }

    /**
     * The screen's buttons by view id, doing what setupViews wires on each of them.
     */
    public final void handleViewClick(View view) {
        int id = view.getId();
        if (id == R.id.flowBtnSelectRootTask || id == R.id.flowBtnChangeRootTask) {
            showRootEasyAdd(null);
        } else if (id == R.id.flowBtnAddChildToRoot) {
            onRootStepClick(this, view);
        } else if (id == R.id.flowRootExtendedActionsContainer && rootEvent != null && rootEdge != null) {
            showEaManager(rootEdge);
        } else if (id == R.id.flowRootTaskCard && rootEvent != null) {
            if (rootEvent.isFlowNormalTask())
                showOpenTaskSheet(rootEvent);
            else
                showRootEasyEditor(null);
        }
    }

    /**
     * With no child edges the root event counts as the last step; otherwise the last edge's child
     * is returned, which may be null.
     */
    public final EventModel lastChildEvent() {
        if (edges.isEmpty()) return rootEvent;
        return edges.get(edges.size() - 1).getChildEvent();
    }

    /**
     * The root edge is checked before the child edges, and the first edge whose event matches by
     * isSameEvent wins.
     */
    public final TaskFlowEdge findEdgeForEvent(EventModel event) {
        if (event == null) return null;
        if (rootEdge != null && isSameEvent(rootEdge.Event, event)) {
            return rootEdge;
        }
        for (TaskFlowEdge edge : edges) {
            if (isSameEvent(edge.getChildEvent(), event)) {
                return edge;
            }
        }
        return null;
    }

    /**
     * Replacing a root with a different event resets the flow steps. Setting the first root from
     * null, clearing it to null, or choosing the same event keeps them.
     */
    public final void setRootEvent(EventModel event) {
        EventModel previous = rootEvent;
        rootEvent = event;
        if (rootEdge == null) {
            rootEdge = new TaskFlowEdge();
            rootEdge.ParentEdge = null;
        }
        rootEdge.Event = event;
        if (previous != null && event != null && !isSameEvent(previous, event)) {
            resetFlowSteps();
        }
        dropOrphanEvent(previous, event);
        rebuildEdgeTree();
    }

    /**
     * Drops the steps of a replaced root: every child edge and all actions, and the auto-added
     * entries no edge uses any more.
     */
    public final void resetFlowSteps() {
        Set<UUID> dropped = new HashSet<>();
        for (TaskFlowEdge edge : edges) {
            if (edge.getChildEvent() != null) dropped.add(edge.getChildEvent().EventKey);
        }
        edges.clear();
        actionsByEdge.clear();
        removeStaleEntries(dropped);
    }

    /**
     * Validation stops on the first failure with a message: purchase status, then a non-empty
     * trimmed title, then a root event, then checkAllEvents.
     */
    public final void saveFlow() {

        if (!AppSetting.getInstant(activity).getPurchase().IsPurchased){
            PurchaseGuard.promptPurchase(activity);
            return;
        }

        // Validate
        String title = binding.flowTxtTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showToast(getString(R.string.flow_error_no_title));
            return;
        }
        if (rootEvent == null) {
            showToast(getString(R.string.flow_error_no_root_task));
            return;
        }

        if (!checkAllEvents())
            return;

        try {
            DatabaseHelper dbHelper = activity.getHelper();

            // Read from the database before anything is written, so the stored root can be
            // compared with the new one after the edges are saved.
            int rootEventId = 0;

            if(isEditing && taskFlow != null && taskFlow.Id > 0){
                rootEventId = DatabaseOps.getRootEventId(dbHelper, taskFlow.Id);
            }

            // 1. Save/update TaskFlow
            if (taskFlow == null) {
                taskFlow = new TaskFlow(title);
            } else {
                taskFlow.Title = title;
                taskFlow.UpdatedOn=new Date();
            }
            taskFlow.Description = binding.flowTxtDescription.getText().toString().trim();

            // The flow is written first so taskFlow.Id exists before edges reference it.
            dbHelper.getDaoTaskFlow().createOrUpdate(taskFlow);

            saveEvents(dbHelper);

            // 2. Save root event
            if (rootEdge == null) rootEdge = new TaskFlowEdge();

            rootEdge.ParentEdge = null;
            rootEdge.Event = rootEvent;
            rootEdge.Flow = taskFlow;
            rootEdge.Position = 0;

            if (rootEdge.Id > 0) {
                dbHelper.getDaoTaskFlowEdge().update(rootEdge);
            } else {
                // Id is forced to 0 so create inserts a new row and assigns a fresh Id, which the
                // edit branch then records in savedIds.
                rootEdge.Id = 0;
                dbHelper.getDaoTaskFlowEdge().create(rootEdge);
            }

            // 3. Save all child edges
            if (isEditing) {
                // Edit mode: reuse existing edge IDs and update in place.
                List<TaskFlowEdge> existingEdges = DatabaseOps.getFlowEdges(dbHelper, taskFlow.Id);
                Map<Integer, TaskFlowEdge> existingById = new LinkedHashMap<>();
                for (TaskFlowEdge e : existingEdges) existingById.put(e.Id, e);

                Set<Integer> savedIds = new HashSet<>();
                // Seeding with the root edge's Id keeps the root out of the deletion pass below,
                // even if getFlowEdges returns it.
                savedIds.add(rootEdge.Id);

                for (int i = 0; i < edges.size(); i++) {
                    TaskFlowEdge edge = edges.get(i);
                    normalizePreviousRequirement(edge);
                    edge.Flow = taskFlow;
                    edge.Position = i + 1;

                    // An edge is matched by Id against the rows loaded for this flow; an edge with
                    // an Id not found there is inserted as new rather than updated.
                    TaskFlowEdge existing = (edge.Id > 0) ? existingById.get(edge.Id) : null;
                    if (existing != null) {
                        // Update existing edge in place, keeping its ID.
                        // Only reset parent tracking fields when the parent event actually changed.
                        int oldParentId = existing.getParentEvent() != null ? existing.getParentEvent().Id : 0;
                        int newParentId = edge.getParentEvent() != null ? edge.getParentEvent().Id : 0;
                        existing.ParentEdge = edge.ParentEdge;
                        existing.Event = edge.Event;
                        existing.Position = edge.Position;
                        existing.FlowConditionData = edge.FlowConditionData;
                        existing.IsEndpoint = edge.IsEndpoint;
                        existing.IsRecipientEndpoint = edge.IsRecipientEndpoint;
                        existing.Flow = taskFlow;
                        if (oldParentId != newParentId) {
                            // Parent changed: reset tracking
                            existing.ParentTaskSucceeded = null;
                            existing.ParentTaskStartedAt = null;
                        }
                        // else: keep ParentTaskSucceeded and ParentTaskStartedAt as-is
                        dbHelper.getDaoTaskFlowEdge().update(existing);
                        savedIds.add(existing.Id);
                    } else {
                        // New edge not yet in DB
                        edge.Id = 0;
                        dbHelper.getDaoTaskFlowEdge().create(edge);
                        savedIds.add(edge.Id);
                    }
                }

                // Collects the events still used as root or child, so a dropped edge only detaches
                // its event when nothing else in the flow still uses it.
                Set<Integer> currentEventIds = new HashSet<>();
                if (rootEvent != null) currentEventIds.add(rootEvent.Id);
                for (TaskFlowEdge edge : edges) {
                    if (edge.getChildEvent() != null) currentEventIds.add(edge.getChildEvent().Id);
                }
                for (TaskFlowEdge old : existingEdges) {
                    if (!savedIds.contains(old.Id)) {
                        // Each stale edge's references are removed before the edge row itself is
                        // deleted.
                        DatabaseOps.deleteEdgeReferences(dbHelper, old.Id);
                        EventModel detachedEvent = old.getChildEvent();
                        if (detachedEvent != null && !currentEventIds.contains(detachedEvent.Id)) {
                            DatabaseOps.removeEventFromFlow(dbHelper, detachedEvent.Id, taskFlow.Id, activity);
                        }
                        dbHelper.getDaoTaskFlowEdge().deleteById(old.Id);
                    }
                }
                // If the stored root was replaced and is not reused as a child step, it is
                // detached from this flow.
                if (rootEventId > 0 && rootEventId != rootEvent.Id && !currentEventIds.contains(rootEventId)) {
                    DatabaseOps.removeEventFromFlow(dbHelper, rootEventId, taskFlow.Id, activity);
                }
            } else {
                // New flow: create all edges fresh
                for (int i = 0; i < edges.size(); i++) {
                    TaskFlowEdge edge = edges.get(i);
                    normalizePreviousRequirement(edge);
                    edge.Flow = taskFlow;
                    edge.Position = i + 1;
                    // In a new flow every edge is inserted, and any Id left over from earlier is
                    // discarded.
                    edge.Id = 0;
                    dbHelper.getDaoTaskFlowEdge().create(edge);
                }
            }

            // Actions are saved only after every edge has its final Id.
            saveExtendedActions(dbHelper);

            // Update schedule for modified events
            for (TaskFlowEdge edge : edges) {
                EventModel event = edge.getChildEvent();
                if (event != null && event.Id > 0) {
                    // Skip the root event
                    if (rootEvent != null && event.Id == rootEvent.Id) continue;

                    if (editedEventIds.contains(event.Id)) {
                        CoreServiceManager.handleSchedule(activity, activity.getHelper(), event);
                    }
                }
            }

            // The flow-wide schedule is recomputed after the per-event alarms.
            DatabaseOps.scheduleFlow(activity, dbHelper, taskFlow.Id);

            showToast(getString(R.string.flow_saved));

            isDirty = true;

            // The drafts are cleared only after a full save. On an exception they stay in place,
            // the error is shown, and a stored flow is saved again as an edit on the next try.
            eventEntries.clear();
            contactsByEvent.clear();
            actionsByEdge.clear();

            activity.screenNavigator.navigateBack();

        } catch (Exception e) {
            AppUtils.logException(e);
            if (taskFlow != null && taskFlow.Id > 0) isEditing = true;
            showToastLong(getString(R.string.flow_error_saving, e.getMessage()));
        }
    }

    /**
     * Starts from every flow event Id stored in the database and then removes or adds the current
     * root. For example, with stored {3, 5} and root 5, excludeRoot gives {3}; with root 7 and
     * excludeRoot false it gives {3, 5, 7}. A root without an Id (0) changes nothing.
     */
    public final Set<Integer> collectEventIds(DatabaseHelper dbHelper, boolean excludeRoot) {
        Set<Integer> ids = new HashSet<>(DatabaseOps.getFlowEventIds(dbHelper));
        int rootId = rootEvent != null ? rootEvent.Id : 0;
        if (excludeRoot) {
            if (rootId > 0) ids.remove(rootId);
        } else if (rootId > 0) {
            ids.add(rootId);
        }
        return ids;
    }

    /**
     * Adds the content and settings tabs. The listener shows exactly one panel per tab position,
     * and the recipients panel appears at position 2.
     */
    public final void setupStepTabs(DlgFlowStepEasyTabbedBinding binding) {
        recipientsTabIndex = 2;

        binding.flowStepEasyTabLayout.addTab(binding.flowStepEasyTabLayout.newTab().setText(R.string.flow_tab_step_content));
        binding.flowStepEasyTabLayout.addTab(binding.flowStepEasyTabLayout.newTab().setText(R.string.flow_tab_step_settings));

        binding.flowStepEasyTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                binding.flowStepEasyTabContent.setVisibility(pos == 0 ? View.VISIBLE : View.GONE);
                binding.flowStepEasyTabSettings.setVisibility(pos == 1 ? View.VISIBLE : View.GONE);
                binding.flowStepEasyTabRecipients.setVisibility(pos == recipientsTabIndex ? View.VISIBLE : View.GONE);
            }
            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    /**
     * Only the content tab is added here and the settings panel is hidden for good, so the
     * recipients panel sits at position 1.
     */
    public final void setupRecipientsTabsOnly(DlgFlowStepEasyTabbedBinding binding) {
        recipientsTabIndex = 1;

        binding.flowStepEasyTabSettings.setVisibility(View.GONE);
        binding.flowStepEasyTabLayout.addTab(binding.flowStepEasyTabLayout.newTab().setText(R.string.flow_tab_step_content));

        binding.flowStepEasyTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                binding.flowStepEasyTabContent.setVisibility(pos == 0 ? View.VISIBLE : View.GONE);
                binding.flowStepEasyTabRecipients.setVisibility(pos == recipientsTabIndex ? View.VISIBLE : View.GONE);
            }
            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    public final void bindStepRecipients(DlgFlowStepEasyTabbedBinding binding, ArrayList<SharedSmsContact> list,
            @Nullable EventModel model) {
        setupRecipients(binding.flowRecipientsInclude, list, model);
    }

    public final void setTitleVisibility(DlgFlowStepEasyBinding binding, EasyAddDraft draft, boolean isVisible) {
        binding.flowStepEasyTitleContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        // The input is filled only when shown; a null draft title becomes an empty string.
        if(isVisible)
            binding.flowStepEasyTitleInput.setText(draft.title == null?"":draft.title);
    }

    /**
     * Creates and stores an empty list on first use. A null edge gets a new list that is not
     * stored, so anything added to it is not kept.
     */
    public final ArrayList<EdgeAction> actionsFor(TaskFlowEdge edge) {
        if (edge == null) return new ArrayList<>();
        ArrayList<EdgeAction> list = actionsByEdge.get(edge);
        if (list == null) {
            list = new ArrayList<>();
            actionsByEdge.put(edge, list);
        }
        return list;
    }

    /**
     * Read-only counterpart of actionsFor: returns 0 without creating a list for an edge that has
     * none.
     */
    public final int countActions(TaskFlowEdge edge) {
        ArrayList<EdgeAction> list = actionsByEdge.get(edge);
        return list != null ? list.size() : 0;
    }

    /**
     * Maps a spinner position to a condition; any position other than 1 to 4 gives equal.
     */
    public final EConditionCondition conditionFromIndex(int idx) {
        switch (idx) {
            case 1: return EConditionCondition.contain;
            case 2: return EConditionCondition.start_with;
            case 3: return EConditionCondition.end_with;
            case 4: return EConditionCondition.not_contain;
            default: return EConditionCondition.equal;
        }
    }

    /**
     * Inverse of conditionFromIndex. For example, end_with gives 3, and 3 maps back to end_with;
     * null and equal both give 0.
     */
    public final int conditionToIndex(EConditionCondition condition) {
        if (condition == null) return 0;
        switch (condition) {
            case contain: return 1;
            case start_with: return 2;
            case end_with: return 3;
            case not_contain: return 4;
            default: return 0;
        }
    }

    /**
     * Fills the time-unit and requirement spinners for the edge settings dialog and returns the
     * requirement choices with their default, so the caller can translate spinner positions.
     */
    public final EdgeConditionState setupEdgeSettings(DlgFlowEdgeSettingsBinding binding, @Nullable ETaskType parentTaskType) {
        EdgeConditionState state = new EdgeConditionState();
        state.taskType = parentTaskType;

        String[] units = new String[]{
                getString(R.string.flow_edge_unit_minutes),
                getString(R.string.flow_edge_unit_hours),
                getString(R.string.flow_edge_unit_days)
        };
        ArrayAdapter<String> unitAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item_flow, android.R.id.text1, units);
        unitAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_flow);
        binding.flowEdgeSpnTimeLimitUnit.setAdapter(unitAdapter);

        List<EFlowPreviousTaskRequirement> requirements = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        EFlowPreviousTaskRequirement defaultReq;

        // SMS parents offer started, message_sent and completed, defaulting to message_sent. All
        // other parents offer started and completed, defaulting to completed. Labels are added in
        // the same order as requirements.
        if (isSmsType(parentTaskType)) {
            requirements.add(EFlowPreviousTaskRequirement.started);
            requirements.add(defaultReq = EFlowPreviousTaskRequirement.message_sent);
            requirements.add(EFlowPreviousTaskRequirement.completed);
            labels.add(getString(R.string.flow_edge_req_started));
            labels.add(getString(R.string.flow_edge_req_message_sent));
            labels.add(getString(R.string.flow_edge_req_completed));
        } else {
            requirements.add(EFlowPreviousTaskRequirement.started);
            requirements.add(defaultReq = EFlowPreviousTaskRequirement.completed);
            labels.add(getString(R.string.flow_edge_req_started));
            labels.add(getString(R.string.flow_edge_req_completed));
        }

        ArrayAdapter<String> reqAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item_flow, android.R.id.text1, labels);
        reqAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_flow);
        binding.flowEdgeSpnPreviousTaskReq.setAdapter(reqAdapter);

        state.requirements = requirements;
        state.defaultRequirement = defaultReq;

        // recipients row visible only for sms/smsreply tasks
        if (parentTaskType != null) {
            switch (parentTaskType) {
                case sms:
                case smsreply:
                    binding.flowEdgeRecipientsRow.setVisibility(View.VISIBLE);
                    binding.flowEdgeTimeLimitRow.setVisibility(View.VISIBLE);
                    binding.flowEdgeRequireSuccessRow.setVisibility(View.VISIBLE);
                    break;

                default:// other task types
                    binding.flowEdgeRecipientsRow.setVisibility(View.GONE);
                    binding.flowEdgeTimeLimitRow.setVisibility(View.VISIBLE);
                    binding.flowEdgeRequireSuccessRow.setVisibility(View.VISIBLE);
                    break;
            }
        }

        binding.flowEdgeBtnRecipientsHelp.setOnClickListener(v -> TooltipHelper.showTooltip(v, getString(R.string.flow_edge_recipients_info)));
        binding.flowEdgeBtnTimeLimitHelp.setOnClickListener(v -> TooltipHelper.showTooltip(v, getString(R.string.flow_edge_time_limit_info)));
        binding.flowEdgeBtnRequireSuccessHelp.setOnClickListener(v -> TooltipHelper.showTooltip(v, getString(R.string.flow_edge_previous_task_req_info)));
        binding.flowEdgeBtnEndpointHelp.setOnClickListener(v -> TooltipHelper.showTooltip(v, getString(R.string.flow_endpoint_info)));
        binding.flowEdgeBtnRecipientEndpointHelp.setOnClickListener(v -> TooltipHelper.showTooltip(v, getString(R.string.flow_recipient_endpoint_info)));

        // The time-limit inputs are shown only while the checkbox is checked; the listener does
        // not apply the checkbox's initial state.
        binding.flowEdgeChkTimeLimit.setOnCheckedChangeListener((b, checked) -> {
            binding.flowEdgeTimeLimitContainer.setVisibility(checked ? View.VISIBLE : View.GONE);
        });
        return state;
    }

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
        RecipientAdapter adapter = contactAdapter = new RecipientAdapter(activity, new ArrayList<SharedSmsContact>(), false, contact -> {
            contacts.remove(contact);
            refreshRecipients(binding);
        });

        binding.flowRecipientsList.setAdapter(adapter);
        binding.flowRecipientsBtnHelp.setOnClickListener(view -> TooltipHelper.showTooltip(view, getString(R.string.flow_recipients_info)));
        binding.flowRecipientsBtnAdd.setOnClickListener(this::showAddRecipientMenu);
        binding.flowRecipientsBtnSearch.setOnClickListener(v -> onSearchToggle(this, binding, v));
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
     * usedEventIds. usedEventIds must be non-null.
     */
    public final boolean isSelectableEvent(EventModel event, Set<Integer> usedEventIds) {
        if (event == null) return false;
        if (event.isEmailTask()) return false;
        if (event.TaskType == ETaskType.sms && !event.IsBusiness) return false;
        // A cloud step is accepted only when a stored owner id exists and equals the step's
        // AppOwnerId as a string; a missing value on either side rejects it.
        if (event.IsCloud) {
            String ownerId = AppSetting.getInstant(activity).getUserId();

            if (ownerId == null || ownerId.isEmpty()) return false;
            if (event.AppOwnerId == null) return false;
            if (!ownerId.equals(event.AppOwnerId.toString())) return false;
        }
        return !usedEventIds.contains(event.Id);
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
    public final void showAddActionDialog(TaskFlowEdge edge, Runnable onAdded) {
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
                            if (!PurchaseGuard.canUseSms(activity, true)) return;
                            showSendActionEditor(edge, null, false, onAdded);
                            break;
                        case 1:
                            if (!PurchaseGuard.canUseSms(activity, true)) return;
                            showSendActionEditor(edge, null, true, onAdded);
                            break;
                        case 2:
                            addStepToEdge(edge, ETaskType.alarm, false, onAdded);
                            break;
                        default:
                            showVolumeChoice(edge, onAdded);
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
            List<AppContact> picked = AppContactSelectActivity.loadSelectedContacts(activity);

            if (picked == null) return;
            for (AppContact appContact : picked) {
                // Entries with a null contact or an empty phone are skipped, and so are numbers
                // canAddPhoneNumber rejects. Each added recipient starts as pending.
                if (appContact == null || TextUtils.isEmpty(appContact.PhoneNumber)) continue;
                if (!canAddPhoneNumber(appContact.PhoneNumber)) continue;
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
        DialogManager.CreateCustomDialog(activity, R.string.flow_recipients_add_title,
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
            if (resultCode == Activity.RESULT_CANCELED || contacts == null || recipientsBinding == null) return;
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
                    if (!canAddPhoneNumber(number)) continue;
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
            ToolbarHelper.forceShowIcons(popup);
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
                        if (activity.checkPermissionContact()) {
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
            // touch the caller's draft. keyword is not copied and starts empty.
            EasyAddDraft work = new EasyAddDraft();

            if (draft != null) {
                work.action = draft.action;
                work.title = draft.title != null ? draft.title : "";
                work.description = draft.description != null ? draft.description : "";
                work.conditionChecked = draft.conditionChecked;
                work.matchType = draft.matchType;
                work.shortRegion = draft.shortRegion != null ? draft.shortRegion : "";
            }
            FlowSheetDialog sheet = new FlowSheetDialog();

            // The sheet calls back with its layout, bar and dialog, and they are passed on to
            // showStepDialog together with this fragment and the working copy.
            sheet.content = (layout, bar, dialog) -> showStepDialog(this, work, layout, bar, dialog);
            sheet.show(getChildFragmentManager(), TAG_ROOT_EASY_ADD);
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
     * Same copying rule as showRootEasyAdd: the sheet works on a private copy, and keyword is
     * reset. The step is passed through to showAddStepDialog unchanged.
     */
    public final void showStepEasyAddWithDraft(EventModel step, @Nullable EasyAddDraft initialDraft) {
        try {
            EasyAddDraft work = new EasyAddDraft();

            if (initialDraft != null) {
                work.action = initialDraft.action;
                work.title = initialDraft.title != null ? initialDraft.title : "";
                work.description = initialDraft.description != null ? initialDraft.description : "";
                work.conditionChecked = initialDraft.conditionChecked;
                work.matchType = initialDraft.matchType;
                work.shortRegion = initialDraft.shortRegion != null ? initialDraft.shortRegion : "";
            }
            FlowSheetDialog sheet = new FlowSheetDialog();

            sheet.content = (layout, bar, dialog) -> showAddStepDialog(this, step, work, layout, bar, dialog);
            sheet.show(getChildFragmentManager(), TAG_EASY_ADD);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Assumes all four items exist in the inflated menu, because findItem results are used without
     * null checks. Save is always shown; the other three only while editing.
     */
    @Override
    public void setupMenu(Menu menu) {
        MenuItem miSave = menu.findItem(R.id.menu_save);
        MenuItem miViewLogs = menu.findItem(R.id.menu_view_logs);
        MenuItem miReset = menu.findItem(R.id.menu_reset_flow);
        MenuItem miDelete = menu.findItem(R.id.menu_delete);

        miSave.setOnMenuItemClickListener(item -> onSaveMenuClick(this, item));
        // Edit-only menu actions.

        miViewLogs.setVisible(isEditing);
        miViewLogs.setOnMenuItemClickListener(item -> onLogMenuClick(this, item));
        miReset.setVisible(isEditing);
        miReset.setOnMenuItemClickListener(item -> onResetMenuClick(this, item));
        miDelete.setVisible(isEditing);
        miDelete.setOnMenuItemClickListener(item -> onDeleteClicked(this, item));
    }

    public void initToolbar() {
        try {
            Log.i(TAG, "initToolbar - TaskFlowBuilderFragment");
            ToolbarHelper.init(activity);
            Toolbar toolbar = ToolbarHelper.getToolbar(activity);

            // A missing toolbar is ignored. The title depends on isEditing, so this must run after
            // that flag is set.
            if (toolbar != null)
                toolbar.setTitle(isEditing ? getString(R.string.flow_title_builder) : getString(R.string.flow_title_new));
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
            title.setTypeface(null, Typeface.BOLD);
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
                if (index == checkedItem) row.setTypeface(null, Typeface.BOLD);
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

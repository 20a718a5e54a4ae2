/*
 * Edits a task flow: a root event plus an ordered list of edges, where each edge links a parent
 * event to a child event and carries a condition config. Most static helpers are listener targets
 * that forward a click, menu item or dialog callback to an instance method, so all UI events end
 * up changing the fragment's public state. The main path is populateStepDialog. It inflates a
 * tabbed step dialog, fills the step tab from an EasyAddDraft and the settings tab from an edge's
 * FlowConditionConfig, then wires Apply, Close, remove and convert back to the fragment.
 * convertToLocal deletes the server copy on an IO thread and clears the event's cloud fields only
 * after the server reports success.
 */
package com.privitia.smartscheduler.fragments;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.tabs.TabLayout;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.databinding.DlgFlowEdgeSettingsBinding;
import com.privitia.smartscheduler.databinding.DlgFlowStepEasyBinding;
import com.privitia.smartscheduler.databinding.DlgFlowStepEasyTabbedBinding;
import com.privitia.smartscheduler.databinding.DlgFlowStepRecipientsBinding;
import com.privitia.smartscheduler.databinding.FragmentFlowBuilderBinding;
import com.privitia.smartscheduler.models.EFlowPreviousTaskRequirement;
import com.privitia.smartscheduler.models.EReplyOption;
import com.privitia.smartscheduler.models.ETaskFlowEaTiming;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.ETimeLimitUnit;
import com.privitia.smartscheduler.models.FlowConditionConfig;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.SharedSmsContact;
import com.privitia.smartscheduler.models.db.TaskFlow;
import com.privitia.smartscheduler.models.db.TaskFlowEdge;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import t.AppPreferences;
import v.FlowEditorHost;
import v.LabelSpinnerAdapter;
import v.SendPanel;
import w.CloseClickListener;
import w.ConvertMenuItemListener;
import w.EasyConditionRefresher;
import w.RecipientsRefresher;
import w.ResetConfirmListener;
import com.privitia.smartscheduler.managers.CoreServiceManager;
import x.FlowStepFactory;
import x.ServerOps;

public class TaskFlowBuilderFragment extends BaseFragment {

    /**
     * Recipients-tab state for the step dialog that is currently open. populateStepDialog sets all
     * five fields to null each time it opens, and they can be filled again only in its SMS branch
     * through setupRecipients. While contacts is null, canAddPhoneNumber always returns false.
     */
    public SendPanel sendPanel;
    public ArrayList<SharedSmsContact> contacts;
    public DlgFlowStepRecipientsBinding recipientsBinding;
    public LabelSpinnerAdapter<EReplyOption> replyOptionAdapter;
    public EReplyOption selectedReplyOption;
    public FragmentFlowBuilderBinding binding;
    public TaskFlow taskFlow;
    public EventModel rootEvent;
    public FlowEditorHost flowHelper;
    /**
     * Order matters: the dialog's close handler finds an edge with indexOf and passes that
     * position to confirmRemoveEdge; a result of -1 means the edge is no longer listed and nothing
     * is removed.
     */
    public ArrayList<TaskFlowEdge> edges = new ArrayList<>();
    public boolean isEditing = false;
    public boolean isDirty = false;
    public boolean awaitingDetail = false;
    /**
     * Set together by the open-external button: pendingEdge holds a new edge carrying the settings
     * read from the dialog, and selectedEdge is the edge being edited; both are assigned before
     * the task detail screen is opened.
     */
    public TaskFlowEdge selectedEdge = null;
    public TaskFlowEdge pendingEdge = null;
    public String pendingKeyword = null;
    /**
     * Keyed by event UUID; LinkedHashMap keeps insertion order when these maps are iterated.
     */
    public final Map<UUID, EventEntry> eventEntries = new LinkedHashMap<>();
    public final Map<UUID, ArrayList<SharedSmsContact>> contactsByEvent = new LinkedHashMap<>();

    /**
     * Mutable form state for one step dialog. action is a position in the reply/send/forward/alarm
     * spinner (0 to 3); conditionChecked is written by the condition checkbox before the sentence
     * is rebuilt.
     */
    public static class EasyAddDraft {
        public int action = 0;
        public String title = "";
        public String conditionText = "";
        public String description = "";
        public boolean conditionChecked = false;
        public int delay = 0;
        public String extraText = "";

        public EasyAddDraft() {}
    }

    /**
     * Options for the previous-task spinner. populateStepDialog uses an index into requirements
     * directly as the spinner position, so this list must follow the order of the spinner entries.
     */
    public static class EdgeConditionState {
        public List<EFlowPreviousTaskRequirement> requirements;
        public EFlowPreviousTaskRequirement defaultRequirement;
        public ETaskType taskType;

        public EdgeConditionState() {}

        public EdgeConditionState(int unused) {}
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
     * argument to bindEasySentence.
     */
    public static void bindEasySentenceDropdown(TaskFlowBuilderFragment fragment, DlgFlowStepEasyBinding step, EasyAddDraft draft, String[] keywordLabels) {
        fragment.bindEasySentence(step, draft, keywordLabels, true);
    }

    public static void onAddRootClick(TaskFlowBuilderFragment fragment, View view) {
        fragment.showRootEasyAdd(null);
    }

    /**
     * Click-listener form that only dismisses the given dialog; dismissDialogOnClick does the
     * same.
     */
    public static void dismissOnClick(CrashReporter dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Runs only from the positive button of the reset confirmation that onResetMenuClick builds.
     */
    public static void onResetConfirmed(TaskFlowBuilderFragment fragment, DialogInterface dialogInterface, int which) {
        fragment.resetFlow();
    }

    public static void onEasySentenceRefresh(TaskFlowBuilderFragment fragment, DlgFlowStepEasyBinding step, EasyAddDraft draft, String[] keywordLabels) {
        fragment.bindEasySentence(step, draft, keywordLabels, false);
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
        ETaskType type = fragment.taskTypeFromCode(step.flowStepEasySpnType.getSelectedItemPosition());
        fragment.toggleRecipientsTab(tabbedBinding, fragment.isSmsType2(type));
        fragment.onTaskTypeChanged(type);
        TabLayout tabLayout = tabbedBinding.flowStepEasyTabLayout;
        tabLayout.setVisibility(tabLayout.getTabCount() > 1 ? View.VISIBLE : View.GONE);
    }

    public static void onEasySentenceChanged(TaskFlowBuilderFragment fragment, DlgFlowStepEasyBinding step, EasyAddDraft draft, String[] keywordLabels) {
        fragment.bindEasySentence(step, draft, keywordLabels, false);
    }

    /**
     * Only the Yes button carries a listener (which calls resetFlow); No has a null listener, so
     * it just closes the prompt.
     */
    public static boolean onResetMenuClick(TaskFlowBuilderFragment fragment, MenuItem item) {
        try {
            new AlertDialog.Builder(fragment.activity).setMessage(R.string.flow_reset_confirm)
                    .setPositiveButton(android.R.string.yes, new ResetConfirmListener(fragment))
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
            BottomAppBar actionBar, CrashReporter dlg) {
        // The content is inflated against contentLayout without being attached, so layout params
        // resolve, then it is set to MATCH_PARENT and added to fill the frame.
        View content = LayoutInflater.from(fragment.activity).inflate(R.layout.dlg_flow_step_easy_tabbed, contentLayout, false);
        content.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentLayout.addView(content);

        DlgFlowStepEasyTabbedBinding tabbedBinding = DlgFlowStepEasyTabbedBinding.bind(content);
        DlgFlowStepEasyBinding stepBinding = tabbedBinding.flowStepEasyInclude;
        DlgFlowEdgeSettingsBinding settingsBinding = tabbedBinding.flowEdgeInclude;
        dlg.setTitle(R.string.flow_edit_step_title);

        fragment.setupTabs(tabbedBinding);
        // Relies on setupTabs having created at least two tabs before this runs.
        if (initialTab == 1) {
            tabbedBinding.flowStepEasyTabLayout.getTabAt(1).select();
        }
        // External mode hides the type spinner, condition checkbox, sentence, pick-existing
        // button, header and divider, leaving only the open-external control; setupEasyStep gets
        // false here.
        if (openExternal) {
            stepBinding.flowStepEasySpnType.setVisibility(View.GONE);
            stepBinding.flowStepEasyChkCondition.setVisibility(View.GONE);
            stepBinding.flowStepEasySentenceContainer.setVisibility(View.GONE);
            stepBinding.flowStepEasyBtnPickExisting.setVisibility(View.GONE);
            stepBinding.chooseSubTaskTypeHeaderContainer.setVisibility(View.GONE);
            stepBinding.flowStepContentDivider.setVisibility(View.GONE);
            stepBinding.flowStepEasyBtnOpenExternalContainer.setVisibility(View.VISIBLE);
            fragment.setupEasyStep(stepBinding, draft, false);
            stepBinding.flowStepEasyBtnHelpTop.setOnClickListener(v ->
                    FlowStepFactory.showTooltip(v, fragment.getString(R.string.flow_open_task_desc)));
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
                    FlowStepFactory.showTooltip(v, fragment.getString(R.string.flow_step_easy_help_dialog)));
            stepBinding.flowStepEasyBtnHelpSentence.setOnClickListener(v ->
                    FlowStepFactory.showTooltip(v, fragment.getString(R.string.flow_step_easy_help_sentence)));
            stepBinding.flowStepEasyBtnPickExisting.setVisibility(View.GONE);

            fragment.setupEasyStep(stepBinding, draft, true);

            // Runs once right away so the sentence matches the draft before any input, then again
            // on every toggle. The listener updates draft.conditionChecked before the rebuild so
            // the refresher reads the new value.
            Runnable refreshEasySentence = new EasyConditionRefresher(fragment, stepBinding, draft, conditionOptions);
            stepBinding.flowStepEasyChkCondition.setOnCheckedChangeListener((btn, checked) -> {
                draft.conditionChecked = checked;
                refreshEasySentence.run();
            });
            refreshEasySentence.run();
        }

        // Null when the edge has no parent event; buildEdgeState and resolveRequirement then
        // receive a null type.
        ETaskType edgeTaskType = edge.getParentEvent() != null ? edge.getParentEvent().TaskType : null;
        EdgeConditionState state = fragment.buildEdgeState(settingsBinding, edgeTaskType);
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
        // Uses the unit's getValue as the spinner position, with 2 when no unit is stored.
        settingsBinding.flowEdgeSpnTimeLimitUnit.setSelection(unit != null ? unit.getValue() : 2);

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
        boolean recipientEndpointAllowed = fragment.isRecipientEndpointType(childType);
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
        fragment.sendPanel = null;
        fragment.contacts = null;
        fragment.recipientsBinding = null;
        fragment.replyOptionAdapter = null;
        fragment.selectedReplyOption = null;
        // The recipients tab is set up only in sentence mode and only for an SMS child type.
        if (!openExternal && fragment.isSmsType2(childType)) {
            ArrayList<SharedSmsContact> recipients = fragment.contactsFor(target);
            fragment.setupRecipients(tabbedBinding.flowRecipientsInclude, recipients, target);

            Runnable refreshRecipientsUI = new RecipientsRefresher(fragment, childType, settingsBinding, edgeTaskType, tabbedBinding);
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

        actionMenu.findItem(R.id.menu_close).getActionView().setOnClickListener(new CloseClickListener(dlg));

        // The convert option is added only in sentence mode and only for a target already saved
        // (Id above 0). The second inflateMenu adds to the same menu, so actionMenu can find the
        // new item.
        if (!openExternal && target != null && target.Id > 0) {
            actionBar.inflateMenu(R.menu.menu_flow_step_dlg_convert);
            actionMenu.findItem(R.id.menu_convert_to_normal_task)
                    .setOnMenuItemClickListener(new ConvertMenuItemListener(fragment, edge, target, childType, settingsBinding, state, dlg));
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
        String token = AppPreferences.PreferencesHolder.tokenManager.getToken();
        fragment.activity.showProgressDialog(true, null);
        Observable.fromCallable(() -> ServerOps.forContext(fragment.activity).deleteTaskFlow(model.ServerId.toString(), token))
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
        return fragment.taskTypeFromCode(position);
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
        return fragment.isRecipientEndpointType(type);
    }

    public static List createListForEventKey(UUID key) {
        return new ArrayList<>();
    }

    public static void dismissDialogOnClick(CrashReporter dialog, View view) {
        dialog.dismiss();
    }

    public static void showStepEasyAdd(TaskFlowBuilderFragment fragment, EventModel model) {
        fragment.showStepEasyAddWithDraft(model, null);
    }

    public static void onEdgeEdit(TaskFlowBuilderFragment fragment, TaskFlowEdge edge) {
        fragment.openEdgeEditor(edge, null);
    }

    public static void onEdgeOptions(TaskFlowBuilderFragment fragment, TaskFlowEdge edge) {
        fragment.showEdgeOptions(edge);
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
        return fragment.findEdgeIndex(edge);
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
}

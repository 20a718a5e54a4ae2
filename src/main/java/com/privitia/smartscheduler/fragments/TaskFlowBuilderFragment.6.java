/*
 * Holds the editing state of one task flow: a root event, a flat list of edges below it, and
 * per-event entries and contact lists keyed by EventKey. Dialog helpers read from and fill the
 * step, recipient and edge-condition bindings. Changes to the edges are pushed to the screen
 * through flowHelper, fitEdgeListHeight and refreshRootTaskCard. eventEntries and contactsByEvent
 * use the same keys, and every removal here clears a key from both maps. An edit in the detail
 * screen is recorded in detailEventId and then taken up by applyPendingEvent, which swaps the
 * reloaded event into every place that refers to it.
 */
package com.privitia.smartscheduler.fragments;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.tabs.TabLayout;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.databinding.DlgFlowEaManagerBinding;
import com.privitia.smartscheduler.databinding.DlgFlowEdgeSettingsBinding;
import com.privitia.smartscheduler.databinding.DlgFlowStepEasyBinding;
import com.privitia.smartscheduler.databinding.DlgFlowStepEasyTabbedBinding;
import com.privitia.smartscheduler.databinding.DlgFlowStepRecipientsBinding;
import com.privitia.smartscheduler.databinding.FragmentFlowBuilderBinding;
import com.privitia.smartscheduler.databinding.ListviewItemFlowEaBinding;
import com.privitia.smartscheduler.models.EFlowPreviousTaskRequirement;
import com.privitia.smartscheduler.models.EReplyOption;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.ETimeLimitUnit;
import com.privitia.smartscheduler.models.FlowConditionConfig;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.SharedSmsContact;
import com.privitia.smartscheduler.models.db.TaskFlow;
import com.privitia.smartscheduler.models.db.TaskFlowEdge;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import v.FlowEditorHost;
import v.SendPanel;
import v.LabelSpinnerAdapter;
import w.EdgeClickListener;
import w.DismissListener;

import helpers.DatabaseOps;
import x.ConfirmDialog;

public class TaskFlowBuilderFragment extends BaseFragment {
    /**
     * Fragment view binding. refreshRootTaskCard uses it without a null check, so it must be set
     * before any refresh runs.
     */
    public FragmentFlowBuilderBinding binding;

    public TaskFlow taskFlow;
    public EventModel rootEvent;
    public TaskFlowEdge rootEdge;
    /**
     * Flat list of the flow's edges. rebuildEdgeTree rewrites it in the order collectDescendants
     * produces, starting from the root event.
     */
    public ArrayList<TaskFlowEdge> edges = new ArrayList<>();
    /**
     * Host for the edge list. It is notified after every change to edges.
     */
    public FlowEditorHost flowHelper;

    /**
     * State of the step editor that is currently open. resetPendingState clears the contacts,
     * adapters, reply option and recipients binding together.
     */
    public SendPanel contactAdapter;
    public ArrayList<SharedSmsContact> contacts;
    public DlgFlowStepRecipientsBinding recipientsBinding;
    public LabelSpinnerAdapter<EReplyOption> replyOptionAdapter;
    public EReplyOption selectedReplyOption;

    /**
     * When false, clearEntriesIfNotRetained discards all entries and their contacts.
     */
    public boolean isDirty = false;
    /**
     * Database Ids, not EventKeys, of events edited in the detail screen. markEditedInDetail
     * checks this set.
     */
    public final Set<Integer> editedEventIds = new HashSet<>();
    /**
     * Id of an event waiting to be reloaded after the detail screen. 0 means none;
     * applyPendingEvent consumes the value and resets it.
     */
    public int detailEventId = 0;
    /**
     * Insertion-ordered entries keyed by EventKey. contactsByEvent below shares the same keys.
     */
    public final Map<UUID, EventEntry> eventEntries = new LinkedHashMap<>();
    public final Map<UUID, ArrayList<SharedSmsContact>> contactsByEvent = new LinkedHashMap<>();

    /**
     * Tab position of the recipients page. toggleRecipientsTab appends the tab, so exactly this
     * many tabs must come before it.
     */
    public int recipientsTabIndex = 2;

    /**
     * Pairs an event with whether it was added automatically. Only entries with autoAdded set can
     * be dropped by removeStaleEntries or reported by collectRemovableChildren.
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
     * Mutable draft of a quick-add step. readStepTitle fills title from the dialog.
     */
    public static class EasyAddDraft {
        public int action = 0;
        public String title = "";
        public String conditionText = "";
        public String description = "";
        public boolean conditionChecked = false;
        public int delay = 0;
        public String extraText = "";
    }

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
     * requirements is indexed by the position of the previous-task spinner in
     * buildConditionConfig. defaultRequirement is used when that position is out of range.
     */
    public static class EdgeConditionState {
        public ETaskType taskType;
        public EFlowPreviousTaskRequirement defaultRequirement;
        public List<EFlowPreviousTaskRequirement> requirements;
    }

    public final void confirmConvertToNormal(
            TaskFlowEdge edge,
            EventModel child,
            ETaskType taskType,
            DlgFlowEdgeSettingsBinding settings,
            EdgeConditionState state,
            CrashReporter dialog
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
                            flowHelper.notifyDataSetChanged();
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
            ArrayList<EdgeAction> actions = collectEdgeActions(edge);
            dlg.flowEaContainer.removeAllViews();
            // The empty label depends on the raw list size. An actions list holding only null
            // entries therefore shows no rows and no empty label.
            dlg.flowEaEmpty.setVisibility(actions.isEmpty() ? View.VISIBLE : View.GONE);
            for (EdgeAction a : actions) {
                // Entries without an event are skipped instead of rendered.
                if (a == null || a.event == null) continue;
                View row = LayoutInflater.from(activity)
                        .inflate(R.layout.listview_item_flow_ea, dlg.flowEaContainer, false);
                ListviewItemFlowEaBinding row2 = ListviewItemFlowEaBinding.bind(row);
                EventModel evt = a.event;
                row2.flowEaItemTitle.setText(FlowEditorHost.iconFor(evt.TaskType) + "  " + getEventLabel(evt));
                row2.flowEaItemSubtitle.setText(FlowEditorHost.labelFor(evt.TaskType, activity));
                row2.flowEaItemDelete.setOnClickListener(v -> new AlertDialog.Builder(activity)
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
                // EdgeClickListener.
                row2.flowEaItemContainer.setOnClickListener(new EdgeClickListener(this, edge, a, reopenEa));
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
            boolean isListReply = settings.ddlReplyOption.getVisibility() != View.VISIBLE || isListReplyOption(getSelectedReplyOption());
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
        flowHelper.notifyDataSetChanged();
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

    public final boolean isSmsTaskType(@Nullable ETaskType taskType) {
        return (taskType == ETaskType.sms) || (taskType == ETaskType.smsreply);
    }

    @SuppressLint("SetTextI18n")
    public final void refreshRootTaskCard() {
        if (rootEvent != null) {
            binding.flowRootTaskCard.setVisibility(View.VISIBLE);
            binding.flowBtnSelectRootTask.setVisibility(View.GONE);

            binding.flowRootTaskIcon.setText(FlowEditorHost.iconFor(rootEvent.TaskType));
            binding.flowRootTaskTitle.setText(getStepTitle(rootEvent));
            String statusLabel = rootEvent.IsActived
                    ? getString(R.string.flow_task_status_active)
                    : getString(R.string.flow_task_status_inactive);
            // Example subtitle: "label │ active" for a flow step, or "label │ normal │ active"
            // when the root is a normal task.
            if (!rootEvent.isFlowNormalTask()) {
                binding.flowRootTaskSubtitle.setText(
                        FlowEditorHost.labelFor(rootEvent.TaskType, activity) + " │ " + statusLabel);
            } else {
                String normalLabel = getString(R.string.flow_task_badge_normal);
                binding.flowRootTaskSubtitle.setText(
                        FlowEditorHost.labelFor(rootEvent.TaskType, activity) + " │ " + normalLabel + " │ " + statusLabel);
            }
            binding.flowBtnChangeRootTask.setVisibility(View.VISIBLE);

            binding.flowRootExtendedActionsContainer.setVisibility(View.VISIBLE);
            // Counts the root edge's extended actions. A count above 0 shows the count text,
            // otherwise the add prompt.
            int extras = countExtendedActions(rootEdge);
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
        // flowHelper may be unset when this runs, so it is guarded. The root card and list height
        // are still refreshed.
        if (flowHelper != null)
            flowHelper.notifyDataSetChanged();
        refreshRootTaskCard();
        fitEdgeListHeight();
    }

    public final void markEditedInDetail(@Nullable EventModel event) {
        // Acts only on events whose Id is in editedEventIds. Other events are left untouched.
        if (event == null || !editedEventIds.contains(event.Id)) return;
        event.EditedInDetail = true;
        event.SourceType = 1;
    }

    public final void confirmConvertToLocal(EventModel event, AppUtils.ConvertCallback callback) {
        // On yes, the event is converted to a local task and the result goes to callback. On no,
        // DismissListener closes the dialog.
        ConfirmDialog.showConfirm(activity,
                R.string.dlg_title_convert_to_local,
                R.string.flow_confirm_convert_cloud_to_local,
                R.string.text_yes,
                () -> convertToLocalTask(this, event, callback),
                R.string.text_no,
                new DismissListener(0)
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
        // An empty time-limit field gives 1. Any other text goes to Integer.parseInt.
        String lim = settings.flowEdgeTxtTimeLimitValue.getText().toString().trim();
        cfg.TimeLimitValue = TextUtils.isEmpty(lim) ? 1 : Integer.parseInt(lim);
        // The time-limit unit is looked up from the spinner's position.
        cfg.TimeLimitUnit = ETimeLimitUnit.valueOf(settings.flowEdgeSpnTimeLimitUnit.getSelectedItemPosition());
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
        if (!isSmsTaskType(childType)) return true;
        if (childType == ETaskType.smsreply) {
            // An smsreply step fails only when a recipients dialog is open, the step needs
            // recipients, a list reply option is chosen and no contacts are picked.
            if (recipientsBinding != null && needsRecipientStep(childType, parentType, edgeBinding)
                    && isListReplyOption(getSelectedReplyOption())
                    && (contacts == null || contacts.isEmpty())) {
                showToast(getString(R.string.msg_invalid_sender_require));
                return false;
            }
            return true;
        }
        // For plain sms with edge settings, recipients are needed only when requiresRecipients
        // says so. Without edge settings, contacts are always required.
        if (edgeBinding != null && !requiresRecipients(parentType, edgeBinding)) return true;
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
}

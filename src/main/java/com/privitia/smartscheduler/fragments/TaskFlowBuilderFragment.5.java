/*
 * Holds the in-memory state of a task flow being edited and turns it into stored records. A root
 * event and edge, a list of child edges, extended actions per edge and per-event SMS recipient
 * lists are filled through task-picker, edge-settings, volume and recipient dialogs. Saving writes
 * every involved event with saveEvents, then the per-edge actions with saveExtendedActions, which
 * then deletes stored actions of the flow that were not rewritten. saveExtendedActions skips any
 * edge or action event whose Id is not yet positive, so the edges and events must be persisted
 * before it runs. actionsByEdge is keyed by edge identity and smsContactsByEvent by EventKey, and
 * both are read again at save time.
 */
package com.privitia.smartscheduler.fragments;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import com.privitia.smartscheduler.AppFlags;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.ScreenNavigator;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.databinding.DlgFlowEdgeSettingsBinding;
import com.privitia.smartscheduler.databinding.DlgFlowSelectTaskBinding;
import com.privitia.smartscheduler.databinding.DlgFlowStepRecipientsBinding;
import com.privitia.smartscheduler.databinding.FragmentFlowBuilderBinding;
import com.privitia.smartscheduler.models.EFlowPreviousTaskRequirement;
import com.privitia.smartscheduler.models.EReplyOption;
import com.privitia.smartscheduler.models.ETaskFlowEaTiming;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.TaskExtraData;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.SharedSmsContact;
import com.privitia.smartscheduler.models.db.TaskFlow;
import com.privitia.smartscheduler.models.db.TaskFlowEdge;
import com.privitia.smartscheduler.models.db.TaskFlowExtendedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import adapters.FlowEditorHost;

import com.privitia.smartscheduler.managers.CoreServiceManager;
import helpers.DatabaseOps;

public class TaskFlowBuilderFragment extends BaseFragment {

    public FragmentFlowBuilderBinding binding;
    public FlowEditorHost edgeAdapter;
    public DlgFlowStepRecipientsBinding dlgStepRecipientsBinding;

    /**
     * The flow being edited; saveExtendedActions does nothing while it is null and uses its Id as
     * the FlowId of every action.
     */
    public TaskFlow _entity;
    /**
     * Child edges only; rootEdge is held apart, and the save and prune routines combine the two
     * themselves.
     */
    public ArrayList<TaskFlowEdge> edges = new ArrayList<>();
    public EventModel rootEvent;
    public TaskFlowEdge rootEdge;

    // Ids of events the user edited in the task detail page; only these get EditedInDetail = true when saving.
    public final Set<Integer> editedEventIds = new HashSet<>();

    // Set when a task detail page is opened from the builder
    public boolean _awaitingDetail = false;
    /**
     * Event Id passed to the task detail page by openTaskDetail, paired with _awaitingDetail.
     */
    public int _awaitingDetailEventId = 0;
    /**
     * Title and description field text captured by openTaskDetail just before navigating away.
     */
    public String _pendingKeyword = null;
    public String _pendingDescription = null;

    /**
     * Current recipient selection; saveReplyOptions copies it into smsContactsByEvent under the
     * event's key.
     */
    public ArrayList<SharedSmsContact> sharedSmsContacts;
    /**
     * Recipient lists keyed by EventKey; saveEvents writes contacts only for events that have an
     * entry here, so an event never passed through saveReplyOptions keeps its stored contacts
     * untouched.
     */
    public final Map<UUID, ArrayList<SharedSmsContact>> smsContactsByEvent = new LinkedHashMap<>();
    /**
     * Identity-keyed, so two distinct edge objects that compare equal still get separate action
     * lists; pruneEdgeActions matches on identity for the same reason.
     */
    public final Map<TaskFlowEdge, ArrayList<EdgeAction>> actionsByEdge = new IdentityHashMap<>();
    /**
     * Filter text of the recipient list; toggleRecipientSearch resets it when the search panel is
     * hidden.
     */
    public String dialogSearchText = "";

    /**
     * Condition choices of one edge-settings dialog, handed with the dialog binding to
     * buildConditionConfig by applyEdgeSettings.
     */
    public static class EdgeConditionState {
        public ETaskType taskType;
        public EFlowPreviousTaskRequirement defaultRequirement;
        public List<EFlowPreviousTaskRequirement> requirements;

        public EdgeConditionState() {}

        /**
         * Ignores its argument and builds the same empty state as the no-argument constructor.
         */
        public EdgeConditionState(int ignored) {}
    }

    /**
     * One extended action attached to an edge; actionId stays null until saveExtendedActions
     * stores it and writes the stored record's Id back.
     */
    public static class EdgeAction {
        public String actionId;
        public EventModel event;
        public boolean isAfter;

        public EdgeAction(String actionId, EventModel event, boolean isAfter) {
            this.actionId = actionId;
            this.event = event;
            this.isAfter = isAfter;
        }
    }

    /**
     * Joins the type icon, the title (empty when null) and, in parentheses, an optional cloud
     * marker plus the type name; a local task titled Gym gives icon, space, Gym, two spaces, then
     * the type name in parentheses.
     */
    public final String buildTaskLabel(EventModel model) {
        String type = FlowEditorHost.getTaskTypeIcon(model.TaskType);
        String taskTypeName = FlowEditorHost.getTaskTypeName(model.TaskType, activity);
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
            DatabaseHelper dbf = activity.getHelper();
            List<EventModel> allTasks = DatabaseOps.getAllEvents(dbf);
            Set<Integer> usedTaskEventIds = getUsedTaskEventIds(dbf, isRoot);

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

            View dlgCtx = LayoutInflater.from(activity).inflate(R.layout.dlg_flow_select_task, null);
            DlgFlowSelectTaskBinding dlg = DlgFlowSelectTaskBinding.bind(dlgCtx);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.listview_item_icon_text, android.R.id.text1, items);
            dlg.flowTaskSelectList.setAdapter(adapter);
            // Covers only the initial list; after that the search listener updates the empty hint
            // on each change.
            if (items.isEmpty()) {
                dlg.flowTaskSelectEmpty.setVisibility(View.VISIBLE);
            }

            androidx.appcompat.app.AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(isRoot ? R.string.flow_select_root_task : R.string.flow_select_task)
                    .setView(dlgCtx)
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
                            if (isRoot) setRootTask(selectedEv);
                            else addChildTask(rootUsageEvent, selectedEv);
                        });
                        return;
                    }
                    markEditedInDetail(selectedEv);
                    if (isRoot) {
                        setRootTask(selectedEv);
                    } else {
                        addChildTask(rootUsageEvent, selectedEv);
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
                        String evType = FlowEditorHost.getTaskTypeName(ev.TaskType, activity).toLowerCase();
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
        if (edgeAdapter == null) return;
        // Posted so the list has been laid out and has a width; if it is still zero, the parent's
        // width is used, and failing that rows are measured without a width limit.
        binding.flowLstEdges.post(() -> {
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
        _awaitingDetail = true;
        _awaitingDetailEventId = model.Id;
        // Save the current title/description so they survive the Fragment navigation
        _pendingKeyword = binding.flowTxtTitle.getText().toString();
        _pendingDescription = binding.flowTxtDescription.getText().toString();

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
            if (model == null) return;if (!hasRecipients(taskType)) return;
            if (taskType == ETaskType.smsreply) {
                EReplyOption replyOption = EReplyOption.everyone;
                boolean isNoShortNumReply = false;

                // Only with isShowErr and an open recipients dialog is the option read from the
                // dialog; otherwise it stays everyone and the short-number flag stays false.
                if (isShowErr && this.dlgStepRecipientsBinding != null) {
                    replyOption = getSelectedReplyOption();
                    isNoShortNumReply = this.dlgStepRecipientsBinding.eventChkShortNumber.isChecked();
                }
                ArrayList<SharedSmsContact> filteredReplyContacts = new ArrayList<>();
                // Contacts are kept only when isListReplyOption accepts the option; otherwise an
                // empty list is stored, and saveEvents still writes it for this event.
                if (isListReplyOption(replyOption) && this.sharedSmsContacts != null) {
                    filteredReplyContacts.addAll(this.sharedSmsContacts);
                }
                this.smsContactsByEvent.put(model.EventKey, filteredReplyContacts);

                String commonValue = model.TaskTypeCommonValue;
                // With no extra data, or data that fails to parse, only the contact list is
                // updated and no reply flags are written.
                if (commonValue != null) {
                    TaskExtraData data = TaskExtraData.fromJson(commonValue);
                    if (data != null) {
                        data.ReplyOption = replyOption;
                        // Each flag is true for exactly one option, so at most one is set;
                        // phonebook, for example, sets IsNotAllowStrangeNumbers and clears the
                        // exclude and not-phonebook flags.
                        data.IsUseAsExclude = replyOption == EReplyOption.everyone_with_ignore;
                        data.IsNotAllowStrangeNumbers = replyOption == EReplyOption.phonebook;
                        data.IsOnlyAllowStrangeNumbers = replyOption == EReplyOption.not_phonebook;
                        data.IsNotReplyShortNumber = isNoShortNumReply;
                        model.TaskTypeCommonValue = data.toJson();
                    }
                }
            } else {
                // Non-reply types with recipients keep a copy of the whole current selection, or
                // an empty list when there is none.
                this.smsContactsByEvent.put(model.EventKey, this.sharedSmsContacts != null ? new ArrayList<>(this.sharedSmsContacts) : new ArrayList<>());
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
        if (!hasRecipients(selectedTaskType)) return false;
        if (dlg == null) return true;
        return !dlg.flowEdgeChkRecipients.isChecked() || !hasRecipients(sourceTaskType);
    }

    /**
     * Writes each edge's actions in list order with Order counting from 0 per edge and Timing
     * taken from the edge's own event, then removes stored actions of the flow that were not
     * written this time.
     */
    public final void saveExtendedActions(DatabaseHelper dbf) {
        try {
            if (_entity == null) return;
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
                        action = (TaskFlowExtendedAction) dbf.getDaoTaskFlowExtendedAction().queryForId(edgeAction.actionId);
                    }
                    if (action == null) {
                        action = new TaskFlowExtendedAction();
                    }
                    // An existing actionId is reused so createOrUpdate updates that record instead
                    // of adding a new one.
                    action.Id = edgeAction.actionId != null ? edgeAction.actionId : action.Id;
                    action.FlowId = _entity.Id;
                    action.EdgeId = edge.Id;
                    action.EventId = edgeAction.event.Id;
                    action.Timing = timing;
                    action.Order = order;
                    dbf.getDaoTaskFlowExtendedAction().createOrUpdate(action);
                    // Writing the Id back lets a later save find and update this same record.
                    edgeAction.actionId = action.Id;
                    savedActionIds.add(action.Id);
                    order++;
                }
            }
            // Remove stored actions of this flow that are no longer attached to any edge
            for (TaskFlowExtendedAction action : DatabaseOps.getExtendedActions(dbf, _entity.Id)) {
                // Anything not written in this run is deleted, including records of actions
                // skipped above.
                if (action != null && !savedActionIds.contains(action.Id)) {
                    DatabaseOps.deleteExtendedAction(dbf, action, _entity.Id, activity);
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
    public final void saveEvents(DatabaseHelper dbf) {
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
                // Flow-owned events are saved with notifications disabled and SourceType 1;
                // EditedInDetail is only ever set here, never cleared.
                model.IsDisabledNotify = true;
                model.SourceType = 1;
                if (model.Id > 0 && editedEventIds.contains(model.Id)) {
                    model.EditedInDetail = true;
                }
                if (model.Id <= 0) {
                    dbf.getDaoEvent().create(model);
                } else {
                    CoreServiceManager.rawSaveEvent(dbf, model);
                }
                // Runs after create so the new Id is available; saveSharedContacts ignores Ids
                // that are not positive.
                if (smsContactsByEvent.containsKey(model.EventKey)) {
                    saveSharedContacts(dbf, model.Id, smsContactsByEvent.get(model.EventKey));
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
                model.SourceType = 1;
                model.IsActived = false;
                if (model.Id > 0 && editedEventIds.contains(model.Id)) {
                    model.EditedInDetail = true;
                }
                if (model.Id <= 0) {
                    dbf.getDaoEvent().create(model);
                } else {
                    CoreServiceManager.rawSaveEvent(dbf, model);
                }
                if (smsContactsByEvent.containsKey(model.EventKey)) {
                    saveSharedContacts(dbf, model.Id, smsContactsByEvent.get(model.EventKey));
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
     * Passes the root, child and action events, repeats included, to AppFlags.checkEvents. No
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
            return AppFlags.checkEvents(activity, true, events, null);
        } catch (Exception e) {
            AppUtils.logException(e);
            return true;
        }
    }

    /**
     * Reloads the event by Id, points each non-null contact at it and replaces its stored
     * contacts; a null list replaces them with none. The contact objects passed in are modified.
     */
    public final void saveSharedContacts(DatabaseHelper dbf, int eventId, ArrayList<SharedSmsContact> contacts) {
        if (eventId > 0) {
            try {
                EventModel model = (EventModel) dbf.getDaoEvent().queryForId(eventId);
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
            InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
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
                } else if (!dialogSearchText.isEmpty()) {
                    dialogSearchText = "";
                    refreshRecipientList(dlg);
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
}

/*
 * Edits a task flow, which is one root task followed by an ordered list of child edges, and saves
 * it to the database. setupViews connects the edge list adapter and the buttons. It then either
 * restores work kept across a view rebuild or loads a stored flow by the "flowId" argument. Draft
 * step entries, recipient contacts and per-edge actions live in maps until saveFlow runs. saveFlow
 * writes the flow, events, root edge, child edges and actions in that order, then reschedules
 * edited events and navigates back.
 */
package com.privitia.smartscheduler.fragments;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.PermissionHelper;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.databinding.DlgFlowEdgeSettingsBinding;
import com.privitia.smartscheduler.databinding.DlgFlowStepEasyBinding;
import com.privitia.smartscheduler.databinding.DlgFlowStepEasyTabbedBinding;
import com.privitia.smartscheduler.databinding.FragmentFlowBuilderBinding;
import com.privitia.smartscheduler.models.EConditionCondition;
import com.privitia.smartscheduler.models.EFlowPreviousTaskRequirement;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.SharedSmsContact;
import com.privitia.smartscheduler.models.db.TaskFlow;
import com.privitia.smartscheduler.models.db.TaskFlowEdge;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import t.AppPreferences;
import adapters.FlowEditorHost;
import listeners.ChangeRootTaskListener;
import listeners.SelectRootTaskListener;

import helpers.DatabaseOps;
import helpers.EventHelper;
import helpers.FlowStepFactory;

public class TaskFlowBuilderFragment extends BaseFragment {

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
    public FlowEditorHost flowHelper;

    // Child edges of the flow, saved in this order
    public ArrayList<TaskFlowEdge> edges = new ArrayList<>();

    /**
     * Chooses the save strategy: when true, saveFlow updates stored edges in place and deletes the
     * dropped ones; when false, every edge is inserted fresh.
     */
    public boolean isEditing = false;
    /**
     * Set only after a save finishes without an exception.
     */
    public boolean isDirty = false;
    // IDs of child events edited during this session; only these are rescheduled on save.
    public final Set<Integer> editedEventIds = new HashSet<>();

    // State restored in setupViews when the view is rebuilt
    public boolean awaitingDetail = false;
    public TaskFlowEdge selectedEdge = null;     // edge whose condition dialog is reopened
    public TaskFlowEdge pendingEdge = null;      // passed along to that dialog
    public String pendingKeyword = null;
    public String savedDescription = null;

    /**
     * A labelled action attached to an edge, held per edge in actionsByEdge and written by
     * saveFlowActions.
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
     * Holds the inputs of the easy-add dialog.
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
     * Returned by setupEdgeSettings; requirements is parallel to the requirement spinner's labels,
     * so spinner position i maps to requirements.get(i).
     */
    public static class EdgeConditionState {
        public ETaskType taskType;
        public List<EFlowPreviousTaskRequirement> requirements;
        public EFlowPreviousTaskRequirement defaultRequirement;

        public EdgeConditionState() {}
    }

    /**
     * LinkedHashMap keeps entries in insertion order; saveFlow clears all three maps after a
     * successful save.
     */
    public final Map<UUID, EventEntry> eventEntries = new LinkedHashMap<>();
    public final Map<UUID, ArrayList<SharedSmsContact>> contactsByEvent = new LinkedHashMap<>();
    /**
     * Keyed by object identity, not equals, so each TaskFlowEdge instance owns its own list even
     * if two edges compare equal.
     */
    public final Map<TaskFlowEdge, ArrayList<EdgeAction>> actionsByEdge = new IdentityHashMap<>();
    /**
     * Tab position that shows the recipients panel: 2 when content and settings tabs come first, 1
     * when the settings tab is left out.
     */
    public int recipientsTabIndex = 2;

    @Override
    public void onDestroy() {
        super.onDestroy();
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
        flowHelper = new FlowEditorHost(activity, edges);
        binding.flowLstEdges.setAdapter(flowHelper);

        // Set edge click listener
        flowHelper.setListener(new FlowEditorHost.EdgeListener() {
            @Override
            public void onEdgeTapped(int position, TaskFlowEdge edge) {
                showEdgeDialog(edge);
            }

            @Override
            public void onEdgeRemove(int position, TaskFlowEdge edge) {
                removeEdge(position, edge, null);
            }

            @Override
            public void onEdgeActions(int position, TaskFlowEdge edge) {
                showEdgeActions(edge);
            }

            @Override
            public void onChildOpened(int position, TaskFlowEdge edge) {
                // Only edges that already carry a child event open the step editor; empty edges
                // are ignored.
                if (edge.getChildEvent() != null) {
                    editStepEvent(edge.getChildEvent(), null);
                }
            }

            @Override
            public int getActionCount(TaskFlowEdge edge) {
                return countActions(edge);
            }

            @Override
            public void onEdgeSettings(int position, TaskFlowEdge edge) {
                if (edge.getChildEvent() != null) {
                    showEdgeSettings(edge, null);
                }
            }
        });

        binding.flowBtnSelectRootTask.setOnClickListener(new SelectRootTaskListener(this));
        binding.flowBtnChangeRootTask.setOnClickListener(new ChangeRootTaskListener(this));
        // Tapping the root card does nothing until a root is chosen; a normal flow task opens the
        // full editor, any other task reopens the easy-add dialog.
        binding.flowRootTaskCard.setOnClickListener(v -> {
            if (rootEvent != null){
                if (rootEvent.isFlowNormalTask())
                    editNormalTask(rootEvent);
                else
                    showEasyAddDialog(null);
            }
        });
        binding.flowBtnAddChildToRoot.setOnClickListener(v -> onEditCurrentEvent( this, v));
        binding.flowRootExtendedActionsContainer.setOnClickListener(v -> {
            // Requires both a root event and its edge, because the actions are stored against
            // rootEdge in actionsByEdge.
            if (rootEvent != null && rootEdge != null) {
                showEdgeActions(rootEdge);
            }
        });

        // Restore the state kept while the view was gone
        if (awaitingDetail) {
            // Cleared first so a later rebuild loads normally unless a new detail screen sets the
            // flag again.
            awaitingDetail = false;
            if (pendingKeyword != null) {
                binding.flowTxtTitle.setText(pendingKeyword);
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
                            showEdgeConditionDialog(edge, null, 0, pending);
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
        onRootEventChanged(previous, event);
        rebuildEdgeTree();
    }

    /**
     * Validation stops on the first failure with a message: purchase status, then a non-empty
     * trimmed title, then a root event, then validateEvents.
     */
    public final void saveFlow() {

        if (!AppPreferences.Holder.INSTANCE.getSettings().IsPurchased){
            PermissionHelper.showPurchaseDialog(activity);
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

        if (!validateEvents())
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
            saveFlowActions(dbHelper);

            // Update schedule for modified events
            for (TaskFlowEdge edge : edges) {
                EventModel event = edge.getChildEvent();
                if (event != null && event.Id > 0) {
                    // Skip the root event
                    if (rootEvent != null && event.Id == rootEvent.Id) continue;

                    if (editedEventIds.contains(event.Id)) {
                        EventHelper.updateAlarm(activity, event);
                    }
                }
            }

            // The flow-wide schedule is recomputed after the per-event alarms.
            DatabaseOps.scheduleFlow(activity, dbHelper, taskFlow.Id);

            showToast(getString(R.string.flow_saved));

            isDirty = true;

            // The drafts are cleared only after a full save. On an exception they stay in place
            // and the error is only logged, with no message to the user.
            eventEntries.clear();
            contactsByEvent.clear();
            actionsByEdge.clear();

            activity.screenNavigator.navigateBack();

        } catch (Exception e) {
            AppUtils.logException(e);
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
        bindRecipients(binding.flowRecipientsInclude, list, model);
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

        binding.flowEdgeBtnRecipientsHelp.setOnClickListener(v -> FlowStepFactory.showInfo(v, getString(R.string.flow_edge_recipients_info)));
        binding.flowEdgeBtnTimeLimitHelp.setOnClickListener(v -> FlowStepFactory.showInfo(v, getString(R.string.flow_edge_time_limit_info)));
        binding.flowEdgeBtnRequireSuccessHelp.setOnClickListener(v -> FlowStepFactory.showInfo(v, getString(R.string.flow_edge_previous_task_req_info)));
        binding.flowEdgeBtnEndpointHelp.setOnClickListener(v -> FlowStepFactory.showInfo(v, getString(R.string.flow_endpoint_info)));
        binding.flowEdgeBtnRecipientEndpointHelp.setOnClickListener(v -> FlowStepFactory.showInfo(v, getString(R.string.flow_recipient_endpoint_info)));

        // The time-limit inputs are shown only while the checkbox is checked; the listener does
        // not apply the checkbox's initial state.
        binding.flowEdgeChkTimeLimit.setOnCheckedChangeListener((b, checked) -> {
            binding.flowEdgeTimeLimitContainer.setVisibility(checked ? View.VISIBLE : View.GONE);
        });
        return state;
    }

}

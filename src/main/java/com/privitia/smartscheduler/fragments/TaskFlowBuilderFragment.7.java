/*
 * Edits a task flow: a tree of scheduled events linked by TaskFlowEdge records under rootEvent.
 * The edges are held in memory in the edges list, along with per-event entries and recipient
 * lists. Structural helpers walk the edges from the root key to count, order and prune steps.
 * Dialogs add steps under an edge, change volume or SMS options, and confirm removals before the
 * tree is rebuilt. Step events are created through DatabaseOps with a permission check, and
 * callers pass a saveValues callback that the handlers run before the views are redrawn.
 */
package com.privitia.smartscheduler.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import com.privitia.smartscheduler.AppFlags;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.databinding.DlgFlowStepEasyBinding;
import com.privitia.smartscheduler.databinding.DlgFlowStepRecipientsBinding;
import com.privitia.smartscheduler.databinding.FragmentFlowBuilderBinding;
import com.privitia.smartscheduler.models.EFlowPreviousTaskRequirement;
import com.privitia.smartscheduler.models.EMsgType;
import com.privitia.smartscheduler.models.EReplyOption;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.TaskExtraData;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.SharedSmsContact;
import com.privitia.smartscheduler.models.db.TaskFlow;
import com.privitia.smartscheduler.models.db.TaskFlowEdge;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import adapters.FlowStepAdapter;
import adapters.SendPanel;

import helpers.DatabaseOps;
import helpers.TaskScheduler;

/**
 * Holds the editable flow in public mutable fields shared by its dialogs and helpers; edges is a
 * flat list whose structure is read from each edge's parent and child events.
 */
public class TaskFlowBuilderFragment extends BaseFragment {

    public FragmentFlowBuilderBinding binding;

    /**
     * Starting point of every walk: countDescendantEdges starts from its EventKey, and
     * removeDuplicateEdges drops any edge whose child shares that key.
     */
    public EventModel rootEvent;
    public FlowStepAdapter stepAdapter;
    public ArrayList<TaskFlowEdge> edges = new ArrayList<>();
    /**
     * When null, deleteFlow only navigates back and resetFlow does nothing.
     */
    public TaskFlow taskFlow;
    public boolean awaitingDetail = false;
    /**
     * Keyed by EventKey, and LinkedHashMap keeps insertion order. Entries marked autoAdded are
     * removed by dropOrphanEvent once no edge refers to their event.
     */
    public final Map<UUID, EventEntry> eventEntries = new LinkedHashMap<>();
    /**
     * Recipient lists per EventKey, dropped together with an auto-added entry in dropOrphanEvent.
     */
    public final Map<UUID, ArrayList<SharedSmsContact>> contactsByEvent = new LinkedHashMap<>();
    public SendPanel contactAdapter;
    public ArrayList<SharedSmsContact> contacts;
    public ActivityResultLauncher<Intent> appContactLauncher;
    public ActivityResultLauncher<Intent> phonebookLauncher;
    /**
     * Filter applied by refreshRecipients; it starts empty.
     */
    public String searchText = "";

    public static class EdgeAction {
        public String label;
        public EventModel event;
        /**
         * True for steps created by addStepToEdge.
         */
        public boolean isNew;

        public EdgeAction(String label, EventModel event, boolean isNew) {
            this.label = label;
            this.event = event;
            this.isNew = isNew;
        }
    }

    public static class EasyAddDraft {
        /**
         * Selects the sentence in renderEasySentence: 1 is send, 2 forward, 3 alarm, and any other
         * value auto-reply.
         */
        public int actionType = 0;
        public String message = "";
        public String keyword = "";
        public String recipients = "";
        /**
         * Read only for auto-reply sentences, where it picks the conditional wording.
         */
        public boolean conditional = false;
        public int delayValue = 0;
        public String extra = "";

        public EasyAddDraft() {}
    }

    public static class EventEntry {
        public final EventModel event;
        /**
         * Decides whether dropOrphanEvent may discard the entry; entries with false stay even when
         * no edge uses them.
         */
        public final boolean autoAdded;

        public EventEntry(EventModel event, boolean autoAdded) {
            this.event = event;
            this.autoAdded = autoAdded;
        }
    }

    /**
     * Returns false when either key is null. Otherwise it builds a parent-to-children adjacency
     * map from edges, skipping edges that lack a parent or child event. It then calls hasPathTo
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
        return hasPathTo(target, potentialAncestor, graph, new HashSet<>());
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
    public final void refreshRecipients(DlgFlowStepRecipientsBinding d) {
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
            d.flowRecipientsLblEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            d.flowRecipientsList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_flow_builder;
    }

    /**
     * Creates an empty event of taskType via DatabaseOps and stops without attaching it when
     * canSaveEvent rejects it. Otherwise the new step is appended to parentEdge's actions with
     * isNew set. saveValues runs next, then the views are redrawn and a toast confirms. Errors are
     * logged, not thrown.
     */
    public final void addStepToEdge(TaskFlowEdge parentEdge, ETaskType taskType, boolean reverse, Runnable saveValues) {
        try {
            DatabaseHelper db = mainActivity.getHelper();
            EventModel event = DatabaseOps.createEvent(
                    mainActivity, db, "", "", taskType, false, null, null);
            if (taskType == ETaskType.volume) {
                // A reverse of true stores "1", which getEventLabel shows as volume on; false
                // stores "0" for off.
                event.TaskTypeCommonValue = reverse ? "1" : "0";
            }
            if (!canSaveEvent(event)) {
                return;
            }
            getEdgeActions(parentEdge).add(new EdgeAction(null, event, true));
            if (saveValues != null) {
                saveValues.run();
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

    /**
     * Creates an SMS step event, and any SQLException from createEvent reaches the caller. For
     * business use it sets IsBusiness and rewrites the JSON in TaskTypeCommonValue with MsgType
     * WA. It starts from a fresh TaskExtraData when fromJson returns null.
     */
    public final EventModel createFlowStepEvent(boolean forBusiness) throws SQLException {
        DatabaseHelper db = mainActivity.getHelper();
        EventModel event = DatabaseOps.createEvent(
                mainActivity, db, "", "", ETaskType.sms, false, null, null);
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
    public final void confirmRemoveEdge(int index, TaskFlowEdge edge, @Nullable Runnable saveValues) {
        int descendantCount = countDescendantEdges(edge);
        String message = descendantCount > 0
                ? getString(R.string.flow_remove_edge_with_children, descendantCount)
                : getString(R.string.flow_remove_edge_confirm);
        new AlertDialog.Builder(mainActivity)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    if (saveValues != null) {
                        saveValues.run();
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
                    pruneActions();
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    @Override
    public void registerLaunchers() {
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
                DatabaseHelper db = mainActivity.getHelper();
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
                        EventModel event = (EventModel) db.getDaoEvent().queryForId(childId);
                        if (event == null) {
                            continue;
                        }
                        TaskScheduler.cancelTask(mainActivity, event);
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }
                // Cancelling runs before these deletes, while each event can still be loaded by
                // id.
                DatabaseOps.deleteFlowEdges(db, taskFlow.Id, mainActivity);
                for (Integer childId : childIds) {
                    DatabaseOps.deleteFlowStepEvent(db, childId, taskFlow.Id, mainActivity);
                }
                DatabaseOps.deleteFlowRuns(db, taskFlow.Id);
                DatabaseOps.deleteFlowLogs(db, taskFlow.Id);
                DatabaseOps.deleteFlowProgress(db, taskFlow.Id);
                DatabaseOps.deleteFlowRecipients(db, taskFlow.Id);
                db.getDaoTaskFlow().delete(taskFlow);
                showToast(getString(R.string.flow_deleted));
            }
            mainActivity.screenNavigator.navigateBack();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Picks the sentence resource from actionType, isRoot and, for auto-reply, conditional, then
     * expands its brace placeholders into a single spannable text.
     */
    public final void renderEasySentence(DlgFlowStepEasyBinding binding, EasyAddDraft draft, String[] labels,
            boolean isRoot) {
        try {
            String sentence;
            if (draft.actionType == 1) {
                sentence = getString(isRoot ? R.string.flow_root_easy_sentence_send
                        : R.string.flow_step_easy_sentence_send);
            } else if (draft.actionType == 2) {
                sentence = getString(isRoot ? R.string.flow_root_easy_sentence_forward
                        : R.string.flow_step_easy_sentence_forward);
            } else if (draft.actionType == 3) {
                sentence = getString(isRoot ? R.string.flow_root_easy_sentence_alarm
                        : R.string.flow_step_easy_sentence_alarm);
            } else if (isRoot) {
                sentence = getString(draft.conditional ? R.string.flow_root_easy_sentence_autoreply_cond
                        : R.string.flow_root_easy_sentence_autoreply_simple);
            } else {
                sentence = getString(draft.conditional ? R.string.flow_step_easy_sentence_autoreply_cond
                        : R.string.flow_step_easy_sentence_autoreply_simple);
            }

            // Text in braces is a placeholder that is replaced by an interactive token.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int pos = 0;
            // Scans left to right. Literal text up to an opening brace is copied, the text up to
            // the next closing brace becomes a token for appendSentenceToken, and scanning resumes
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
                appendSentenceToken(builder, token, draft, labels, binding, isRoot);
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
    public final boolean hasContactList(@Nullable EReplyOption option) {
        return option == EReplyOption.list || option == EReplyOption.everyone_with_ignore;
    }

    @Override
    public void initState(Bundle savedInstanceState) {}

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
                DatabaseOps.resetFlowProgress(mainActivity.getHelper(), mainActivity, taskFlow.Id);
                reloadFlowState(taskFlow.Id);
                initToolbar();
                showToast(getString(R.string.flow_reset_success));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setupViews(savedInstanceState);
    }

    // Drops an auto-added event once no edge refers to it any more.
    public final void dropOrphanEvent(EventModel event, EventModel replacement) {
        try {
            if (event != null && !haveSameEventKey(event, replacement) && event.isFlowManagedTask()) {
                for (TaskFlowEdge edge : edges) {
                    if (haveSameEventKey(edge.getParentEvent(), event) || haveSameEventKey(edge.getChildEvent(), event)) {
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

            if (haveSameEventKey(edge.getChildEvent(), rootEvent)) {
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
    public final void showActionOptions(TaskFlowEdge edge, EdgeAction action, Runnable saveValues) {
        if (action == null || action.event == null) {
            return;
        }
        EventModel event = action.event;
        if (event.TaskType == ETaskType.sms) {
            showSmsStepDialog(edge, action, event.isWhatsAppTaskForSend(), saveValues);
            return;
        }
        if (event.TaskType == ETaskType.volume) {
            String[] options = {getString(R.string.flow_ea_volume_on), getString(R.string.flow_ea_volume_off)};
            new AlertDialog.Builder(mainActivity)
                    .setTitle(R.string.flow_ea_volume_title)
                    .setItems(options, (dialog, which) -> {
                        // Item 0 is the "on" label and stores "1", matching getEventLabel.
                        event.TaskTypeCommonValue = which == 0 ? "1" : "0";
                        if (saveValues != null) {
                            saveValues.run();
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
            return AppFlags.checkTaskPermissions(mainActivity, true, event);
        } catch (Exception e) {
            AppUtils.logException(e);
            return true;
        }
    }
}

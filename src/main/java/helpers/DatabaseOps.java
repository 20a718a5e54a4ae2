/*
 * Database calls of the flow screens and the exclusion-list screens that CoreServiceManager has
 * no method for: flow steps, edges, extended actions, logs and the flow's schedule and run state,
 * and exclusion lists with their contacts and assignments. All static, over the app's
 * DatabaseHelper; callers that cannot take a checked exception get a logged error and an empty
 * result instead.
 *
 * A flow keeps its run state in the tables that exist: the run tracking of each edge
 * (ParentTaskSucceeded / ParentTaskStartedAt), the run state of its step events (Status,
 * LastExecute, NextExecute, EveryTypeNext), the per-recipient counters of those events
 * (TaskExeCount) and its log (TaskFlowLog). A flow runs from its root event (the event of the
 * edge without a parent): scheduling a flow sets the root's alarm through
 * CoreServiceManager.handleSchedule; the steps run after their parent (runChildSteps), a timed
 * step on an alarm a second later, a reply step on the replies that come in from then on.
 */
package helpers;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.Uti;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.managers.AlarmServiceManager;
import com.privitia.smartscheduler.managers.CoreServiceManager;
import com.privitia.smartscheduler.models.EConditionAction;
import com.privitia.smartscheduler.models.EConditionCondition;
import com.privitia.smartscheduler.models.EConditionTarget;
import com.privitia.smartscheduler.models.EEventSmsStatus;
import com.privitia.smartscheduler.models.EEventStatus;
import com.privitia.smartscheduler.models.EFlowLogResult;
import com.privitia.smartscheduler.models.EFlowPreviousTaskRequirement;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.EventCondition;
import com.privitia.smartscheduler.models.TaskExtraData;
import com.privitia.smartscheduler.models.db.AppContact;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.ExclusionList;
import com.privitia.smartscheduler.models.db.ExclusionListAssignment;
import com.privitia.smartscheduler.models.db.ExclusionListItem;
import com.privitia.smartscheduler.models.db.SharedSmsContact;
import com.privitia.smartscheduler.models.db.TaskFlow;
import com.privitia.smartscheduler.models.db.TaskFlowEdge;
import com.privitia.smartscheduler.models.db.TaskFlowExtendedAction;
import com.privitia.smartscheduler.models.db.TaskFlowLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class DatabaseOps {

    // ---- flow steps and flows -------------------------------------------------------------

    /**
     * A new stored step event of taskType, owned by the flow builder: its extra data holds the
     * forward flag and, when condition is given, one "message content matches" condition.
     */
    public static EventModel createEvent(Context context, DatabaseHelper db, String description, String title,
                                         ETaskType taskType, boolean isForward, EConditionCondition condition,
                                         String conditionValue) throws SQLException {
        EventModel event = CoreServiceManager.createEmptyEvent(db, taskType);
        event.Description = description;
        event.Title = title;
        event.SourceType = EventModel.SOURCE_TYPE_FLOW;
        TaskExtraData extra = new TaskExtraData();
        extra.IsForward = isForward;
        if (condition != null)
            extra.Conditions.add(new EventCondition(EConditionTarget.content_message, condition,
                    EConditionAction.accept_if_match, conditionValue));
        event.TaskTypeCommonValue = extra.toJson();
        CoreServiceManager.rawSaveEvent(db, event);
        return event;
    }

    /**
     * An unsaved pending SMS recipient (null for a blank number); the step's save stores it. The
     * callers pass "" as the fourth value, which a recipient has no field for.
     */
    public static SharedSmsContact createSharedContact(DatabaseHelper db, EventModel event, String phoneNumber,
                                                       String unused, String friendlyName) {
        if (phoneNumber == null || phoneNumber.trim().isEmpty())
            return null;
        return new SharedSmsContact(event, phoneNumber.trim(), EEventSmsStatus.pending, friendlyName);
    }

    /** Every event that is not archived. */
    public static List<EventModel> getAllEvents(DatabaseHelper db) {
        try {
            return db.getDaoEvent().queryBuilder().where().ne("status", EEventStatus.archived).query();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return new ArrayList<>();
    }

    /** Every flow, the last changed first. */
    public static List<TaskFlow> getTaskFlows(DatabaseHelper db) {
        try {
            return db.getDaoTaskFlow().queryBuilder().orderBy("updatedOn", false).query();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return new ArrayList<>();
    }

    /** The flow's edges, root first, in their Position order. */
    public static List<TaskFlowEdge> getFlowEdges(DatabaseHelper db, int flowId) throws SQLException {
        return db.getDaoTaskFlowEdge().queryBuilder().orderBy("position", true).where().eq("flowId", flowId).query();
    }

    /** The event of the flow's root edge (the edge without a parent), or 0. */
    public static int getRootEventId(DatabaseHelper db, int flowId) throws SQLException {
        TaskFlowEdge root = db.getDaoTaskFlowEdge().queryBuilder().where().eq("flowId", flowId)
                .and().isNull("parentEdgeId").queryForFirst();
        return root != null && root.Event != null ? root.Event.Id : 0;
    }

    /** The live (not archived) events the flow uses as steps or extended actions. */
    public static List<EventModel> getFlowEvents(DatabaseHelper db, int flowId) throws SQLException {
        Set<Integer> ids = eventIds(db.getDaoTaskFlowEdge().queryBuilder().where().eq("flowId", flowId).query(),
                getFlowExtendedActions(db, flowId));
        if (ids.isEmpty())
            return new ArrayList<>();
        return db.getDaoEvent().queryBuilder().where().in("id", ids).and().ne("status", EEventStatus.archived).query();
    }

    /** Ids of the events any flow uses as a step or an extended action. */
    public static Collection<Integer> getFlowEventIds(DatabaseHelper db) {
        try {
            return eventIds(db.getDaoTaskFlowEdge().queryForAll(), db.getDaoTaskFlowExtendedAction().queryForAll());
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return new HashSet<>();
    }

    private static Set<Integer> eventIds(List<TaskFlowEdge> edges, List<TaskFlowExtendedAction> actions) {
        Set<Integer> ids = new HashSet<>();
        for (TaskFlowEdge edge : edges)
            if (edge.Event != null)
                ids.add(edge.Event.Id);
        for (TaskFlowExtendedAction action : actions)
            ids.add(action.EventId);
        ids.remove(0);
        return ids;
    }

    /** The extended actions of one edge, in their Order. */
    public static List<TaskFlowExtendedAction> getExtendedActions(DatabaseHelper db, int edgeId) throws SQLException {
        return db.getDaoTaskFlowExtendedAction().queryBuilder().orderBy("order", true).where().eq("edgeId", edgeId).query();
    }

    /** The extended actions of every edge of one flow. */
    public static List<TaskFlowExtendedAction> getFlowExtendedActions(DatabaseHelper db, int flowId) throws SQLException {
        return db.getDaoTaskFlowExtendedAction().queryBuilder().where().eq("flowId", flowId).query();
    }

    /** Deletes the action row, then its event when nothing uses it any more. */
    public static void deleteExtendedAction(DatabaseHelper db, TaskFlowExtendedAction action, int flowId, Context context) throws SQLException {
        db.getDaoTaskFlowExtendedAction().delete(action);
        deleteUnusedStepEvent(db, action.EventId, -1, context);
    }

    /** The edges that hold the event as a step of a flow that is switched on. */
    public static List<TaskFlowEdge> getLiveStepEdges(DatabaseHelper db, int eventId) throws SQLException {
        QueryBuilder<TaskFlow, Integer> active = db.getDaoTaskFlow().queryBuilder();
        active.selectColumns("id").where().eq("isActived", true);
        return db.getDaoTaskFlowEdge().queryBuilder().where().eq("eventId", eventId).and().in("flowId", active).query();
    }

    /**
     * After the step of edge ran as far as reached (started or completed; a completed SMS step
     * has sent its message), each child step whose PreviousTaskRequirement is met records the run
     * (ParentTaskSucceeded, ParentTaskStartedAt) and a timed child runs a second later; a reply
     * child answers from then on. An endpoint ends the flow's run; a recipient endpoint hands the
     * people it handled to no further step.
     */
    public static void runChildSteps(Context context, DatabaseHelper db, TaskFlowEdge edge, EFlowPreviousTaskRequirement reached) throws SQLException {
        if (edge.IsEndpoint)
            deleteFlowRuns(db, edge.Flow.Id);
        if (edge.IsEndpoint || edge.IsRecipientEndpoint)
            return;
        for (TaskFlowEdge child : db.getDaoTaskFlowEdge().queryForEq("parentEdgeId", edge.Id)) {
            child.ParentTaskSucceeded = child.getConditionConfig().PreviousTaskRequirement.getValue() <= reached.getValue();
            child.ParentTaskStartedAt = new Date();
            db.getDaoTaskFlowEdge().update(child);
            Calendar soon = Calendar.getInstance();
            soon.add(Calendar.SECOND, 1);
            if (child.ParentTaskSucceeded && child.Event != null && child.Event.TaskType != ETaskType.smsreply)
                AlarmServiceManager.setReminderAlarm(context, child.Event.Id, soon);
        }
    }

    /** One row of the flow's run log: the edge's step ran for contact (null: no recipient). */
    public static void addFlowLog(DatabaseHelper db, TaskFlowEdge edge, String contact, EFlowLogResult result, String detail) throws SQLException {
        TaskFlowLog log = new TaskFlowLog();
        log.FlowId = edge.Flow.Id;
        log.FlowEdge = edge;
        log.ContactIdentifier = contact;
        log.Result = result;
        log.TriggeredOn = new Date();
        log.Detail = detail;
        db.getDaoTaskFlowLog().create(log);
    }

    /** Up to limit entries of the flow's log, the newest first. */
    public static List<TaskFlowLog> loadFlowLogs(DatabaseHelper db, int flowId, int limit) throws SQLException {
        return db.getDaoTaskFlowLog().queryBuilder().orderBy("triggeredOn", false).limit((long) limit)
                .where().eq("flowId", flowId).query();
    }

    /**
     * The flow no longer uses the event (the caller has checked its own steps): a flow-owned
     * event that no other flow uses is deleted with its alarm, recipients, logs and counters.
     */
    public static void removeEventFromFlow(DatabaseHelper db, int eventId, int flowId, Context context) throws SQLException {
        deleteUnusedStepEvent(db, eventId, flowId, context);
    }

    /**
     * Deletes a flow-owned event unless an edge or action of a flow other than skipFlowId uses it.
     * A step the user has as a normal task (picked into the flow, or edited in the task screen)
     * stays: the builder keeps such events when they leave the flow, and only drops the ones it
     * added itself.
     */
    private static void deleteUnusedStepEvent(DatabaseHelper db, int eventId, int skipFlowId, Context context) throws SQLException {
        long uses = db.getDaoTaskFlowEdge().queryBuilder().where().eq("eventId", eventId).and().ne("flowId", skipFlowId).countOf()
                + db.getDaoTaskFlowExtendedAction().queryBuilder().where().eq("eventId", eventId).and().ne("flowId", skipFlowId).countOf();
        EventModel event = CoreServiceManager.getEvent(db, eventId);
        if (uses == 0 && event != null && !event.isFlowNormalTask()) {
            CoreServiceManager.deleteEvent(db, event, context);
            CoreServiceManager.deleteTaskExeCount(db, eventId);
        }
    }

    /** What points at an edge about to be deleted: its extended actions and its log entries. */
    public static void deleteEdgeReferences(DatabaseHelper db, int edgeId) throws SQLException {
        DeleteBuilder<TaskFlowExtendedAction, String> actions = db.getDaoTaskFlowExtendedAction().deleteBuilder();
        actions.where().eq("edgeId", edgeId);
        actions.delete();
        DeleteBuilder<TaskFlowLog, Integer> logs = db.getDaoTaskFlowLog().deleteBuilder();
        logs.where().eq("flowEdgeId", edgeId);
        logs.delete();
    }

    /** Deletes the flow's extended actions (and their unused events) and its edges. */
    public static void deleteFlowEdges(DatabaseHelper db, int flowId, Context context) throws SQLException {
        for (TaskFlowExtendedAction action : getFlowExtendedActions(db, flowId))
            deleteExtendedAction(db, action, flowId, context);
        DeleteBuilder<TaskFlowEdge, Integer> edges = db.getDaoTaskFlowEdge().deleteBuilder();
        edges.where().eq("flowId", flowId);
        edges.delete();
    }

    /** Clears the run tracking of the flow's edges (ParentTaskSucceeded / ParentTaskStartedAt). */
    public static void deleteFlowRuns(DatabaseHelper db, int flowId) throws SQLException {
        UpdateBuilder<TaskFlowEdge, Integer> edges = db.getDaoTaskFlowEdge().updateBuilder();
        edges.updateColumnValue("parentTaskSucceeded", null);
        edges.updateColumnValue("parentTaskStartedAt", null);
        edges.where().eq("flowId", flowId);
        edges.update();
    }

    public static void deleteFlowLogs(DatabaseHelper db, int flowId) throws SQLException {
        DeleteBuilder<TaskFlowLog, Integer> logs = db.getDaoTaskFlowLog().deleteBuilder();
        logs.where().eq("flowId", flowId);
        logs.delete();
    }

    /** Resets the run state of the flow's events (Uti.resetProsEvent), as if they never ran. */
    public static void deleteFlowProgress(DatabaseHelper db, int flowId) throws SQLException {
        for (EventModel event : getFlowEvents(db, flowId)) {
            Uti.resetProsEvent(event);
            CoreServiceManager.updateEventOnly(db, event);
        }
    }

    /** Deletes the per-recipient counters of the flow's events. */
    public static void deleteFlowRecipients(DatabaseHelper db, int flowId) throws SQLException {
        for (EventModel event : getFlowEvents(db, flowId))
            CoreServiceManager.deleteTaskExeCount(db, event.Id);
    }

    /** A switched-off flow forgets where its runs and recipients were. */
    public static void clearFlowState(DatabaseHelper db, int flowId) throws SQLException {
        deleteFlowRuns(db, flowId);
        deleteFlowRecipients(db, flowId);
    }

    /** Clears the flow's runs, log, progress and counters and schedules it again from its root. */
    public static void resetFlowProgress(DatabaseHelper db, Context context, int flowId) throws SQLException {
        unscheduleFlow(db, context, flowId);
        deleteFlowRuns(db, flowId);
        deleteFlowLogs(db, flowId);
        deleteFlowProgress(db, flowId);
        deleteFlowRecipients(db, flowId);
        scheduleFlow(context, db, flowId);
    }

    /** Cancels the alarms of the flow's events. */
    public static void unscheduleFlow(DatabaseHelper db, Context context, int flowId) throws SQLException {
        for (EventModel event : getFlowEvents(db, flowId))
            AlarmServiceManager.cancelAlarm(context, event);
    }

    /** An active flow gets its root event scheduled; an inactive one loses its alarms. */
    public static void scheduleFlow(Context context, DatabaseHelper db, int flowId) throws SQLException {
        TaskFlow flow = db.getDaoTaskFlow().queryForId(flowId);
        if (flow == null)
            return;
        if (!flow.IsActived) {
            unscheduleFlow(db, context, flowId);
            return;
        }
        EventModel root = CoreServiceManager.getEvent(db, getRootEventId(db, flowId));
        if (root != null)
            CoreServiceManager.handleSchedule(context, db, root);
    }

    /** Brings every flow's alarms in line with its on/off state. */
    public static void refreshFlowSchedules(Context context, DatabaseHelper db) {
        for (TaskFlow flow : getTaskFlows(db)) {
            try {
                scheduleFlow(context, db, flow.Id);
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
    }

    /**
     * Runs an active flow's root event now (its alarm fires in a second) after clearing the
     * flow's run state. False when the flow is off, or its root is missing, not live, or a reply
     * task (those run on incoming messages).
     */
    public static boolean startFlowNow(Context context, DatabaseHelper db, int flowId) throws SQLException {
        TaskFlow flow = db.getDaoTaskFlow().queryForId(flowId);
        if (flow == null || !flow.IsActived)
            return false;
        EventModel root = CoreServiceManager.getEventLive(context, db, getRootEventId(db, flowId));
        if (root == null || root.TaskType == ETaskType.smsreply)
            return false;
        clearFlowState(db, flowId);
        Calendar now = Calendar.getInstance();
        now.add(Calendar.SECOND, 1);
        return AlarmServiceManager.setReminderAlarm(context, root.Id, now);
    }

    // ---- exclusion lists -----------------------------------------------------------------

    /** The one global system list, created on first use; null on error. */
    public static ExclusionList getGlobalExclusionList(DatabaseHelper db) {
        try {
            Dao<ExclusionList, Integer> dao = db.getDaoExclusionList();
            ExclusionList list = dao.queryBuilder().where().eq("isGlobalSystem", true).queryForFirst();
            if (list == null) {
                list = new ExclusionList();
                list.IsGlobalSystem = true;
                dao.create(list);
            }
            return list;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    /** The user's lists by name. */
    public static List<ExclusionList> getUserExclusionLists(DatabaseHelper db) {
        try {
            return db.getDaoExclusionList().queryBuilder().orderBy("listName", true)
                    .where().eq("isGlobalSystem", false).query();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return new ArrayList<>();
    }

    public static ExclusionList getExclusionList(DatabaseHelper db, int id) throws SQLException {
        return db.getDaoExclusionList().queryForId(id);
    }

    /** A new user list, or null when it could not be stored. */
    public static ExclusionList createExclusionList(DatabaseHelper db, String name) {
        try {
            ExclusionList list = new ExclusionList();
            list.ListName = name;
            db.getDaoExclusionList().create(list);
            return list;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public static void saveExclusionList(DatabaseHelper db, ExclusionList list) throws SQLException {
        db.getDaoExclusionList().update(list);
    }

    /** Deletes the list with its contact rows and assignments (the contacts stay). */
    public static void deleteExclusionList(DatabaseHelper db, ExclusionList list) {
        try {
            clearExclusionItems(db, list);
            DeleteBuilder<ExclusionListAssignment, Integer> assignments = db.getDaoExclusionListAssignment().deleteBuilder();
            assignments.where().eq("exclusionListId", list.Id);
            assignments.delete();
            db.getDaoExclusionList().delete(list);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /** Contacts in the list; 0 on error. */
    public static int countExclusionItems(DatabaseHelper db, ExclusionList list) {
        try {
            return (int) db.getDaoExclusionListItem().queryBuilder().where().eq("exclusionListId", list.Id).countOf();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return 0;
    }

    /** Tasks and flows the list is assigned to; 0 on error. */
    public static int countExclusionAssignments(DatabaseHelper db, ExclusionList list) {
        try {
            return (int) db.getDaoExclusionListAssignment().queryBuilder().where().eq("exclusionListId", list.Id).countOf();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return 0;
    }

    /**
     * One page of the list's contact rows in the order they were added; a query keeps the rows
     * whose contact's number, raw number, e-mail or name contains it (any case).
     */
    public static List<ExclusionListItem> queryContacts(DatabaseHelper db, ExclusionList list, String query, int offset, int limit) {
        try {
            QueryBuilder<ExclusionListItem, Integer> items = db.getDaoExclusionListItem().queryBuilder();
            Where<ExclusionListItem, Integer> where = items.where().eq("exclusionListId", list.Id);
            if (!TextUtils.isEmpty(query)) {
                String like = "%" + query + "%";
                QueryBuilder<AppContact, UUID> contacts = db.getDaoAppContact().queryBuilder().selectColumns("id");
                contacts.where().like("phoneNumber", new SelectArg(like)).or().like("rawPhoneNumber", new SelectArg(like))
                        .or().like("email", new SelectArg(like)).or().like("friendlyName", new SelectArg(like));
                where.and().in("appContactId", contacts);
            }
            return items.orderBy("id", true).offset((long) offset).limit((long) limit).query();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return new ArrayList<>();
    }

    public static void clearExclusionItems(DatabaseHelper db, ExclusionList list) throws SQLException {
        DeleteBuilder<ExclusionListItem, Integer> items = db.getDaoExclusionListItem().deleteBuilder();
        items.where().eq("exclusionListId", list.Id);
        items.delete();
    }

    public static void deleteExclusionItem(DatabaseHelper db, ExclusionListItem item) throws SQLException {
        db.getDaoExclusionListItem().delete(item);
    }

    public static void addContactToList(DatabaseHelper db, ExclusionList list, AppContact contact) throws SQLException {
        db.getDaoExclusionListItem().create(new ExclusionListItem(list, contact));
    }

    public static List<ExclusionListAssignment> getAssignments(DatabaseHelper db, ExclusionList list) throws SQLException {
        return db.getDaoExclusionListAssignment().queryBuilder().where().eq("exclusionListId", list.Id).query();
    }

    public static void addEventAssignment(DatabaseHelper db, ExclusionList list, EventModel event) throws SQLException {
        db.getDaoExclusionListAssignment().create(new ExclusionListAssignment(list, event));
    }

    public static void addFlowAssignment(DatabaseHelper db, ExclusionList list, TaskFlow flow) throws SQLException {
        db.getDaoExclusionListAssignment().create(new ExclusionListAssignment(list, flow));
    }

    public static void deleteAssignment(DatabaseHelper db, ExclusionListAssignment assignment) throws SQLException {
        db.getDaoExclusionListAssignment().delete(assignment);
    }

    /** A stored contact with this number, or with this e-mail when the number is blank, or null. */
    public static AppContact findAppContact(DatabaseHelper db, String phone, String email) throws SQLException {
        Where<AppContact, UUID> where = db.getDaoAppContact().queryBuilder().where();
        int clauses = 0;
        if (!TextUtils.isEmpty(phone)) {
            where.eq("phoneNumber", new SelectArg(phone));
            clauses++;
        } else if (!TextUtils.isEmpty(email)) {
            where.eq("email", new SelectArg(email));
            clauses++;
        }
        if (clauses == 0)
            return null;
        return where.queryForFirst();
    }

    /** Stores a new contact; its raw number is the number without formatting. */
    public static AppContact createAppContact(Dao<AppContact, UUID> dao, String phone, String email, String name) throws SQLException {
        AppContact contact = new AppContact();
        contact.PhoneNumber = phone;
        contact.RawPhoneNumber = TextUtils.isEmpty(phone) ? phone : PhoneNumberUtils.normalizeNumber(phone);
        contact.Email = email;
        contact.FriendlyName = name;
        dao.create(contact);
        return contact;
    }
}

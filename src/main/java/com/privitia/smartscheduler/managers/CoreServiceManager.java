/*
 * Static helpers over a local ORMLite database of scheduled tasks (events), contact groups,
 * per-recipient execution counters, shared email and SMS recipients and event logs, tied to
 * AlarmServiceManager for scheduling. In a typical save, the caller edits an EventModel and the
 * saveEvent overloads merge the requested recipients into the event's foreign collections. The
 * event row is then written and the collections flushed, after which handleSchedule cancels the
 * old alarm, sets one by repeat type and stores the new status through updateEventOnly. The "live"
 * readers keep only active, non-archived rows and pass them through handleStopDateEvents, which
 * switches off and unschedules events past their stop date as a side effect. Most queries and
 * column updates exclude archived rows, and deleteEvent archives an event before removing its row.
 */
package com.privitia.smartscheduler.managers;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.Uti;
import com.privitia.smartscheduler.activities.BaseActivity;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.models.AlarmResult;
import com.privitia.smartscheduler.models.AppSetting;
import com.privitia.smartscheduler.models.EEventEmailStatus;
import com.privitia.smartscheduler.models.EEventSmsStatus;
import com.privitia.smartscheduler.models.EEventStatus;
import com.privitia.smartscheduler.models.ERepeatEveryType;
import com.privitia.smartscheduler.models.ERepeatType;
import com.privitia.smartscheduler.models.EReplyOption;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.FilterModel;
import com.privitia.smartscheduler.models.FullSaveResult;
import com.privitia.smartscheduler.models.ReplyTaskData;
import com.privitia.smartscheduler.models.SimpleItemModel;
import com.privitia.smartscheduler.models.db.ContactGroup;
import com.privitia.smartscheduler.models.db.ContactGroupItem;
import com.privitia.smartscheduler.models.db.EventLog;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.SharedContact;
import com.privitia.smartscheduler.models.db.SharedSmsContact;
import com.privitia.smartscheduler.models.db.TaskExeCount;
import com.privitia.smartscheduler.models.dto.SharedEventRequest;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class CoreServiceManager {
    /**
     * Added to the current time in remindSchedule: 600 seconds, so a reminder asked for at
     * 09:00:00 fires at 09:10:00.
     */
    private static final int DEFAULT_REMIND_TIME_SECONDS = 10 * 60; //10minutes

    /**
     * Builds the reply-target choices in display order, with labels from the activity's string
     * resources. old_list is added first and only when isShowOldOption is true, so every later
     * position shifts by one between the two modes: list is index 1 with it and index 0 without.
     */
    public static List<SimpleItemModel<EReplyOption>> GetReplyOptions(Activity context, boolean isShowOldOption) {
        List<SimpleItemModel<EReplyOption>> options = new ArrayList<>();
        if (isShowOldOption)
            options.add(new SimpleItemModel<EReplyOption>(EReplyOption.old_list, context.getString(R.string.reply_options_old_list)));
        options.add(new SimpleItemModel<EReplyOption>(EReplyOption.list, context.getString(R.string.reply_options_list)));
        options.add(new SimpleItemModel<EReplyOption>(EReplyOption.everyone, context.getString(R.string.reply_options_everyone)));
        options.add(new SimpleItemModel<EReplyOption>(EReplyOption.everyone_with_ignore, context.getString(R.string.reply_options_everyone_ignore)));
        options.add(new SimpleItemModel<EReplyOption>(EReplyOption.phonebook, context.getString(R.string.reply_options_phonebook)));
        options.add(new SimpleItemModel<EReplyOption>(EReplyOption.not_phonebook, context.getString(R.string.reply_options_stranger)));
        options.add(new SimpleItemModel<EReplyOption>(EReplyOption.additional_conditions, context.getString(R.string.reply_options_additional_conditions)));
        return options;
    }

    /**
     * These three values are the cases handleSchedule switches on to pick the alarm kind.
     */
    public static List<SimpleItemModel<ERepeatType>> GetRepeatTypes(Activity context) {
        List<SimpleItemModel<ERepeatType>> options = new ArrayList<>();
        options.add(new SimpleItemModel<ERepeatType>(ERepeatType.no, context.getString(R.string.text_e_repeat_type_no_repeat)));
        options.add(new SimpleItemModel<ERepeatType>(ERepeatType.daily, context.getString(R.string.text_e_repeat_type_daily)));
        options.add(new SimpleItemModel<ERepeatType>(ERepeatType.every, context.getString(R.string.text_e_repeat_type_every)));
        return options;
    }

    /**
     * minute is offered for every task type except email, so for email tasks the list starts at
     * day (index 0) and otherwise day is index 1.
     */
    public static List<SimpleItemModel<ERepeatEveryType>> GetRepeatEveryTypes(Activity context, ETaskType taskType) {
        List<SimpleItemModel<ERepeatEveryType>> options = new ArrayList<>();

        if (taskType != ETaskType.email)
            options.add(new SimpleItemModel<ERepeatEveryType>(ERepeatEveryType.minute, context.getString(R.string.text_e_repeat_every_type_minute)));

        options.add(new SimpleItemModel<ERepeatEveryType>(ERepeatEveryType.day, context.getString(R.string.text_e_repeat_every_type_day)));
        options.add(new SimpleItemModel<ERepeatEveryType>(ERepeatEveryType.week, context.getString(R.string.text_e_repeat_every_type_week)));
        options.add(new SimpleItemModel<ERepeatEveryType>(ERepeatEveryType.month, context.getString(R.string.text_e_repeat_every_type_month)));
        options.add(new SimpleItemModel<ERepeatEveryType>(ERepeatEveryType.year, context.getString(R.string.text_e_repeat_every_type_year)));
        return options;
    }

    /**
     * Returns true only when the group row itself was deleted; a missing group or any exception
     * yields false, the latter after logging.
     */
    public static boolean deleteGroup(DatabaseHelper databaseHelper, int groupId) {
        boolean result = false;
        try {
            ContactGroup group = getGroupById(databaseHelper, groupId);
            if (group != null) {
                // The group's items are cleared through its foreign collection before the parent
                // row is deleted by id.
                group.Items.clear();
                group.Items.updateAll();
                Dao<ContactGroup, Integer> contactGroupDao = databaseHelper.getDaoContactGroup();
                DeleteBuilder<ContactGroup, Integer> gdb = contactGroupDao.deleteBuilder();
                gdb.where().eq("id", groupId);

                if (gdb.delete() > 0)
                    result = true;
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return result;
    }

    /**
     * Creates a new group with one item per given contact and returns it, or null after logging
     * any failure, including a null contacts list.
     */
    public static ContactGroup createGroup(DatabaseHelper databaseHelper, String name, boolean isNumber, ArrayList<SharedSmsContact> contacts) {
        try {
            Dao<ContactGroup, Integer> contactGroupDao = databaseHelper.getDaoContactGroup();
            ContactGroup group = new ContactGroup();
            group.GroupName = name;
            // Id 0 makes createOrUpdate treat the group as a new row to insert.
            group.Id = 0;
            group.IsNumber = isNumber;
            group.Items = contactGroupDao.getEmptyForeignCollection("groupItems");
            for (SharedSmsContact contact : contacts) {
                // Each item keeps the contact's phone number and display name and points back to
                // this group.
                group.Items.add(new ContactGroupItem(group, contact.PhoneNumber, contact.FriendlyName));
            }
            contactGroupDao.createOrUpdate(group);
            // Once the group row is written, updateAll writes every item again.
            if (group.Items != null)
                group.Items.updateAll();
            return group;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    /**
     * Declares SQLException but catches every exception itself, so null means either no group with
     * this id or a failed query.
     */
    public static ContactGroup getGroupById(DatabaseHelper databaseHelper, int id) throws SQLException {
        try {
            Dao<ContactGroup, Integer> contactGroupDao = databaseHelper.getDaoContactGroup();
            QueryBuilder<ContactGroup, Integer> tdb = contactGroupDao.queryBuilder();
            tdb.where().eq("id", id);
            return tdb.queryForFirst();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    /**
     * Returns groups of one kind (isNumber true or false) sorted by name ascending, and an empty
     * list on failure, so callers can iterate without a null check.
     */
    public static List<ContactGroup> getGroups(DatabaseHelper databaseHelper, boolean isNumber) {
        try {
            Dao<ContactGroup, Integer> contactGroupDao = databaseHelper.getDaoContactGroup();
            QueryBuilder<ContactGroup, Integer> tdb = contactGroupDao.queryBuilder();
            tdb.where().eq("isNumber", isNumber);
            tdb.orderBy("groupName", true);
            return tdb.query();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return new ArrayList<>();
    }

    /**
     * Removes all counter rows of one event; true only if at least one row went, so false covers
     * both "nothing stored" and a logged error.
     */
    public static boolean deleteTaskExeCount(DatabaseHelper databaseHelper, int eventId) {
        try {
            Dao<TaskExeCount, Integer> taskExeCountDao = databaseHelper.getDaoTaskExeCount();
            DeleteBuilder<TaskExeCount, Integer> deleteBuilder = taskExeCountDao.deleteBuilder();
            deleteBuilder.where().eq("eventId", eventId);

            if (deleteBuilder.delete() > 0)
                return true;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return false;
    }

    /**
     * Every counter row stored for one event; never returns null, even on a failed query.
     */
    public static List<TaskExeCount> getTaskExeCount(DatabaseHelper databaseHelper, int eventId) {
        try {
            Dao<TaskExeCount, Integer> taskExeCountDao = databaseHelper.getDaoTaskExeCount();
            QueryBuilder<TaskExeCount, Integer> tdb = taskExeCountDao.queryBuilder();
            Where<TaskExeCount, Integer> where = tdb.where();
            where.eq("eventId", eventId);
            List<TaskExeCount> items = where.query();
            if (items == null)
                items = new ArrayList<>();
            return items;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return new ArrayList<>();
    }

    /**
     * Finds the counter for one event and recipient number. When the number is empty, no row
     * matches or the query fails, a new unsaved counter starting at 0 is returned, so callers
     * always get an object they can increase and store with updateTaskExeCount.
     */
    public static TaskExeCount getTaskExeCount(DatabaseHelper databaseHelper, int eventId, String phoneNumber) {
        try {
            if (TextUtils.isEmpty(phoneNumber))
                return new TaskExeCount(eventId, phoneNumber, 0);

            Dao<TaskExeCount, Integer> taskExeCountDao = databaseHelper.getDaoTaskExeCount();
            QueryBuilder<TaskExeCount, Integer> tdb = taskExeCountDao.queryBuilder();
            Where<TaskExeCount, Integer> where = tdb.where();
            where.and(where.eq("eventId", eventId), where
                    .eq("phoneNumber", phoneNumber));
            TaskExeCount item = where.queryForFirst();
            if (item == null)
                item = new TaskExeCount(eventId, phoneNumber, 0);
            return item;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return new TaskExeCount(eventId, phoneNumber, 0);
    }

    /**
     * createOrUpdate inserts or updates by id; true when either happened. Database errors reach
     * the caller.
     */
    public static boolean updateTaskExeCount(DatabaseHelper databaseHelper, TaskExeCount tec) throws SQLException {
        Dao<TaskExeCount, Integer> tecDao = databaseHelper.getDaoTaskExeCount();
        Dao.CreateOrUpdateStatus status = tecDao.createOrUpdate(tec);
        if (status.isCreated() || status.isUpdated())
            return true;
        return false;
    }

    /**
     * Writes only the event row; unlike saveEvent it does not flush the shared-contact or log
     * collections.
     */
    public static boolean rawSaveEvent(DatabaseHelper databaseHelper, EventModel event) throws SQLException {
        Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
        Dao.CreateOrUpdateStatus status = eventDao.createOrUpdate(event);
        if (status.isCreated() || status.isUpdated())
            return true;
        return false;
    }

    public static List<EventModel> getLocalMessageTaskLive(DatabaseHelper databaseHelper) throws SQLException {
        Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
        QueryBuilder<EventModel, Integer> qb = eventDao.queryBuilder();
        // The three clauses are ANDed; the third is the chained OR of the task types, so this
        // returns active, non-archived sms, smsreply and email tasks. Stop dates are not checked
        // here.
        Where<EventModel, Integer> where = qb.where();

        where.and(where.ne("status", EEventStatus.archived),
                where.eq("isActived", true),
                where.eq("taskType", ETaskType.sms).or()
                        .eq("taskType", ETaskType.smsreply).or()
                        .eq("taskType", ETaskType.email)
        );

        return where.query();
    }

    /**
     * Counts non-archived smsreply tasks whether active or not, via a COUNT query rather than
     * loading rows.
     */
    public static long getCountReplySms(DatabaseHelper databaseHelper) throws SQLException {
        Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
        QueryBuilder<EventModel, Integer> qb = eventDao.queryBuilder();
        qb.setCountOf(true);

        Where<EventModel, Integer> where = qb.where();
        where.and(where.eq("taskType", ETaskType.smsreply),
                where.ne("status", EEventStatus.archived));
        return eventDao.countOf(where.prepare());
    }

    /**
     * Counts non-archived sms and smsreply tasks, active or not; CountLocalMessageTask below also
     * counts email tasks.
     */
    public static long CountLocalSmsTask(DatabaseHelper databaseHelper) throws SQLException {
        Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
        QueryBuilder<EventModel, Integer> qb = eventDao.queryBuilder();
        qb.setCountOf(true);

        Where<EventModel, Integer> where = qb.where();

        where.and(where.ne("status", EEventStatus.archived),
                where.eq("taskType", ETaskType.sms).or()
                        .eq("taskType", ETaskType.smsreply)
        );
        return eventDao.countOf(where.prepare());
    }

    public static long CountLocalMessageTask(DatabaseHelper databaseHelper) throws SQLException {
        Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
        QueryBuilder<EventModel, Integer> qb = eventDao.queryBuilder();
        qb.setCountOf(true);

        Where<EventModel, Integer> where = qb.where();

        where.and(where.ne("status", EEventStatus.archived),
                where.eq("taskType", ETaskType.sms).or()
                        .eq("taskType", ETaskType.smsreply).or()
                        .eq("taskType", ETaskType.email)
        );
        return eventDao.countOf(where.prepare());
    }

    /**
     * True as soon as one non-archived event either has an owner email that differs from the
     * signed-in Google account or has at least one shared email recipient. An empty owner email
     * counts as the user's own event. Errors are logged and give false.
     */
    public static boolean HasSharedTask(Context context, DatabaseHelper databaseHelper) {
        try {
            Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
            QueryBuilder<EventModel, Integer> qb = eventDao.queryBuilder();
            Where<EventModel, Integer> where = qb.where();

            where.ne("status", EEventStatus.archived);

            List<EventModel> inputEvents = where.query();

            AppSetting setting = AppSetting.getInstant(context);
            for (EventModel eventModel : inputEvents) {
                if (!TextUtils.isEmpty(eventModel.AppOwnerEmail) && !eventModel.AppOwnerEmail.equals(setting.getGoogleEmail())) {
                    return true;
                }

                if (eventModel.SharedContacts != null && eventModel.SharedContacts.size() > 0)
                    return true;
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return false;
    }

    /**
     * Same test over a list the caller already holds, with no archived filter; a null list throws
     * inside the try and so gives false.
     */
    public static boolean HasSharedTask(Context context, List<EventModel> inputEvents) {
        try {
            AppSetting setting = AppSetting.getInstant(context);
            for (EventModel eventModel : inputEvents) {
                if (!TextUtils.isEmpty(eventModel.AppOwnerEmail) && !eventModel.AppOwnerEmail.equals(setting.getGoogleEmail())) {
                    return true;
                }

                if (eventModel.SharedContacts != null && eventModel.SharedContacts.size() > 0)
                    return true;
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return false;
    }

    /**
     * Builds an unsaved event whose three foreign collections exist but are empty, so saveEvent
     * and the sync helpers can add to them without null checks.
     */
    public static EventModel createEmptyEvent(DatabaseHelper databaseHelper, ETaskType taskType) throws SQLException {
        EventModel event = new EventModel(taskType);
        event.SharedContacts = databaseHelper.getDaoEvent().getEmptyForeignCollection("sharedContacts");
        event.SharedSmsContacts = databaseHelper.getDaoEvent().getEmptyForeignCollection("sharedSmsContacts");
        event.EventLogs = databaseHelper.getDaoEvent().getEmptyForeignCollection("eventLogs");
        return event;
    }


    /**
     * Returns active, non-archived events; any past its stop date is switched off in the database,
     * has its alarm cancelled and is dropped from the returned list.
     */
    public static List<EventModel> getEventsLive(Context context, DatabaseHelper databaseHelper) throws SQLException {
        Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
        QueryBuilder<EventModel, Integer> qb = eventDao.queryBuilder();
        Where<EventModel, Integer> where = qb.where();
        where.and(where.eq("isActived", true),
                where.ne("status", EEventStatus.archived));

        List<EventModel> result = where.query();
        List<EventModel> outOfTimeTasks = handleStopDateEvents(context, databaseHelper, result);
        if (outOfTimeTasks.size() > 0)
            result.removeAll(outOfTimeTasks);
        return result;
    }

    /**
     * Single-event variant: null when the id is not live or when the stop-date check has just
     * switched it off.
     */
    public static EventModel getEventLive(Context context, DatabaseHelper databaseHelper, int eventId) throws SQLException {
        Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
        QueryBuilder<EventModel, Integer> qb = eventDao.queryBuilder();
        Where<EventModel, Integer> where = qb.where();
        where.and(where.eq("id", eventId),
                where.eq("isActived", true),
                where.ne("status", EEventStatus.archived));

        EventModel result = where.queryForFirst();
        // no live event with this id
        if (result == null)
            return null;
        handleStopDateEvents(context, databaseHelper, result);
        // handleStopDateEvents clears IsActived on this same object when the stop date has passed,
        // which is what this check sees.
        if (!result.IsActived)
            return null;
        return result;
    }

    /**
     * Same as getEventsLive, limited to smsreply tasks.
     */
    public static List<EventModel> getReplySmsLive(Context context, DatabaseHelper databaseHelper) throws SQLException {
        Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
        QueryBuilder<EventModel, Integer> qb = eventDao.queryBuilder();
        Where<EventModel, Integer> where = qb.where();
        where.and(where.eq("taskType", ETaskType.smsreply),
                where.eq("isActived", true),
                where.ne("status", EEventStatus.archived));
        List<EventModel> result = where.query();
        List<EventModel> outOfTimeTasks = handleStopDateEvents(context, databaseHelper, result);
        if (outOfTimeTasks.size() > 0)
            result.removeAll(outOfTimeTasks);
        return result;
    }

    /**
     * Counts active, non-archived alarm tasks without any stop-date check.
     */
    public static long countEventAlarmLive(DatabaseHelper databaseHelper) throws SQLException {
        Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
        QueryBuilder<EventModel, Integer> qb = eventDao.queryBuilder();
        qb.setCountOf(true);

        Where<EventModel, Integer> where = qb.where();

        where.and(where.eq("taskType", ETaskType.alarm),
                where.eq("isActived", true),
                where.ne("status", EEventStatus.archived));
        return eventDao.countOf(where.prepare());
    }

    /**
     * Cloud events of the current owner that are flagged for sync; a row with no appOwnerId is
     * treated as owned by the current user.
     */
    public static List<EventModel> getEventsSync(DatabaseHelper databaseHelper, UUID ownerId) throws SQLException {
        Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
        QueryBuilder<EventModel, Integer> qb = eventDao.queryBuilder();
        Where<EventModel, Integer> where = qb.where();

        where.and(where.eq("isCloud", true),
                where.eq("isNeedToSync", true),
                where.isNull("appOwnerId").or().eq("appOwnerId", ownerId),
                where.ne("status", EEventStatus.archived));
        return where.query();
    }

    /**
     * The counterpart of getEventsSync: flagged cloud events whose owner is set and is someone
     * other than ownerId.
     */
    public static List<EventModel> getSharedEventsSync(DatabaseHelper databaseHelper, UUID ownerId) throws SQLException {
        Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
        QueryBuilder<EventModel, Integer> qb = eventDao.queryBuilder();
        Where<EventModel, Integer> where = qb.where();

        where.and(where.eq("isCloud", true),
                where.eq("isNeedToSync", true),
                where.isNotNull("appOwnerId"),
                where.ne("appOwnerId", ownerId),
                where.ne("status", EEventStatus.archived));
        return where.query();
    }

    /**
     * Plain primary-key lookup; unlike the lookups below it also returns archived rows. Null when
     * no row has this id.
     */
    public static EventModel getEvent(DatabaseHelper databaseHelper, int id) throws SQLException {
        Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
        return eventDao.queryForId(id);
    }

    /**
     * First non-archived event with this key, or null.
     */
    public static EventModel getEventByEventKey(DatabaseHelper databaseHelper, UUID eventKey) throws SQLException {
        Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
        QueryBuilder<EventModel, Integer> qd = eventDao.queryBuilder();
        qd.where().eq("eventKey", eventKey).and().ne("status", EEventStatus.archived);
        return qd.queryForFirst();
    }

    /**
     * First non-archived event with this server id, or null; updateSharedContact and the UUID
     * overload of deleteEvent depend on it.
     */
    public static EventModel getEventByServerId(DatabaseHelper databaseHelper, UUID serverId) throws SQLException {
        Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
        QueryBuilder<EventModel, Integer> qd = eventDao.queryBuilder();
        qd.where().eq("serverId", serverId).and().ne("status", EEventStatus.archived);
        return qd.queryForFirst();
    }

    /**
     * Declared to throw, but any failure is logged and not passed on.
     */
    public static void addEventLog(DatabaseHelper databaseHelper, EventLog newEventLog) throws SQLException {
        try {
            Dao<EventLog, Integer> eventLogDao = databaseHelper.getDaoEventLog();
            eventLogDao.create(newEventLog);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Drops log entries created before keepLogTime (epoch milliseconds) and keeps the rest; with
     * keepLogTime set to now minus seven days, only last week's logs remain. False for an unsaved
     * event (Id <= 0) or a logged SQL error.
     */
    public static boolean emptyEventLog(DatabaseHelper databaseHelper, EventModel event, Long keepLogTime) throws SQLException {
        try {
            if (event.Id <= 0)
                return false;

            if (event.EventLogs != null) {
                Iterator<EventLog> iterator = event.EventLogs.iterator();
                while (iterator.hasNext()) {
                    EventLog item = iterator.next();
                    if (item.CreatedOn.getTime() < keepLogTime) {
                        // Removing through the iterator changes the collection while it is being
                        // walked, without a ConcurrentModificationException.
                        iterator.remove();
                    }
                }
                event.EventLogs.updateAll();
            }
            return true;
        } catch (SQLException e) {
            AppUtils.logException(e);
        }
        return false;
    }

    /**
     * Writes the event row, then flushes each of its three collections that is set. The result
     * depends only on the row write; a SQL error is logged and gives false.
     */
    public static boolean saveEvent(DatabaseHelper databaseHelper, EventModel event) throws SQLException {
        Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
        int num = 0;
        try {
            Dao.CreateOrUpdateStatus status = eventDao.createOrUpdate(event);
            if (event.SharedContacts != null)
                event.SharedContacts.updateAll();

            if (event.SharedSmsContacts != null)
                event.SharedSmsContacts.updateAll();

            if (event.EventLogs != null)
                event.EventLogs.updateAll();

            // Rows changed by createOrUpdate: 1 for an insert or update of this event, so true
            // means the row was written.
            num = status.getNumLinesChanged();
            if (num > 0)
                return true;
            return false;
        } catch (SQLException e) {
            AppUtils.logException(e);
        }
        return false;
    }

    /**
     * Writes the listed columns of one saved event by id and leaves its foreign collections alone.
     * Values go in as SelectArg bind arguments, so quotes in a title do not break the statement.
     * False for an unsaved event or when no row matched.
     */
    public static boolean updateEventOnly(DatabaseHelper databaseHelper, EventModel inputEvent) throws SQLException {
        Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
        int num = 0;
        if (inputEvent.Id <= 0)
            return false;

        UpdateBuilder<EventModel, Integer> updateBuilder = eventDao.updateBuilder();
        updateBuilder.updateColumnValue("eventKey", new SelectArg(inputEvent.EventKey));
        updateBuilder.updateColumnValue("title", new SelectArg(inputEvent.Title));
        updateBuilder.updateColumnValue("description", new SelectArg(inputEvent.Description));
        updateBuilder.updateColumnValue("doOnDate", new SelectArg(inputEvent.DoOnDate));
        updateBuilder.updateColumnValue("untilDate", new SelectArg(inputEvent.UntilDate));
        updateBuilder.updateColumnValue("isImportant", new SelectArg(inputEvent.IsImportant));
        updateBuilder.updateColumnValue("repeatType", new SelectArg(inputEvent.RepeatType));
        updateBuilder.updateColumnValue("everyType", new SelectArg(inputEvent.EveryType));
        updateBuilder.updateColumnValue("everyTypeValue", new SelectArg(inputEvent.EveryTypeValue));
        updateBuilder.updateColumnValue("everyTypeValue2", new SelectArg(inputEvent.EveryTypeValue2));
        updateBuilder.updateColumnValue("everyTypeNext", new SelectArg(inputEvent.EveryTypeNext));
        updateBuilder.updateColumnValue("repeatDaily", new SelectArg(inputEvent.RepeatDaily));
        updateBuilder.updateColumnValue("remind", new SelectArg(inputEvent.Remind));
        updateBuilder.updateColumnValue("isNeedRemind", new SelectArg(inputEvent.IsNeedRemind));
        updateBuilder.updateColumnValue("lastExecute", new SelectArg(inputEvent.LastExecute));
        updateBuilder.updateColumnValue("nextExecute", new SelectArg(inputEvent.NextExecute));
        updateBuilder.updateColumnValue("status", new SelectArg(inputEvent.Status));
        updateBuilder.updateColumnValue("isActived", new SelectArg(inputEvent.IsActived));
        updateBuilder.updateColumnValue("serverId", new SelectArg(inputEvent.ServerId));
        updateBuilder.updateColumnValue("appOwnerId", new SelectArg(inputEvent.AppOwnerId));
        updateBuilder.updateColumnValue("appOwnerEmail", new SelectArg(inputEvent.AppOwnerEmail));
        updateBuilder.updateColumnValue("appOwnerAvatar", new SelectArg(inputEvent.AppOwnerAvatar));
        updateBuilder.updateColumnValue("isCloud", new SelectArg(inputEvent.IsCloud));
        updateBuilder.updateColumnValue("isNeedToSync", new SelectArg(inputEvent.IsNeedToSync));
        updateBuilder.updateColumnValue("lastSync", new SelectArg(inputEvent.LastSync));
        updateBuilder.updateColumnValue("sharedStatus", new SelectArg(inputEvent.SharedStatus));
        updateBuilder.updateColumnValue("smsStatus", new SelectArg(inputEvent.SmsStatus));
        updateBuilder.updateColumnValue("taskType", new SelectArg(inputEvent.TaskType));
        updateBuilder.updateColumnValue("taskTypeCommonValue", new SelectArg(inputEvent.TaskTypeCommonValue));
        updateBuilder.updateColumnValue("stopDate", new SelectArg(inputEvent.StopDate));

        // Rows already archived in the database match no row here, so writing one of them returns
        // false.
        updateBuilder.where().idEq(inputEvent.Id).and().ne("status", EEventStatus.archived);

        num = updateBuilder.update();
        if (num > 0)
            return true;
        return false;
    }

    /**
     * Writes only the active flag; switchActiveEvent relies on it.
     */
    static boolean updateEventActive(DatabaseHelper databaseHelper, int id, boolean isActived) throws SQLException {
        Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
        int num = 0;
        if (id <= 0)
            return false;

        UpdateBuilder<EventModel, Integer> updateBuilder = eventDao.updateBuilder();
        updateBuilder.updateColumnValue("isActived", isActived);

        updateBuilder.where().idEq(id).and().ne("status", EEventStatus.archived);

        num = updateBuilder.update();
        if (num > 0)
            return true;
        return false;
    }

    /**
     * Writes only the task's type-specific text; unlike the other column updates it does not skip
     * archived rows.
     */
    public static boolean updateTaskTypeValue(DatabaseHelper databaseHelper, int id, String typeValue) throws SQLException {
        Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
        int num = 0;
        if (id <= 0)
            return false;

        UpdateBuilder<EventModel, Integer> updateBuilder = eventDao.updateBuilder();
        updateBuilder.updateColumnValue("taskTypeCommonValue", typeValue);

        updateBuilder.where().idEq(id);

        num = updateBuilder.update();
        if (num > 0)
            return true;
        return false;
    }

    /**
     * Writes only the sync flag of a non-archived row.
     */
    public static boolean updateEventIsNeedToSync(DatabaseHelper databaseHelper, int id, boolean isNeedToSync) throws SQLException {
        Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
        int num = 0;
        if (id <= 0)
            return false;

        UpdateBuilder<EventModel, Integer> updateBuilder = eventDao.updateBuilder();
        updateBuilder.updateColumnValue("isNeedToSync", isNeedToSync);

        updateBuilder.where().idEq(id).and().ne("status", EEventStatus.archived);

        num = updateBuilder.update();
        if (num > 0)
            return true;
        return false;
    }

    /**
     * An owned cloud event is flagged for sync on the object first, so the column write below
     * stores that flag with the rest.
     */
    public static boolean updateEventAndSync(DatabaseHelper databaseHelper, EventModel inputEvent, Context context, boolean isForceDirect) throws SQLException {
        if (inputEvent.IsCloud && Uti.IsOwnerEvent(inputEvent, context))
            inputEvent.IsNeedToSync = true;
        return updateEventOnly(databaseHelper, inputEvent);
    }

    /**
     * Applies a server-reported sharing state to one local shared-contact row, found by the event
     * (through its server id) and the email. False when the server id or email is missing, no live
     * event has that server id, or no row matched. Status must name an EEventEmailStatus constant,
     * or valueOf throws.
     */
    public static boolean updateSharedContact(DatabaseHelper databaseHelper, SharedEventRequest shared) throws SQLException {
        Dao<SharedContact, Integer> sharedDao = databaseHelper.getDaoSharedContact();
        if (shared.ServerId == null || TextUtils.isEmpty(shared.Email))
            return false;

        EventModel inputEvent = getEventByServerId(databaseHelper, shared.ServerId);
        if (inputEvent == null)
            return false;

        UpdateBuilder<SharedContact, Integer> updateBuilder = sharedDao.updateBuilder();
        updateBuilder.updateColumnValue("userId", shared.UserId);
        updateBuilder.updateColumnValue("status", EEventEmailStatus.valueOf(shared.Status));
        updateBuilder.where().eq("eventId", inputEvent.Id).and()
        .eq("email", new SelectArg(shared.Email));

        int num = updateBuilder.update();
        if (num > 0)
            return true;
        return false;
    }


    /**
     * Merges the stored SMS recipients with the requested list by trimmed phone number. Example:
     * stored {A, B} and requested {B renamed, C} means A is removed, B takes its new name and C is
     * added as pending. The requested list is copied first, so the caller's list is not changed.
     */
    public static void syncEventSharedSmsContact(EventModel event, ArrayList<SharedSmsContact> toEntities) throws SQLException {
        List<SharedSmsContact> entities = new ArrayList(toEntities);
        Collection<SharedSmsContact> removes = new ArrayList<>();
        for (SharedSmsContact item : event.SharedSmsContacts) {
            boolean isExists = false;
            SharedSmsContact exists = null;
            for (SharedSmsContact su : entities) {
                if (su.PhoneNumber.trim().equals(item.PhoneNumber.trim())) {
                    isExists = true;
                    exists = su;
                    break;
                }
            }
            if (!isExists)
                removes.add(item);
            else {
                // A kept recipient takes the name given now, so a renamed contact is stored.
                item.FriendlyName = exists.FriendlyName;
                event.SharedSmsContacts.update(item);
                // Dropping the match from the working copy leaves only new numbers for the add
                // loop; a number requested twice matches once here, so its second copy stays and
                // is added below.
                entities.remove(exists);
            }
        }
        // Removals are collected and applied after the loop, so the collection is not changed
        // while it is being walked.
        event.SharedSmsContacts.removeAll(removes);
        for (SharedSmsContact uu : entities) {
            event.SharedSmsContacts.add(new SharedSmsContact(event, uu.PhoneNumber, EEventSmsStatus.pending, uu.FriendlyName));
        }
    }

    /**
     * Same merge for shared emails, by exact string match with no trimming: stored {a, b} and
     * requested {b, c} remove a, keep b and add c with init status.
     */
    static void syncEventSharedContact(EventModel event, List<String> toEntities) throws SQLException {
        List<String> entities = new ArrayList(toEntities);
        Collection<SharedContact> removes = new ArrayList<>();
        for (SharedContact item : event.SharedContacts) {
            if (!entities.contains(item.Email))
                removes.add(item);
            else
                entities.remove(item.Email);
        }
        event.SharedContacts.removeAll(removes);
        for (String u : entities) {
            event.SharedContacts.add(new SharedContact(event, u, EEventEmailStatus.init));
        }
    }

    /**
     * A null list leaves that kind of sharing unchanged, while an empty list removes every
     * recipient of that kind.
     */
    static boolean saveEvent(DatabaseHelper databaseHelper, EventModel inputEvent, List<String> emails, ArrayList<SharedSmsContact> sharedSmsContacts) throws SQLException {
        if (emails != null)
            syncEventSharedContact(inputEvent, emails);
        if (sharedSmsContacts != null)
            syncEventSharedSmsContact(inputEvent, sharedSmsContacts);
        return saveEvent(databaseHelper, inputEvent);
    }

    /**
     * A new event (Id 0) is just saved; an existing one first has its alarm cancelled and its
     * state reset by Uti.resetProsEvent. Scheduling runs in both cases, even after a failed save,
     * and both outcomes are returned.
     */
    public static FullSaveResult fullSaveAndStartEvent(BaseActivity activity, EventModel inputEvent, List<String> shareEmails, ArrayList<SharedSmsContact> sharedSmsContacts) throws SQLException {
        boolean saveResult;
        if (inputEvent.Id == 0)
            saveResult = saveEvent(activity.getHelper(), inputEvent, shareEmails, sharedSmsContacts);
        else
            saveResult = resetEventAndCancelAlarm(activity, activity.getHelper(), inputEvent, shareEmails, sharedSmsContacts);
        boolean setAlarmResult = handleSchedule(activity, activity.getHelper(), inputEvent);
        return new FullSaveResult(saveResult, setAlarmResult);
    }

    /**
     * Each disabled filter adds a "taskType <> X" clause followed by AND, then the search clause
     * may follow, and the archived test closes the chain, so all clauses are ANDed. Example:
     * isSendSms false and Search "gym" gives taskType <> sms AND title LIKE '%gym%' AND status <>
     * archived. Results are sorted newest doOnDate first.
     */
    public static List<EventModel> GetRemindersForNow(Context context, DatabaseHelper databaseHelper, FilterModel fm) throws SQLException {
        Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
        QueryBuilder<EventModel, Integer> qb = eventDao.queryBuilder();
        Where<EventModel, Integer> where = qb.where();
        if (!fm.isSendSms) {
            where.ne("taskType", ETaskType.sms);
            where.and();
        }
        if (!fm.isSendEmail) {
            where.ne("taskType", ETaskType.email);
            where.and();
        }
        if (!fm.isAlarm) {
            where.ne("taskType", ETaskType.alarm);
            where.and();
        }
        if (!TextUtils.isEmpty(fm.Search)) {
            where.like("title", new SelectArg("%" + fm.Search + "%"));
            where.and();
        }
        where.ne("status", EEventStatus.archived);

        qb.orderBy("doOnDate", false);

        List<EventModel> result = new ArrayList<>();

        List<EventModel> temp = qb.query();
        if (temp != null) {
            for (EventModel event : temp) {
                // Reply tasks are sorted by their stored settings into forward, chat reply or SMS
                // reply, and each is kept only when the filter enables that kind.
                if (event.TaskType == ETaskType.smsreply) {
                    ReplyTaskData taskData = ReplyTaskData.fromJson(event.TaskTypeCommonValue);
                    // fromJson gives null for missing or unreadable data: such a task counts as
                    // an SMS reply instead of failing the whole list.
                    if (taskData == null)
                        taskData = new ReplyTaskData();
                    if (taskData.IsForward) {
                        if (!fm.isForward)
                            continue;
                    } else if (taskData.IsForWhatsApp) {
                        if (!fm.isReplyChat)
                            continue;
                    } else if (!fm.isReplySms)
                        continue;
                }

                result.add(event);
            }
        }
        // Expired events are switched off here but stay in the returned list, unlike in
        // getEventsLive.
        handleStopDateEvents(context, databaseHelper, result);
        return result;
    }

    /**
     * Reschedules every live event with isBoot true. An exception on one event ends the loop, so
     * later events are left unscheduled, and it is logged.
     */
    public static void rebootEvents(Context context, DatabaseHelper databaseHelper) {
        try {
            List<EventModel> events = CoreServiceManager.getEventsLive(context, databaseHelper);
            for (EventModel e : events) {
                handleSchedule(context, e, databaseHelper, true);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Non-boot overload with the arguments in a different order.
     */
    public static boolean handleSchedule(Context context, DatabaseHelper databaseHelper, EventModel event) throws SQLException {
        return handleSchedule(context, event, databaseHelper, false);
    }

    /**
     * Any alarm already set for the event is cancelled first. Unsaved events give false; reply
     * tasks and inactive events end with no alarm and give true.
     */
    public static boolean handleSchedule(Context context, EventModel event, DatabaseHelper databaseHelper, boolean isBoot) throws SQLException {
        AlarmServiceManager.cancelAlarm(context, event);
        if (event.Id <= 0)
            return false;

        if (event.TaskType == ETaskType.smsreply)
            return true;

        if (!event.IsActived)
            return true;

        AlarmResult result = null;
        // The repeat type picks the alarm kind; a type outside these three leaves result null.
        switch (event.RepeatType) {
            case no:
                result = AlarmServiceManager.setOneTimeAlarm(context, event, isBoot);
                break;
            case daily:
                result = AlarmServiceManager.setDailyAlarm(context, event, false, isBoot);
                break;
            case every:
                result = AlarmServiceManager.setEveryAlarm(context, event, false, isBoot);
                break;
            default:
                break;
        }

        // At boot the event row is written back whatever the alarm result, and its status is left
        // as it was.
        if (isBoot)
            return updateEventOnly(databaseHelper, event);

        // Outside boot, a set alarm marks the event started and stores it; a failed one returns
        // false without writing.
        if (result.IsResult) {
            event.Status = EEventStatus.started;
            return updateEventOnly(databaseHelper, event);
        }

        return false;
    }

    // The last three are the SIM subscription, the text and the number AlarmReceiver reads from
    // the extras "subId", "msg" and "phoneNumberReceive".
    public static int delaySendSchedule(Context context, EventModel event, int duration, int subId, String message, String phoneNumberReceive) {
        return AlarmServiceManager.setDelaySmsTask(context, event, duration, subId, message, phoneNumberReceive);
    }

    /**
     * The reminder flag is stored first; the alarm, 10 minutes from now, is set only if that write
     * succeeded.
     */
    public static boolean remindSchedule(BaseActivity activity, EventModel event) throws SQLException {
        event.IsNeedRemind = true;
        if (updateEventOnly(activity.getHelper(), event)) {
            Calendar remindTime = Calendar.getInstance();
            remindTime.setTimeInMillis(System.currentTimeMillis());
            remindTime.add(Calendar.SECOND, DEFAULT_REMIND_TIME_SECONDS);
            return AlarmServiceManager.setReminderAlarm(activity, event.Id, remindTime);
        }
        return false;
    }

    /**
     * Cancels the current alarm and resets the event's state before saving it with the new
     * recipient lists; no new alarm is set here.
     */
    public static boolean resetEventAndCancelAlarm(Context context, DatabaseHelper databaseHelper, EventModel event, List<String> emails, ArrayList<SharedSmsContact> sharedSmsContacts) throws SQLException {
        AlarmServiceManager.cancelAlarm(context, event);
        Uti.resetProsEvent(event);
        return saveEvent(databaseHelper, event, emails, sharedSmsContacts);
    }

    /**
     * Server-id variant; false when no live event has that id.
     */
    public static boolean deleteEvent(DatabaseHelper databaseHelper, UUID serverId, Context context) throws SQLException {
        EventModel event = CoreServiceManager.getEventByServerId(databaseHelper, serverId);
        if (event != null)
            return deleteEvent(databaseHelper, event, context);
        return false;
    }

    /**
     * Deletes shared-contact rows with this email and, when ownerId is given, also every row with
     * that userId, since either match is enough. Always returns true; database errors reach the
     * caller.
     */
    public static boolean deleteContact(Context context, DatabaseHelper databaseHelper, UUID ownerId, String email) throws SQLException {
        Dao<SharedContact, Integer> dao = databaseHelper.getDaoSharedContact();
        DeleteBuilder<SharedContact, Integer> builder = dao.deleteBuilder();
        if (ownerId == null) {
            builder.where().eq("email", new SelectArg(email));
        }
        else
            builder.where().eq("userId", ownerId)
                .or().eq("email", new SelectArg(email));
        builder.delete();
        return true;
    }

    /**
     * Archives the event in memory, empties its three collections and writes the columns. The row
     * is not yet archived in the database, so the archived guard in updateEventOnly lets this
     * write through. Only then is the alarm cancelled and the row deleted; a failed delete is
     * logged and still returns true, leaving an archived row that the archived filters hide.
     */
    public static boolean deleteEvent(DatabaseHelper databaseHelper, EventModel event, Context context) throws SQLException {
        event.Status = EEventStatus.archived;
        event.SharedContacts.clear();
        event.SharedContacts.updateAll();
        event.SharedSmsContacts.clear();
        event.SharedSmsContacts.updateAll();

        event.EventLogs.clear();
        event.EventLogs.updateAll();
        if (updateEventOnly(databaseHelper, event)) {
            AlarmServiceManager.cancelAlarm(context, event);

            try {
                Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
                DeleteBuilder<EventModel, Integer> builder = eventDao.deleteBuilder();
                builder.where().eq("id", event.Id);
                builder.delete();
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            return true;
        }
        return false;
    }

    /**
     * Stores the active flag and, for cloud events, marks them for sync whether or not that write
     * worked. Switching off cancels the alarm; switching on sets no alarm here.
     */
    public static boolean switchActiveEvent(Context context, DatabaseHelper databaseHelper, EventModel event) throws SQLException {
        boolean result = updateEventActive(databaseHelper, event.Id, event.IsActived);
        if (event.IsCloud) {
            event.IsNeedToSync = true;
            CoreServiceManager.updateEventIsNeedToSync(databaseHelper, event.Id, true);
        }

        if (result) {
            if (!event.IsActived)
                AlarmServiceManager.cancelAlarm(context, event);
            return true;
        }
        return false;
    }

    /**
     * Clears the sync flag and stores the event; an inactive event also loses its alarm.
     */
    public static boolean solveNeedToSync(BaseActivity activity,  EventModel inputEvent) throws SQLException {
        inputEvent.IsNeedToSync = false;
        if (updateEventOnly(activity.getHelper(), inputEvent)) {
            if (!inputEvent.IsActived)
                AlarmServiceManager.cancelAlarm(activity, inputEvent);
            return true;
        }
        return false;
    }

    /**
     * Sets the next daily alarm, passing true where handleSchedule passes false, and stores the
     * event only when the alarm was set.
     */
    public static void processNextEventDailyType(Context context, DatabaseHelper databaseHelper, EventModel inputEvent) throws SQLException {
        AlarmResult alarmResult = AlarmServiceManager.setDailyAlarm(context, inputEvent, true, false);
        if (alarmResult.IsResult) {
            updateEventOnly(databaseHelper, inputEvent);
        }
    }

    /**
     * Same as the daily case for every-N repeats.
     */
    public static void processNextEventRepeatType(Context context, DatabaseHelper databaseHelper, EventModel inputEvent) throws SQLException {
        AlarmResult alarmResult = AlarmServiceManager.setEveryAlarm(context, inputEvent, true, false);
        if (alarmResult.IsResult) {
            updateEventOnly(databaseHelper, inputEvent);
        }
    }

    /**
     * Cancels the alarm of each cloud event, archived ones included, then deletes all their rows
     * in one statement.
     */
    public static void deleteAllCloudEvents(Context context, DatabaseHelper databaseHelper) throws SQLException {
        Dao<EventModel, Integer> eventDao = databaseHelper.getDaoEvent();
        QueryBuilder<EventModel, Integer> qb = eventDao.queryBuilder();
        Where<EventModel, Integer> where = qb.where();
        where.eq("isCloud", true);
        List<EventModel> inputEvents = where.query();
        for (EventModel event : inputEvents) {
            AlarmServiceManager.cancelAlarm(context, event);
        }
        DeleteBuilder<EventModel, Integer> deleteBuilder = eventDao.deleteBuilder();
        deleteBuilder.where().eq("isCloud", true);
        deleteBuilder.delete();
    }

    /**
     * Switches off every active event in the list whose stop date is no longer valid, through
     * switchActiveEvent, which stores the flag and cancels the alarm, and returns those events.
     * Example: three active events, one expired, gives a one-element list and that event's
     * IsActived becomes false. An exception stops the loop, is logged, and the events handled so
     * far are returned.
     */
    public static List<EventModel> handleStopDateEvents(Context context, DatabaseHelper databaseHelper, List<EventModel> inputEvents) {
        List<EventModel> result = new ArrayList<>();
        if (inputEvents != null) {
            try {
                for (EventModel event : inputEvents) {
                    if (event.IsActived && !event.isValidStopDate()) {
                        event.IsActived = false;
                        CoreServiceManager.switchActiveEvent(context, databaseHelper, event);
                        result.add(event);
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
        return result;
    }

    /**
     * Single-event variant for getEventLive: changes the given object in place and returns
     * nothing, so callers read IsActived afterwards.
     */
    public static void handleStopDateEvents(Context context, DatabaseHelper databaseHelper, EventModel event) {
        try {
            if (event.IsActived && !event.isValidStopDate()) {
                event.IsActived = false;
                CoreServiceManager.switchActiveEvent(context, databaseHelper, event);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}

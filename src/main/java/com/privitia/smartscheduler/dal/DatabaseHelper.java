/*
 * The app's SQLite database through ORMLite: creates every table on first open, drops and
 * recreates them when the version changes, and hands out one DAO per entity. Callers take it
 * with OpenHelperManager.getHelper(context, DatabaseHelper.class) and release it the same way.
 */
package com.privitia.smartscheduler.dal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.models.db.AppContact;
import com.privitia.smartscheduler.models.db.ContactGroup;
import com.privitia.smartscheduler.models.db.ContactGroupItem;
import com.privitia.smartscheduler.models.db.EventLog;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.ExclusionList;
import com.privitia.smartscheduler.models.db.ExclusionListAssignment;
import com.privitia.smartscheduler.models.db.ExclusionListItem;
import com.privitia.smartscheduler.models.db.SharedContact;
import com.privitia.smartscheduler.models.db.SharedSmsContact;
import com.privitia.smartscheduler.models.db.TaskExeCount;
import com.privitia.smartscheduler.models.db.TaskFlow;
import com.privitia.smartscheduler.models.db.TaskFlowEdge;
import com.privitia.smartscheduler.models.db.TaskFlowExtendedAction;
import com.privitia.smartscheduler.models.db.TaskFlowLog;

import java.sql.SQLException;
import java.util.UUID;

/**
 * ORMLite's open helper: SQLiteOpenHelper calls onCreate when the file has no schema yet, and
 * onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * The file name on the device; renaming it makes the app open a new, empty database.
     */
    private static final String DATABASE_NAME = "smartscheduler.db";
    /**
     * Raising this number makes onUpgrade run on the next open, which drops every table and with
     * it all stored rows.
     */
    private static final int DATABASE_VERSION = 1;

    /** Every table, parents before the tables that point at them. */
    private static final Class<?>[] TABLES = {
            EventModel.class, SharedContact.class, SharedSmsContact.class, EventLog.class,
            TaskExeCount.class, ContactGroup.class, ContactGroupItem.class,
            TaskFlow.class, TaskFlowEdge.class, TaskFlowExtendedAction.class, TaskFlowLog.class,
            AppContact.class, ExclusionList.class, ExclusionListItem.class, ExclusionListAssignment.class
    };

    public DatabaseHelper(Context context) {
        // The null cursor factory makes SQLite use its default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Tables are created in TABLES order. The first SQLException ends the loop, so later
            // tables are not created, and it is only logged, so opening the database still goes
            // ahead.
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Drops run from the end of TABLES, so a table that points at another is dropped
            // before the one it points at; the true flag keeps a missing table from counting as an
            // error.
            for (int i = TABLES.length - 1; i >= 0; i--) {
                TableUtils.dropTable(connectionSource, TABLES[i], true);
            }
            // Recreates the emptied schema through the same path as a first install.
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            AppUtils.logException(e);
        }
    }

    /**
     * A failing getDao throws SQLException to the caller, unlike onCreate and onUpgrade, which
     * only log.
     */
    public Dao<EventModel, Integer> getDaoEvent() throws SQLException {
        // ORMLite's getDao builds a DAO for the class once and caches it, so callers may ask for
        // it on every use.
        return getDao(EventModel.class);
    }

    public Dao<SharedContact, Integer> getDaoSharedContact() throws SQLException {
        return getDao(SharedContact.class);
    }

    public Dao<SharedSmsContact, Integer> getDaoSharedSmsContact() throws SQLException {
        return getDao(SharedSmsContact.class);
    }

    public Dao<EventLog, Integer> getDaoEventLog() throws SQLException {
        return getDao(EventLog.class);
    }

    public Dao<TaskExeCount, Integer> getDaoTaskExeCount() throws SQLException {
        return getDao(TaskExeCount.class);
    }

    public Dao<ContactGroup, Integer> getDaoContactGroup() throws SQLException {
        return getDao(ContactGroup.class);
    }

    public Dao<ContactGroupItem, Integer> getDaoContactGroupItem() throws SQLException {
        return getDao(ContactGroupItem.class);
    }

    public Dao<TaskFlow, Integer> getDaoTaskFlow() throws SQLException {
        return getDao(TaskFlow.class);
    }

    public Dao<TaskFlowEdge, Integer> getDaoTaskFlowEdge() throws SQLException {
        return getDao(TaskFlowEdge.class);
    }

    /**
     * Keyed by String, unlike the Integer ids of most tables; the second type argument has to
     * match the entity's id field.
     */
    public Dao<TaskFlowExtendedAction, String> getDaoTaskFlowExtendedAction() throws SQLException {
        return getDao(TaskFlowExtendedAction.class);
    }

    public Dao<TaskFlowLog, Integer> getDaoTaskFlowLog() throws SQLException {
        return getDao(TaskFlowLog.class);
    }

    /**
     * Keyed by UUID, so lookups by id take a UUID rather than an int.
     */
    public Dao<AppContact, UUID> getDaoAppContact() throws SQLException {
        return getDao(AppContact.class);
    }

    public Dao<ExclusionList, Integer> getDaoExclusionList() throws SQLException {
        return getDao(ExclusionList.class);
    }

    public Dao<ExclusionListItem, Integer> getDaoExclusionListItem() throws SQLException {
        return getDao(ExclusionListItem.class);
    }

    public Dao<ExclusionListAssignment, Integer> getDaoExclusionListAssignment() throws SQLException {
        return getDao(ExclusionListAssignment.class);
    }
}

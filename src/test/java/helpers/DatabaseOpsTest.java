/*
 * Checks DatabaseOps against a DatabaseHelper built on the Robolectric application context. One
 * test covers exclusion lists: their contacts, search, paging and assignments. The other covers
 * task flows, which are assembled from TaskFlowEdge rows: it reads, schedules and starts a flow,
 * then removes one of its steps. Rows are created through DatabaseOps, the helper's DAOs and
 * CoreServiceManager, and the assertions then read them back through DatabaseOps.
 */
package helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.managers.CoreServiceManager;
import com.privitia.smartscheduler.models.EConditionCondition;
import com.privitia.smartscheduler.models.EEventStatus;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.TaskExtraData;
import com.privitia.smartscheduler.models.db.AppContact;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.ExclusionList;
import com.privitia.smartscheduler.models.db.TaskFlow;
import com.privitia.smartscheduler.models.db.TaskFlowEdge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DatabaseOpsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test gets its own helper, which close()
     * shuts afterwards.
     */
    private final DatabaseHelper db = new DatabaseHelper(context);

    @After
    public void close() {
        db.close();
    }

    /** Item and assignment counts, search and paging of list contacts, and the one global list. */
    @Test
    public void exclusionListCounts() throws Exception {
        ExclusionList global = DatabaseOps.getGlobalExclusionList(db);
        assertTrue(global.isGlobalSystem());
        // A second call returns the same Id, so the global list is made once and then reused.
        assertEquals(global.Id, DatabaseOps.getGlobalExclusionList(db).Id);
        ExclusionList list = DatabaseOps.createExclusionList(db, "Work");
        DatabaseOps.createExclusionList(db, "Family");
        // Family is created after Work yet comes first. The global list is left out of the user
        // lists, which is why there are 2, not 3.
        assertEquals("Family", DatabaseOps.getUserExclusionLists(db).get(0).ListName);
        assertEquals(2, DatabaseOps.getUserExclusionLists(db).size());

        AppContact ann = DatabaseOps.createAppContact(db.getDaoAppContact(), "+1 555-0100", "", "Ann");
        DatabaseOps.addContactToList(db, list, ann);
        DatabaseOps.addContactToList(db, list, DatabaseOps.createAppContact(db.getDaoAppContact(), "", "bob@example.org", "Bob"));
        DatabaseOps.addContactToList(db, list, DatabaseOps.createAppContact(db.getDaoAppContact(), "+15550102", "", "Cy"));
        DatabaseOps.addContactToList(db, global, ann);
        // Ann is on both lists, yet each list counts only its own items: 3 here and 1 on the
        // global list.
        assertEquals(3, DatabaseOps.countExclusionItems(db, list));
        assertEquals(1, DatabaseOps.countExclusionItems(db, global));
        // The query "aNN" finds "Ann", so name search ignores case.
        assertEquals("Ann", DatabaseOps.queryContacts(db, list, "aNN", 0, 100).get(0).AppContact.FriendlyName);
        // Only Cy's number contains "5550" as written; Ann's does so only once its space and dash
        // are dropped, and Bob has no number. The expected 2 therefore relies on the search
        // matching across that formatting.
        assertEquals(2, DatabaseOps.queryContacts(db, list, "5550", 0, 100).size());
        // An offset of 2 skips two of the three contacts, leaving 1 even though the limit is 100.
        assertEquals(1, DatabaseOps.queryContacts(db, list, "", 2, 100).size());
        // The phone number matches Ann even though the e-mail does not, so one matching field is
        // enough.
        assertEquals(ann.Id, DatabaseOps.findAppContact(db, "+1 555-0100", "x@example.org").Id);
        assertNull(DatabaseOps.findAppContact(db, "+1999", ""));

        DatabaseOps.addEventAssignment(db, list, DatabaseOps.createEvent(context, db, "", "", ETaskType.alarm, false, null, null));
        DatabaseOps.addFlowAssignment(db, list, new TaskFlow("Flow"));
        // One event and one flow are assigned, and both count as assignments of the list.
        assertEquals(2, DatabaseOps.countExclusionAssignments(db, list));
        DatabaseOps.deleteAssignment(db, DatabaseOps.getAssignments(db, list).get(0));
        assertEquals(1, DatabaseOps.countExclusionAssignments(db, list));
        DatabaseOps.clearExclusionItems(db, list);
        assertEquals(0, DatabaseOps.countExclusionItems(db, list));
        // Clearing the work list leaves Ann's entry on the global list untouched.
        assertEquals(1, DatabaseOps.countExclusionItems(db, global));
    }

    /**
     * Builds and saves one edge. A root edge has no parent and a null ParentTaskSucceeded; a child
     * edge gets true.
     */
    private TaskFlowEdge edge(TaskFlow flow, TaskFlowEdge parent, EventModel event) throws Exception {
        TaskFlowEdge edge = new TaskFlowEdge();
        edge.Flow = flow;
        edge.ParentEdge = parent;
        edge.Event = event;
        edge.ParentTaskSucceeded = parent != null ? true : null;
        db.getDaoTaskFlowEdge().create(edge);
        return edge;
    }

    /** A flow runs from its root; off or started, removed steps go only when no other flow uses them. */
    @Test
    public void flowScheduleAndStepRemoval() throws Exception {
        TaskFlow flow = new TaskFlow("Welcome");
        flow.IsActived = true;
        db.getDaoTaskFlow().create(flow);
        EventModel root = DatabaseOps.createEvent(context, db, "hi", "Greet", ETaskType.sms, false, EConditionCondition.contain, "yes");
        root.DoOnDate = new Date(System.currentTimeMillis() + 3600_000);
        // Saves the date one hour ahead, so the root is stored with it before the flow is
        // scheduled.
        CoreServiceManager.updateEventOnly(db, root);
        EventModel step = DatabaseOps.createEvent(context, db, "", "", ETaskType.alarm, false, null, null);
        // The condition value "yes" is kept in the JSON of TaskTypeCommonValue.
        assertEquals("yes", TaskExtraData.fromJson(root.TaskTypeCommonValue).Conditions.get(0).Value);
        TaskFlowEdge rootEdge = edge(flow, null, root);
        edge(flow, rootEdge, step);

        assertEquals(root.Id, DatabaseOps.getRootEventId(db, flow.Id));
        assertEquals(2, DatabaseOps.getFlowEvents(db, flow.Id).size());
        DatabaseOps.scheduleFlow(context, db, flow.Id);
        // Scheduling marks the root event started.
        assertEquals(EEventStatus.started, CoreServiceManager.getEvent(db, root.Id).Status);
        assertTrue(DatabaseOps.startFlowNow(context, db, flow.Id));
        // A successful start resets the child edge's ParentTaskSucceeded from true to null.
        assertNull(DatabaseOps.getFlowEdges(db, flow.Id).get(1).ParentTaskSucceeded);
        flow.IsActived = false;
        db.getDaoTaskFlow().update(flow);
        // Once the flow is inactive, startFlowNow refuses and returns false.
        assertFalse(DatabaseOps.startFlowNow(context, db, flow.Id));

        TaskFlow other = new TaskFlow("Other");
        db.getDaoTaskFlow().create(other);
        TaskFlowEdge shared = edge(other, null, step);
        DatabaseOps.removeEventFromFlow(db, step.Id, flow.Id, context);
        // The step is still on the other flow through its shared edge, so the event survives.
        assertNotNull(CoreServiceManager.getEvent(db, step.Id));
        db.getDaoTaskFlowEdge().delete(shared);
        DatabaseOps.removeEventFromFlow(db, step.Id, flow.Id, context);
        // With no other flow using it, the second removal deletes the event.
        assertNull(CoreServiceManager.getEvent(db, step.Id));
        assertEquals(1, DatabaseOps.getFlowEventIds(db).size());
    }
}

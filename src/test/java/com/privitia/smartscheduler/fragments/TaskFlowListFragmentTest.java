/*
 * Drives the flows tab of MainActivity under Robolectric against a fresh ORMLite database. The
 * setup stores two flows, and only one of them is linked through an edge to an SMS task due in an
 * hour. openFlows builds the activity, switches the bottom navigation to the flows tab and idles
 * the main looper, so the list fragment is current before a test reads it. The tests check the
 * rows, the activate and deactivate menu option against the scheduled alarms, the business notice
 * in the toolbar, and the purchase check on the add button.
 */
package com.privitia.smartscheduler.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.activities.MainActivity;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.managers.CoreServiceManager;
import com.privitia.smartscheduler.models.AppSetting;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.TaskFlow;
import com.privitia.smartscheduler.models.db.TaskFlowEdge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Date;

import t.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class TaskFlowListFragmentTest {
    DatabaseHelper db;
    EventModel root;
    TaskFlow flow;

    /** Two stored flows, switched off; the first starts with an SMS task due in an hour. */
    @Before
    public void twoFlows() throws Exception {
        // The preference is written before any activity is built, so MainActivity reads it when it
        // starts.
        AppPreferences.PreferencesHolder.INSTANCE.setOnboardingDone(true);
        // Clearing ORMLite's shared helper makes the next getHelper open a new one for this test's
        // application instead of reusing one left from an earlier test.
        OpenHelperManager.setHelper(null);
        db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        root = CoreServiceManager.createEmptyEvent(db, ETaskType.sms);
        root.Title = "Invite";
        // 3600000 ms is one hour, so the root task's alarm time is always in the future when a
        // test checks for it.
        root.DoOnDate = new Date(System.currentTimeMillis() + 3600000);
        CoreServiceManager.saveEvent(db, root);
        flow = new TaskFlow("Party");
        db.getDaoTaskFlow().create(flow);
        // The edge links only the "Party" flow to the root task; "Holiday" has no task, and the
        // activation test relies on this.
        TaskFlowEdge edge = new TaskFlowEdge();
        edge.Flow = flow;
        edge.Event = root;
        db.getDaoTaskFlowEdge().create(edge);
        db.getDaoTaskFlow().create(new TaskFlow("Holiday"));
    }

    /**
     * Each call builds a new activity, so tests that call it twice get separate screens.
     */
    static MainActivity openFlows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.mainNavigation)).setSelectedItemId(R.id.nav_flows);
        shown(main);
        return main;
    }

    /**
     * Idling the main looper runs pending fragment transactions, so the fragment in the main
     * container is the one the last tap asked for.
     */
    static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    /**
     * A fresh row view is built for the row and its options image is clicked to show the popup
     * menu. The menu item's listener is then called directly with the item at the given index,
     * because the shadow popup is never actually opened.
     */
    static void pickOption(ListView list, int row, int item) {
        list.getAdapter().getView(row, null, list).findViewById(R.id.flowItemImgOptions).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem menuItem = popup.getMenu().getItem(item);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menuItem);
    }

    /**
     * Alarms are matched by trigger time only, so any alarm set for exactly the root task's due
     * time counts.
     */
    boolean rootAlarmSet() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms()
                .stream().anyMatch(alarm -> alarm.triggerAtTime == root.DoOnDate.getTime());
    }

    @Test
    public void theFlowsScreenListsBothStoredFlows() {
        TaskFlowListFragment screen = (TaskFlowListFragment) shown(openFlows());
        ListView list = screen.binding.flowLstFlows;
        assertEquals(2, list.getAdapter().getCount());
        TextView title = list.getAdapter().getView(1, null, list).findViewById(R.id.flowItemLblTitle);
        // The adapter's order is not fixed, so the second row may hold either title.
        assertTrue(title.getText().toString().matches("Party|Holiday"));
    }

    @Test
    public void activatingSchedulesTheFirstTaskAndDeactivatingCancelsIt() throws Exception {
        TaskFlowListFragment screen = (TaskFlowListFragment) shown(openFlows());
        // Finds which row holds "Party", since the fragment's list order need not match the order
        // of insertion.
        int row = screen.flows.get(0).Id == flow.Id ? 0 : 1;
        assertFalse(rootAlarmSet());
        // Menu index 1 toggles activation. The first pick stores the flow as active and schedules
        // its first task; the second pick reverses both.
        pickOption(screen.binding.flowLstFlows, row, 1);
        assertTrue(db.getDaoTaskFlow().queryForId(flow.Id).IsActived);
        assertTrue(rootAlarmSet());
        pickOption(screen.binding.flowLstFlows, row, 1);
        assertFalse(db.getDaoTaskFlow().queryForId(flow.Id).IsActived);
        assertFalse(rootAlarmSet());
    }

    /** The builder marks a WhatsApp send step as business. */
    @Test
    public void doNotShowAgainTakesTheBusinessNoticeOffTheMenu() throws Exception {
        // Saving the root task as business is what makes the toolbar show the warning item checked
        // below.
        root.IsBusiness = true;
        CoreServiceManager.saveEvent(db, root);
        MainActivity main = openFlows();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_convert_business_warning).isVisible());
        // Runs the menu item's action as a toolbar tap would, which opens the notice dialog.
        menu.performIdentifierAction(R.id.menu_convert_business_warning, 0);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) notice.findViewById(R.id.chkConvertBusinessDoNotShowAgain)).setChecked(true);
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the looper so the menu can be rebuilt after the dialog closes; the same Menu
        // object is then checked again.
        shown(main);
        assertFalse(menu.findItem(R.id.menu_convert_business_warning).isVisible());
    }

    @Test
    public void addingAFlowNeedsAPurchase() {
        MainActivity main = openFlows();
        main.findViewById(R.id.flowBtnAdd).performClick();
        // Without a purchase the tap leaves the list fragment in place and shows the
        // premium-account dialog instead.
        assertTrue(shown(main) instanceof TaskFlowListFragment);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.msg_premium_account_required),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());

        // Records a purchase in the app settings, after which the same button opens the builder.
        AppSetting.getInstant(main).setPurchase(1, "pro", 100, 100, null, true);
        main.findViewById(R.id.flowBtnAdd).performClick();
        TaskFlowBuilderFragment builder = (TaskFlowBuilderFragment) shown(main);
        // A new flow starts with no edges and no root task, and the select-root-task button is
        // shown.
        assertTrue(builder.edges.isEmpty());
        assertEquals(null, builder.rootEvent);
        assertTrue(builder.binding.flowBtnSelectRootTask.isShown());
    }
}

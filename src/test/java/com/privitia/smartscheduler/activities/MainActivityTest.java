/*
 * Drives MainActivity under Robolectric against an ORMLite database that holds one stored SMS
 * task, and checks which fragment sits in R.id.mainContainer. Each test builds the activity and
 * then reads the current screen through shown(), which drains the main looper first so that
 * pending fragment transactions have committed. taskList() casts that fragment to the dashboard
 * and field() casts it to the task detail screen, so each may only be called while that screen is
 * shown. The tests cover the launch path to the dashboard, opening a task that survives
 * recreation, and saving from the flow builder.
 */
package com.privitia.smartscheduler.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.ScreenNavigator;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.fragments.DashboardFragment;
import com.privitia.smartscheduler.fragments.TaskDetailFragment;
import com.privitia.smartscheduler.managers.CoreServiceManager;
import com.privitia.smartscheduler.models.EEventStatus;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.db.EventModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

import t.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Helper created in setup; tests read stored events back through it after the UI has saved
     * them.
     */
    DatabaseHelper db;
    /**
     * The one seeded task; its Id is what the flow-builder test hands to the task screen.
     */
    EventModel task;

    /** A later run (onboarding done) with one stored SMS task due in an hour, on a fresh database. */
    @Before
    public void laterRunWithOneTask() throws Exception {
        // Onboarding is flagged as done before any activity is built, so the run counts as a later
        // one.
        AppPreferences.PreferencesHolder.INSTANCE.setOnboardingDone(true);
        // OpenHelperManager keeps its helper in a static that outlives a test.
        OpenHelperManager.setHelper(null);
        // With the static cleared, this creates a helper for this test's application instead of
        // reusing one left by an earlier test.
        db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        task = CoreServiceManager.createEmptyEvent(db, ETaskType.sms);
        task.Title = "Call mum";
        // 3600000 ms is one hour, so the task falls due an hour after setup, in the future.
        task.DoOnDate = new Date(System.currentTimeMillis() + 3600000);
        // Stored before MainActivity exists, so the task is already in the database when the list
        // first loads.
        CoreServiceManager.saveEvent(db, task);
    }

    static Fragment shown(MainActivity main) {
        // Idling runs posted fragment transactions; without it findFragmentById could still return
        // the previous screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    static ListView taskList(MainActivity main) {
        // Throws ClassCastException if the dashboard is not the fragment currently shown.
        return ((DashboardFragment) shown(main)).requireView().findViewById(R.id.lstTasks);
    }

    static EditText field(MainActivity main, int id) {
        return ((TaskDetailFragment) shown(main)).requireView().findViewById(id);
    }

    @Test
    public void laterRunShowsTheDashboardListingTheStoredTasks() {
        // The launcher intent for the app's package, so the activity starts the way the home
        // screen would start it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.privitia.smartscheduler");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ListView list = taskList(main);
        assertFalse(main.isFinishing());
        // Exactly one row, because setup stored a single task on a fresh database.
        assertEquals(1, list.getAdapter().getCount());
        // Builds row 0 straight from the adapter and reads its title from android.R.id.text1.
        TextView title = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        assertEquals("Call mum", title.getText().toString());
        BottomNavigationView navigation = main.findViewById(R.id.mainNavigation);
        assertTrue(navigation.getMenu().findItem(R.id.nav_tasks).isChecked());
    }

    @Test
    public void aTaskOpensInTheTaskScreenThatSurvivesRecreationAndGoesBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = taskList(controller.get());
        // Clicks row 0, which is the seeded task, opening the task detail screen.
        list.performItemClick(null, 0, 0);
        assertEquals("Call mum", field(controller.get(), R.id.txtTaskTitle).getText().toString());
        assertTrue(upArrow(controller.get()));

        // recreate() replaces the activity instance, so every later check reads controller.get()
        // again; the detail fragment must come back through the fragment manager's saved state.
        controller.recreate();
        assertTrue(shown(controller.get()) instanceof TaskDetailFragment);
        // Up navigation must pop back to the dashboard, and the up arrow must then be cleared.
        controller.get().onSupportNavigateUp();
        assertTrue(shown(controller.get()) instanceof DashboardFragment);
        assertFalse(upArrow(controller.get()));
    }

    static boolean upArrow(MainActivity main) {
        // True when the DISPLAY_HOME_AS_UP bit is set in the action bar's display option mask.
        return (main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    /** From the flow builder a saved task is only stored (the task list's save is TaskScreenTest's). */
    @Test
    public void theTaskScreenOpenedFromTheFlowBuilderOnlyStoresTheTask() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle args = new Bundle();
        // The keys "model", "taskType" and "isFromFlowBuilder" must match the ones the task detail
        // fragment reads from its arguments.
        args.putInt("model", task.Id);
        args.putInt("taskType", ETaskType.sms.getValue());
        args.putBoolean("isFromFlowBuilder", true);
        // Opens the task screen directly through the navigator rather than through a list click.
        main.screenNavigator.open(ScreenNavigator.Screen.TaskDetail, args);
        field(main, R.id.txtTaskTitle).setText("Step 1");
        // The save button is looked up in the view of the fragment that is shown now.
        shown(main).requireView().findViewById(R.id.btnTaskSave).performClick();
        assertTrue(shown(main) instanceof DashboardFragment);
        EventModel saved = CoreServiceManager.getEvent(db, task.Id);
        assertEquals("Step 1", saved.Title);
        // The status is still EEventStatus.init, so the save changed only the stored fields, such
        // as the title read back above.
        assertEquals(EEventStatus.init, saved.Status);
    }
}

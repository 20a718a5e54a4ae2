/*
 * Robolectric tests of the flow builder screen. Each one starts from paidUser, which resets the
 * ORMLite helper, marks onboarding done, records a purchase and launches MainActivity. The tests
 * build a tree of steps through the step sheets, save it from the toolbar, reopen it by id and
 * check what the database holds. Other tests cover the tree rules, the save and step checks,
 * recipients from the pickers, deleting and resetting a flow, and a cloud task taken in while a
 * local stub server answers. RunningTasksTest reuses db, main and the static helpers defined here.
 */
package com.privitia.smartscheduler.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.ScreenNavigator;
import com.privitia.smartscheduler.activities.AppContactSelectActivity;
import com.privitia.smartscheduler.activities.MainActivity;
import com.privitia.smartscheduler.activities.PhonebookSelectActivity;
import com.privitia.smartscheduler.activities.PhonebookSelectActivityTest;
import com.privitia.smartscheduler.activities.SignInTest;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.managers.ApiManager;
import com.privitia.smartscheduler.managers.CoreServiceManager;
import com.privitia.smartscheduler.models.AppSetting;
import com.privitia.smartscheduler.models.EFlowLogResult;
import com.privitia.smartscheduler.models.ERepeatType;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.SharedSmsContact;
import com.privitia.smartscheduler.models.db.TaskFlowLog;
import com.privitia.smartscheduler.models.db.TaskFlow;
import com.privitia.smartscheduler.models.db.TaskFlowEdge;
import com.privitia.smartscheduler.models.dto.EventDTO;
import com.privitia.smartscheduler.models.dto.EventListDTO;
import com.privitia.smartscheduler.receivers.EventSyncReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;

import java.util.List;
import java.util.UUID;

import helpers.DatabaseOps;
import io.reactivex.plugins.RxJavaPlugins;
import stubdevice.ContactsProviderStandIn;
import stubserver.ReplacementServer;
import t.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class TaskFlowBuilderFragmentTest {
    /**
     * Package-visible so RunningTasksTest can read the database after driving this class's
     * screens.
     */
    DatabaseHelper db;
    MainActivity main;

    @Before
    public void paidUser() {
        // Skips onboarding so the activity opens on its main screen.
        AppPreferences.PreferencesHolder.INSTANCE.setOnboardingDone(true);
        // Clears the helper OpenHelperManager holds from an earlier test, so the next call builds
        // one on this test's application.
        OpenHelperManager.setHelper(null);
        db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        // Records a purchase, since saving a flow and making some steps need one, as
        // theSaveValidations shows.
        AppSetting.getInstant(RuntimeEnvironment.getApplication()).setPurchase(1, "pro", 100, 100, null, true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A flowId of 0 opens an empty builder ("New flow"); a saved flow's id opens it for editing.
     * Returns the fragment shown afterwards.
     */
    TaskFlowBuilderFragment open(int flowId) {
        Bundle args = new Bundle();
        args.putInt("flowId", flowId);
        main.screenNavigator.open(ScreenNavigator.Screen.FlowBuilder, args);
        return (TaskFlowBuilderFragment) TaskFlowListFragmentTest.shown(main);
    }

    /** Fills the open step sheet with an alarm step of that title and applies it. */
    static void applyAlarmStep(TaskFlowBuilderFragment builder, String tag, String title) {
        // The sheet fragment is committed asynchronously, so the looper is drained before looking
        // it up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = builder.getChildFragmentManager().findFragmentByTag(tag).requireView();
        ((Spinner) sheet.findViewById(R.id.flowStepEasySpnType)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) sheet.findViewById(R.id.flowStepEasyTitleInput)).setText(title);
        ((BottomAppBar) sheet.findViewById(R.id.flowFullScreenBottomBar)).getMenu().findItem(R.id.menu_apply)
                .getActionView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void menu(int itemId) {
        // Drains first so the toolbar menu belongs to the current screen, and again afterwards so
        // the item's work and any dialog or toast are done.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A root alarm, a step under it and a step under that step, saved as flow "Party". */
    TaskFlow buildAndSave() throws Exception {
        // Root, Step A and Step B give two edges, because the root is not an edge. The single-flow
        // assert requires an empty database.
        TaskFlowBuilderFragment builder = open(0);
        builder.binding.flowTxtTitle.setText("Party");
        builder.binding.flowBtnSelectRootTask.performClick();
        applyAlarmStep(builder, TaskFlowBuilderFragment.TAG_ROOT_EASY_ADD, "Root");
        builder.binding.flowBtnAddChildToRoot.performClick();
        applyAlarmStep(builder, TaskFlowBuilderFragment.TAG_EASY_ADD, "Step A");
        // Row 0 is Step A's edge, so its add-child button makes Step B a child of A rather than of
        // the root.
        View row = builder.edgeAdapter.getView(0, null, builder.binding.flowLstEdges);
        row.findViewById(R.id.edgeBtnAddChild).performClick();
        applyAlarmStep(builder, TaskFlowBuilderFragment.TAG_EASY_ADD, "Step B");
        assertEquals(2, builder.edges.size());
        menu(R.id.menu_save);
        List<TaskFlow> flows = DatabaseOps.getTaskFlows(db);
        assertEquals(1, flows.size());
        return flows.get(0);
    }

    @Test
    public void aBuiltFlowIsSavedAndReopensWithTheSameTree() throws Exception {
        TaskFlow flow = buildAndSave();
        assertEquals("Party", flow.Title);
        TaskFlowBuilderFragment builder = open(flow.Id);
        assertEquals("Root", builder.rootEvent.Title);
        assertEquals(2, builder.edges.size());
        TaskFlowEdge a = builder.edges.get(0), b = builder.edges.get(1);
        assertEquals("Step A", a.Event.Title);
        assertEquals("Root", a.getParentEvent().Title);
        // Step B's parent edge is A's edge, which shows the two-level tree survived the save and
        // reload.
        assertEquals("Step B", b.Event.Title);
        assertEquals(a, b.ParentEdge);
    }

    /** Picks "From app contacts" (2) or "From phonebook" (3) in the open step's recipients menu; the picker's intent. */
    Intent addRecipientsFrom(TaskFlowBuilderFragment builder, int item) {
        builder.recipientsBinding.flowRecipientsBtnAdd.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        // The picker is started for a result; its intent is returned so the test can build the
        // picker with it and hand the result back.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    boolean upArrow() {
        // True when the action bar shows the up arrow.
        return (main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    /** A send step's recipients from the phonebook (Carl Dahl's two numbers) and the app's contacts (Dora). */
    @Test
    public void recipientsFromThePhonebookAndAppContactsAreSavedWithTheStep() throws Exception {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PhonebookSelectActivityTest.CONTACTS_PERMISSION);
        DatabaseOps.createAppContact(db.getDaoAppContact(), "+15550200", "", "Dora");
        ((BottomNavigationView) main.findViewById(R.id.mainNavigation)).setSelectedItemId(R.id.nav_flows);
        TaskFlowBuilderFragment builder = open(0);
        assertEquals("New flow", main.getSupportActionBar().getTitle());
        assertTrue(upArrow());
        builder.binding.flowTxtTitle.setText("Party");
        builder.binding.flowBtnSelectRootTask.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = builder.getChildFragmentManager().findFragmentByTag(TaskFlowBuilderFragment.TAG_ROOT_EASY_ADD).requireView();
        ((Spinner) sheet.findViewById(R.id.flowStepEasySpnType)).setSelection(1); // send an SMS
        shadowOf(Looper.getMainLooper()).idle();
        TextView sentence = sheet.findViewById(R.id.flowStepEasyTxtSentence);
        ((Spanned) sentence.getText()).getSpans(0, sentence.length(), ClickableSpan.class)[0].onClick(sentence); // {message}
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.bsFlowChipTextInput)).setText("Welcome");
        ((BottomAppBar) input.findViewById(R.id.bsFlowChipTextBottomBar)).getMenu().findItem(R.id.menu_apply).getActionView().performClick();
        // The message chip's text now reads Welcome. The two spaces come from the chip's padding,
        // and no number chip follows.
        assertEquals("Send  Welcome ", sentence.getText().toString()); // to the recipients below, no number chip
        builder.recipientsBinding.flowRecipientsBtnHelp.performClick();
        assertEquals(main.getString(R.string.flow_recipients_info), ((TextView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getText().toString());

        Intent phonebook = addRecipientsFrom(builder, 3);
        PhonebookSelectActivity phonebookPicker = Robolectric.buildActivity(PhonebookSelectActivity.class, phonebook).setup().get();
        // Position 1 is a contact with two numbers; both end up as recipients.
        phonebookPicker.binding.lstContacts.performItemClick(null, 1, 0); // Carl Dahl
        phonebookPicker.binding.btnSelect.performClick();
        // Waits for the picker to finish, then hands its result code to the main activity by hand,
        // since the pickers are built as separate activities here.
        PhonebookSelectActivityTest.idleUntil(phonebookPicker::isFinishing);
        shadowOf(main).receiveResult(phonebook, shadowOf(phonebookPicker).getResultCode(), null);
        Intent appContacts = addRecipientsFrom(builder, 2);
        // The app-contacts picker is asked for phone numbers, not e-mail addresses.
        assertFalse(appContacts.getBooleanExtra("isForEmail", true));
        AppContactSelectActivity appPicker = Robolectric.buildActivity(AppContactSelectActivity.class, appContacts).setup().get();
        ((ListView) appPicker.findViewById(R.id.lst_app_contacts)).setItemChecked(0, true);
        appPicker.findViewById(R.id.btn_select).performClick();
        shadowOf(main).receiveResult(appContacts, shadowOf(appPicker).getResultCode(), null);
        ((BottomAppBar) sheet.findViewById(R.id.flowFullScreenBottomBar)).getMenu().findItem(R.id.menu_apply).getActionView().performClick();
        menu(R.id.menu_save);
        // Saving returns to the flow list.
        assertEquals("Flows", main.getSupportActionBar().getTitle());

        builder = open(DatabaseOps.getTaskFlows(db).get(0).Id);
        assertEquals("Edit flow", main.getSupportActionBar().getTitle());
        List<String> recipients = new ArrayList<>();
        for (SharedSmsContact contact : builder.getContactsForEvent(builder.rootEvent))
            recipients.add(contact.FriendlyName + " " + contact.PhoneNumber);
        // Phonebook contacts come before app contacts. Each number of a phonebook contact becomes
        // a recipient whose name carries the number's label.
        assertEquals(List.of("Carl Dahl - Mobile +46 70 222 33 44", "Carl Dahl - Work +46 8 555 01 02", "Dora +15550200"), recipients);
        shadowOf(main).clickMenuItem(android.R.id.home); // the up arrow
        assertTrue(TaskFlowListFragmentTest.shown(main) instanceof TaskFlowListFragment);
        assertEquals("Flows", main.getSupportActionBar().getTitle());
        assertFalse(upArrow());
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The steps the builder made go with the flow; a task of the user's picked into it stays. */
    @Test
    public void deletingAFlowRemovesItsEdgesAndStepEvents() throws Exception {
        TaskFlow flow = buildAndSave();
        // A task created outside the builder. Marking it edited in detail and adding it as a step
        // makes it part of the flow without it being one of the builder's own steps.
        EventModel own = CoreServiceManager.createEmptyEvent(db, ETaskType.smsreply);
        CoreServiceManager.saveEvent(db, own);
        TaskFlowBuilderFragment builder = open(flow.Id);
        builder.markEditedInDetail(own); // as the task picker does
        assertTrue(builder.addStepEdge(builder.rootEvent, own));
        menu(R.id.menu_save);
        open(flow.Id);
        menu(R.id.menu_delete);
        confirm();
        assertEquals(0, db.getDaoTaskFlow().countOf());
        assertEquals(0, db.getDaoTaskFlowEdge().countOf());
        // Root, Step A and Step B are deleted along with the flow; only the user's own task is
        // left.
        assertEquals(1, db.getDaoEvent().countOf());
        assertEquals(own.Id, db.getDaoEvent().queryForAll().get(0).Id);
    }

    @Test
    public void resettingAFlowClearsItsRunsAndLog() throws Exception {
        TaskFlow flow = buildAndSave();
        // Index 1 of the flow's edges is given a finished run and a log entry so that reset has
        // something to clear.
        TaskFlowEdge edge = DatabaseOps.getFlowEdges(db, flow.Id).get(1);
        edge.ParentTaskSucceeded = true;
        edge.ParentTaskStartedAt = new Date();
        db.getDaoTaskFlowEdge().update(edge);
        TaskFlowLog log = new TaskFlowLog();
        log.FlowId = flow.Id;
        log.FlowEdge = edge;
        log.Result = EFlowLogResult.passed;
        db.getDaoTaskFlowLog().create(log);
        open(flow.Id);
        menu(R.id.menu_reset_flow);
        confirm();
        edge = db.getDaoTaskFlowEdge().queryForId(edge.Id);
        // Reset sets the run fields back to null rather than false or the epoch.
        assertEquals(null, edge.ParentTaskSucceeded);
        assertEquals(null, edge.ParentTaskStartedAt);
        assertEquals(0, db.getDaoTaskFlowLog().countOf());
        assertEquals(main.getString(R.string.flow_reset_success), ShadowToast.getTextOfLatestToast());
    }

    static EventModel alarm() {
        // Unsaved events; theTreeRules works on the builder's in-memory tree only.
        return new EventModel(ETaskType.alarm);
    }

    /** No self-loop, no duplicate step, no cycle; removing a step counts the steps cut off with it. */
    @Test
    public void theTreeRules() {
        TaskFlowBuilderFragment builder = open(0);
        EventModel root = alarm(), a = alarm(), b = alarm(), c = alarm();
        builder.setRootEvent(root);
        // root→a is added. a→a is a self-loop, and a second root→a is a duplicate; both are
        // refused with their toasts.
        assertTrue(builder.addStepEdge(root, a));
        assertFalse(builder.addStepEdge(a, a));
        assertEquals(main.getString(R.string.flow_error_self_loop), ShadowToast.getTextOfLatestToast());
        assertFalse(builder.addStepEdge(root, a));
        assertEquals(main.getString(R.string.flow_error_duplicate_edge), ShadowToast.getTextOfLatestToast());
        assertTrue(builder.addStepEdge(a, b));
        // With root→a→b in place, b→root and b→a would each close a cycle and are refused.
        assertFalse(builder.addStepEdge(b, root));
        assertEquals(main.getString(R.string.flow_error_cycle), ShadowToast.getTextOfLatestToast());
        assertFalse(builder.addStepEdge(b, a));
        assertTrue(builder.addStepEdge(root, c));
        assertEquals(3, builder.edges.size());
        // a's edge has one descendant (a→b); c is a leaf and has none.
        assertEquals(1, builder.countDescendantEdges(builder.findEdgeForEvent(a)));
        assertEquals(0, builder.countDescendantEdges(builder.findEdgeForEvent(c)));
    }

    /** Saving needs a purchase, a title and a root task; a step needs its message and keyword. */
    @Test
    public void theSaveValidations() throws Exception {
        TaskFlowBuilderFragment builder = open(0);
        // With neither a title nor a root, the title error is the one shown, so the title is
        // checked first.
        menu(R.id.menu_save);
        assertEquals(main.getString(R.string.flow_error_no_title), ShadowToast.getTextOfLatestToast());
        builder.binding.flowTxtTitle.setText("Party");
        menu(R.id.menu_save);
        assertEquals(main.getString(R.string.flow_error_no_root_task), ShadowToast.getTextOfLatestToast());
        // The arguments are step type (0 reply, 1 send, 2 forward, 3 alarm), title, message,
        // forward target, condition flag, an int and keyword. A reply with no message is refused.
        assertFalse(builder.createStep(0, "Hi", "", "", false, 0, ""));
        assertEquals(main.getString(R.string.flow_step_error_no_message), ShadowToast.getTextOfLatestToast());
        // A whitespace-only keyword counts as missing when the condition is on.
        assertFalse(builder.createStep(0, "Hi", "Hello", "", true, 0, " "));
        assertEquals(main.getString(R.string.flow_step_error_no_keyword), ShadowToast.getTextOfLatestToast());
        // A forward target given as a name rather than a number is refused.
        assertFalse(builder.createStep(2, "Forward", "", "Carl", false, 0, ""));
        assertEquals(main.getString(R.string.msg_valid_forward_to_new), ShadowToast.getTextOfLatestToast());
        // An alarm step needs only its title.
        assertTrue(builder.createStep(3, "Ring", "", "", false, 0, ""));

        // Drops the purchase: a send step is then refused, and saving shows the premium dialog and
        // stores no flow.
        AppSetting.getInstant(main).setPurchase(0, null, 0, 0, null, false);
        assertFalse(builder.createStep(1, "Send", "Hello", "", false, 0, ""));
        menu(R.id.menu_save);
        assertEquals(0, db.getDaoTaskFlow().countOf());
        assertEquals(main.getString(R.string.msg_premium_account_required),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** A picked cloud task is made local through the server; leaving before the answer drops it quietly. */
    @Test
    public void leavingWhileACloudTaskIsMadeLocalDropsTheAnswer() throws Exception {
        ReplacementServer server = new ReplacementServer();
        // The stub server listens on the port of the app's configured endpoint, so the app's API
        // calls reach it.
        server.start(Uri.parse(main.getString(R.string.server_end_point)).getPort());
        List<Throwable> undelivered = new ArrayList<>();
        // Collects errors RxJava could not deliver to a subscriber; none are expected once the
        // screen is gone.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        try {
            // A reply task the user made on another device, taken in by the phone's sync.
            String token = server.issueToken("me@example.com");
            EventDTO other = new EventDTO();
            other.EventKey = UUID.randomUUID();
            other.Title = "Shared";
            other.TaskType = ETaskType.smsreply;
            other.RepeatType = ERepeatType.no;
            other.EveryTypeValue = 0;
            other.DoOnDate = new Date();
            // Stores a reply task on the server under a token and records the owner id it returns
            // and the token as the app's account, so the sync broadcast takes the task in as a
            // cloud event.
            EventListDTO stored = ApiManager.getInstant(main).SyncEvent(other, token);
            AppSetting.getInstant(main).setAppInfo(stored.Event.AppOwnerId.toString(), token);
            main.sendBroadcast(new Intent(main, EventSyncReceiver.class));
            // Waits on the sync, which runs off the main thread, until a cloud event is in the
            // database.
            SignInTest.waitFor(() -> DatabaseOps.getAllEvents(db).stream().anyMatch(event -> event.IsCloud));

            TaskFlowBuilderFragment builder = open(0);
            builder.binding.flowBtnSelectRootTask.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            builder.getChildFragmentManager().findFragmentByTag(TaskFlowBuilderFragment.TAG_ROOT_EASY_ADD).requireView()
                    .findViewById(R.id.flowStepEasyBtnPickExisting).performClick();
            ListView tasks = ShadowDialog.getLatestDialog().findViewById(R.id.flowTaskSelectList);
            // Picks the first, and only, task in the list; confirming starts making it local
            // through the server.
            tasks.performItemClick(null, 0, 0);
            // While the test holds the server's monitor the server does not answer, so the
            // progress is cancelled and the screen left before any reply arrives.
            synchronized (server) { // the server answers once the user has left
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                ShadowDialog.getLatestDialog().cancel(); // the progress
                main.getOnBackPressedDispatcher().onBackPressed();
                assertFalse(builder.isAdded());
            }
            // After the monitor is released the server answers; the sleep and the idle let that
            // answer reach a builder no longer added.
            Thread.sleep(500); // time for the server's answer to come back
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(), undelivered);
        } finally {
            // Restores RxJava's global error handler and frees the port so later tests are
            // unaffected.
            RxJavaPlugins.reset();
            server.stop();
        }
    }
}

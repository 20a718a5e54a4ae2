/*
 * Drives AuthActivity's behaviour through MainActivity: sign-in from the menu, silent sign-in on
 * restart, sign-out with confirmation, failed token checks, unauthorized answers and prompts that
 * ask for sign-in. Setup starts a ReplacementServer on the port of R.string.server_end_point,
 * stores EMAIL as the account in the "signin_standin" preferences and registers this test on the
 * default EventBus. The two @Subscribe methods collect MsgAuthentication and MsgHiddenLogout posts
 * into posted, which lastAuth() scans. tearDown takes down any activity before it unregisters and
 * stops the server. waitFor sleeps in real time between main-looper drains, because the network
 * work runs off the main thread.
 */
package com.privitia.smartscheduler.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.privitia.smartscheduler.NotificationRegistrationIntentService;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.ads.AdsTest;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.managers.ApiManager;
import com.privitia.smartscheduler.managers.CoreServiceManager;
import com.privitia.smartscheduler.models.AppSetting;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.db.SharedSmsContact;
import com.privitia.smartscheduler.msgBus.MsgAuthentication;
import com.privitia.smartscheduler.msgBus.MsgHiddenLogout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;
import t.AppPreferences;

/** AuthActivity's flows on the main screen, against the replacement server and the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The account used both by the sign-in preferences and by the server when it issues tokens and
     * records purchases.
     */
    static final String EMAIL = "ann@example.com";

    final ReplacementServer server = new ReplacementServer();
    /**
     * EventBus delivers on the posting thread by default, which can be a background thread, so the
     * list must allow concurrent adds and reads.
     */
    final List<Object> posted = new CopyOnWriteArrayList<>();
    Application app;
    /**
     * Kept so a test can stop the server and restart it on the same endpoint.
     */
    int port;
    /**
     * Set by start(); it stays null when a test never starts the activity, which tearDown checks.
     */
    ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The port is parsed from the app's own endpoint URL, so the app's requests reach this
        // server.
        port = Uri.parse(app.getString(R.string.server_end_point)).getPort();
        server.start(port);
        AppPreferences.PreferencesHolder.INSTANCE.setOnboardingDone(true);
        // commit() writes synchronously, so the account is stored before the activity reads it.
        standIn().edit().putString("account", EMAIL).commit();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Runs the activity through the rest of its lifecycle before the bus is unregistered and
        // the server stopped.
        if (controller != null) controller.pause().stop().destroy();
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void on(MsgAuthentication msg) {
        posted.add(msg);
    }

    @Subscribe
    public void on(MsgHiddenLogout msg) {
        posted.add(msg);
    }

    SharedPreferences standIn() {
        // Mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences("signin_standin", 0);
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // An extra drain runs the work that setup posted to the main looper, such as a silent
        // sign-in.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** A session stored by an earlier sign-in, with the stand-in still signed in. */
    void signedInBefore(String token) {
        // A stored "signed_in" flag together with an app token makes the next start come up signed
        // in.
        standIn().edit().putBoolean("signed_in", true).commit();
        AppSetting.getInstant(app).setAppInfo("user-1", token);
    }

    MsgAuthentication lastAuth() {
        // Scans from the end so the newest MsgAuthentication wins, skipping MsgHiddenLogout
        // entries; returns null when none has been posted yet.
        for (int i = posted.size() - 1; i >= 0; i--)
            if (posted.get(i) instanceof MsgAuthentication) return (MsgAuthentication) posted.get(i);
        return null;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 s, and the condition is checked before each sleep.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Evaluated once more, so the test fails with an assertion when time runs out.
        assertTrue(done.getAsBoolean());
    }

    static boolean menuShows(MainActivity main, int item) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(item).isVisible();
    }

    void verifyToken(MainActivity main, String idToken) {
        // The syntax main.new only compiles because VerifyIdTokenTask is an inner class of
        // AuthActivity and main is an instance of it.
        AuthActivity.VerifyIdTokenTask task = main.new VerifyIdTokenTask();
        task.setIdToken(idToken);
        // Runs the check asynchronously; callers wait on lastAuth() for its outcome.
        task.execute();
    }

    @Test
    public void signInFromTheMenuThenSilentlyAtStartThenSignOutWithConfirmation() throws Exception {
        MainActivity main = start();
        assertFalse(main.getIsSignedIn());
        assertEquals(app.getString(R.string.bar_signed_out), bar(main));
        signInFromMenu(main);
        // A successful sign-in starts NotificationRegistrationIntentService.
        assertEquals(NotificationRegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        AppSetting setting = AppSetting.getInstant(app);
        assertEquals(EMAIL, setting.getGoogleEmail());
        assertFalse(setting.getPurchase().IsPurchased);
        // A count of 0 from the server shows that the stored token works for API calls on a new
        // account.
        assertEquals(0L, ApiManager.getInstant(app).CountSmsTask(setting.getAppToken()));
        assertTrue(lastAuth().signedIn);
        // The bar reads bar_connected only after the looper clock has moved on by 11 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(app.getString(R.string.bar_connected), bar(main));
        assertTrue(menuShows(main, MainActivity.MENU_SIGN_OUT));

        // The first activity is destroyed; a new one started with the stored session must sign in
        // silently and ask for a sync.
        controller.pause().stop().destroy();
        MainActivity again = start();
        assertTrue(again.getIsSignedIn());
        assertTrue(lastAuth().isSilentLogin && lastAuth().isNeedSync);

        shadowOf(again).clickMenuItem(MainActivity.MENU_SIGN_OUT);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the looper after the confirm button, so the sign-out has finished before the
        // checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.getIsSignedIn());
        assertFalse(lastAuth().signedIn);
        assertEquals("", setting.getAppToken());
        // The default is true, so this fails if the key is missing as well as if it is still true.
        assertFalse(standIn().getBoolean("signed_in", true));
        assertEquals(app.getString(R.string.bar_signed_out), bar(again));
    }

    static String bar(MainActivity main) {
        return ((TextView) main.findViewById(R.id.txtMessageBar)).getText().toString();
    }

    static void signInFromMenu(MainActivity main) throws InterruptedException {
        shadowOf(main).clickMenuItem(MainActivity.MENU_SIGN_IN);
        // The sign-in intent the menu started for a result; it is answered with RESULT_OK and an
        // empty Intent.
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        waitFor(main::getIsSignedIn);
    }

    @Test
    public void aBuyerWhoSignsInLosesTheBanner() throws Exception {
        // The server marks EMAIL as purchased before sign-in, so the purchase status arrives with
        // the sign-in.
        server.setPurchased(EMAIL, true);
        MainActivity main = AdsTest.openMain();
        LinearLayout banner = main.findViewById(R.id.adBanner);
        assertEquals(1, banner.getChildCount());
        signInFromMenu(main);
        // After sign-in the purchase status removes the banner view from its container.
        assertEquals(0, banner.getChildCount());
    }

    EventModel task(DatabaseHelper helper, ETaskType type, String data, int contacts) throws Exception {
        EventModel task = CoreServiceManager.createEmptyEvent(helper, type);
        task.TaskTypeCommonValue = data;
        helper.getDaoEvent().create(task);
        for (int i = 0; i < contacts; i++)
            helper.getDaoSharedSmsContact().create(new SharedSmsContact(task, "+1555000" + i, null, "c" + i));
        return task;
    }

    boolean active(DatabaseHelper helper, EventModel task) throws Exception {
        // Queries the row again, so the flag reflects what the token check wrote.
        return helper.getDaoEvent().queryForId(task.Id).IsActived;
    }

    @Test
    public void tokenCheckWithoutAnswerClearsTheSessionAndInvalidTokenAlsoDisablesPremiumTasks() throws Exception {
        signedInBefore(server.issueToken(EMAIL));
        MainActivity main = start();
        DatabaseHelper helper = main.getHelper();
        EventModel calls = task(helper, ETaskType.smsreply, "{\"IsCall\":true}", 0);
        // Six contacts; after the invalid-token check this task is deactivated, while plain, with
        // five, stays active.
        EventModel wide = task(helper, ETaskType.sms, null, 6);
        EventModel plain = task(helper, ETaskType.sms, null, 5);

        // With the server stopped, the verification gets no answer.
        server.stop();
        verifyToken(main, "any");
        waitFor(() -> !lastAuth().signedIn);
        assertEquals("", AppSetting.getInstant(app).getAppToken());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.msg_not_sign_in_complete_server)));
        // A check with no answer clears the session but leaves the tasks active.
        assertTrue(active(helper, wide));

        // The server restarts on the same port; a fresh token and a stored purchase make
        // oldPurchaseStatus true in the next check.
        server.start(port);
        AppSetting.getInstant(app).setAppInfo("user-1", server.issueToken(EMAIL));
        AppSetting.getInstant(app).setPurchase(1, "premium", 100, 100, null, true);
        verifyToken(main, "not-a-stand-in-token");
        // This check ends by posting an authentication message with isNotifyPurchaseTokenTimeout
        // set, which the wait looks for.
        waitFor(() -> lastAuth().isNotifyPurchaseTokenTimeout);
        assertFalse(lastAuth().signedIn);
        assertTrue(lastAuth().oldPurchaseStatus);
        assertEquals("", AppSetting.getInstant(app).getAppToken());
        assertFalse(standIn().getBoolean("signed_in", true));
        assertFalse(active(helper, calls));
        assertFalse(active(helper, wide));
        assertTrue(active(helper, plain));
    }

    @Test
    public void unauthorizedAnswerOffersReloginOrCompleteSignOut() throws Exception {
        // A token the server never issued, so its API answers are unauthorized.
        signedInBefore("unknown-token");
        MainActivity main = start();
        assertTrue(main.getIsSignedIn());

        // -1 from CountSmsTask marks the request as refused for this token.
        assertEquals(-1L, ApiManager.getInstant(main).CountSmsTask("unknown-token"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(posted.stream().anyMatch(m -> m instanceof MsgHiddenLogout));
        AlertDialog relogin = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(relogin.isShowing());
        // The negative button takes the complete sign-out; after it the session and token are
        // cleared.
        relogin.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lastAuth().signedIn);
        assertEquals("", AppSetting.getInstant(app).getAppToken());
    }

    @Test
    public void loginRequiredAndSendEmailAskForSignIn() throws Exception {
        MainActivity main = start();
        // The dialog's positive button must start the sign-in activity for a result.
        main.showLoginRequired();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(shadowOf(main).getNextStartedActivityForResult());

        // requestSendEmail also starts sign-in for a result; answering it with RESULT_OK signs in
        // and sets the send-email check.
        main.requestSendEmail();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        waitFor(main::getIsSignedIn);
        assertTrue(AppSetting.getInstant(app).getIsCheckedSendEmail());
    }
}

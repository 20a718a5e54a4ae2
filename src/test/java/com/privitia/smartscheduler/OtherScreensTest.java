/*
 * Robolectric checks of several screens: pending shared events on the Cloud screen served by
 * ReplacementServer, the sign-in prompt when signed out, DatePickerFragment filling a field,
 * WrapSelectedSpinner's width and ASActivity closing once its service is enabled. startMain,
 * idleUntil and text are static so other test classes reuse them.
 */
package com.privitia.smartscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.privitia.smartscheduler.activities.ASActivity;
import com.privitia.smartscheduler.activities.MainActivity;
import com.privitia.smartscheduler.controls.WrapSelectedSpinner;
import com.privitia.smartscheduler.fragments.DatePickerFragment;
import com.privitia.smartscheduler.managers.ApiManager;
import com.privitia.smartscheduler.models.AppSetting;
import com.privitia.smartscheduler.models.dto.PendingEventDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;
import t.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * The done flag is set first; otherwise MainActivity finishes and hands over to onboarding, as
     * OnboardingTest shows.
     */
    static MainActivity startMain() {
        AppPreferences.PreferencesHolder.INSTANCE.setOnboardingDone(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Sleeps before each idle, up to 400 × 25 ms (about 10 s), so results from background threads
     * can post to the main looper before it is drained.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void acceptingOneOfTwoPendingEventsLeavesOne() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start(Uri.parse(app.getString(R.string.server_end_point)).getPort());
        try {
            // The session is a random user id plus a token issued by the server for the account
            // the events are shared with.
            String token = server.issueToken("me@example.com");
            AppSetting.getInstant(app).setAppInfo(UUID.randomUUID().toString(), token);
            for (String title : new String[]{"First", "Second"}) {
                JsonObject event = new JsonObject();
                event.addProperty("Title", title);
                // Two events, First then Second, are pending from the sharing account, so the list
                // should show two rows in that order.
                server.addPendingEvent("me@example.com", "friend@example.com", event);
            }
            MainActivity main = startMain();
            main.screenNavigator.switchTo(ScreenNavigator.Screen.Cloud);
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = main.findViewById(R.id.lstPendingEvents);
            // The list is filled from the server asynchronously, so the test waits until the
            // adapter exists and holds both rows.
            idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

            // A null convertView makes the adapter build a fresh row for position 0.
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("First", text(row, R.id.txtPendingTitle));
            // The owner line is "Shared by " followed by the sharer's e-mail.
            assertEquals("Shared by friend@example.com", text(row, R.id.txtPendingOwner));
            assertNotEquals(Color.WHITE, ((TextView) row.findViewById(R.id.btnPendingReject)).getCurrentTextColor());
            // Accepting removes the row locally. The server's count, read through ApiManager with
            // the same token, confirms 2 went down to 1.
            row.findViewById(R.id.btnPendingAccept).performClick();
            idleUntil(() -> list.getAdapter().getCount() == 1);
            assertEquals("Second", ((PendingEventDTO) list.getAdapter().getItem(0)).Title);
            assertEquals(1, ApiManager.getInstant(app).CountPendingEvents(token));
        } finally {
            server.stop();
        }
    }

    @Test
    public void signedOutTheCloudScreenAsksToSignIn() {
        MainActivity main = startMain();
        ((BottomNavigationView) main.findViewById(R.id.mainNavigation)).setSelectedItemId(R.id.nav_cloud);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_need_login_required), text(ask.getWindow().getDecorView(), android.R.id.message));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void datePickerWritesItsDateIntoTheNamedField() {
        // The host holds a single TextView with a generated id; the picker finds the field through
        // InputId.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TextView field = new TextView(host);
        field.setId(View.generateViewId());
        host.setContentView(field);
        DatePickerFragment picker = new DatePickerFragment();
        picker.InputId = field.getId();
        picker.show(host.getSupportFragmentManager(), "date");
        shadowOf(Looper.getMainLooper()).idle();

        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(2024, Calendar.MARCH, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date is written in medium style for the test's default locale, so 5 March 2024 reads
        // "Mar 5, 2024".
        assertEquals("Mar 5, 2024", field.getText().toString());
    }

    @Test
    public void wrapSelectedSpinnerMeasuresToTheSelectedItem() {
        // The theme wrapper gives the spinner its styled background, whose padding is part of the
        // expected width.
        Context context = new ContextThemeWrapper(app, R.style.AppTheme);
        WrapSelectedSpinner spinner = new WrapSelectedSpinner(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item_default,
                Arrays.asList("A", "A much longer label"));
        spinner.setAdapter(adapter);
        Rect padding = new Rect();
        spinner.getBackground().getPadding(padding);
        int unlimited = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int[] widths = new int[2];
        for (int i = 0; i < 2; i++) {
            spinner.setSelection(i);
            // AT_MOST 2000 leaves room, so the width is the selected item's own width plus the
            // background's left and right padding. For example, an item 40 px wide with 8 px
            // padding on each side gives 56.
            spinner.measure(MeasureSpec.makeMeasureSpec(2000, MeasureSpec.AT_MOST), unlimited);
            View item = adapter.getView(i, null, spinner);
            item.measure(unlimited, unlimited);
            widths[i] = spinner.getMeasuredWidth();
            assertEquals(item.getMeasuredWidth() + padding.left + padding.right, widths[i]);
        }
        // The longer label measures wider, so the width follows the selection and not the widest
        // item.
        assertTrue(widths[0] < widths[1]);
        // Item 1 is still selected, yet with at most widths[0] allowed the result is widths[0]:
        // the spec's limit caps the width.
        spinner.measure(MeasureSpec.makeMeasureSpec(widths[0], MeasureSpec.AT_MOST), unlimited);
        assertEquals(widths[0], spinner.getMeasuredWidth());
    }

    @Test
    public void accessibilityScreenClosesOnceTheServiceIsOn() {
        ActivityController<ASActivity> screen = Robolectric.buildActivity(ASActivity.class).setup();
        assertFalse(screen.get().isFinishing());
        // The enabled-services entry names a service in this app's package, in the
        // package/.Service form.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/.Service");
        // A pause and resume is enough for the screen to look again and finish.
        screen.pause().resume();
        assertTrue(screen.get().isFinishing());
    }
}

/*
 * Base activity for the app's screens: it wraps the context through LocaleHelper before creation,
 * takes an ORMLite database helper from OpenHelperManager in onCreate and releases it in
 * onDestroy, and offers thread-safe toast and progress-dialog helpers. Most of the class is
 * permission handling. Each check method tests the needed grants and, if any is missing, shows an
 * explanation dialog. On API 23 and later that dialog's button issues a runtime request; below 23
 * it opens the app's system settings page instead. The answers come back through
 * onRequestPermissionsResult, which reports SMS, phone-state and storage outcomes to other screens
 * by posting MsgPageEventList or MsgPageSetting events on the default EventBus.
 */
package com.privitia.smartscheduler.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.privitia.smartscheduler.LocaleHelper;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.Uti;
import com.privitia.smartscheduler.UtiAd;
import com.privitia.smartscheduler.UtiSms;
import com.privitia.smartscheduler.dal.DatabaseHelper;
import com.privitia.smartscheduler.managers.DialogManager;
import com.privitia.smartscheduler.msgBus.MsgPageEventList;
import com.privitia.smartscheduler.msgBus.MsgPageSetting;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.greenrobot.eventbus.EventBus;

import java.util.Set;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Held only between getHelper and onDestroy. It is null before the first getHelper call and
     * set back to null on release, so getHelper can acquire it again and onDestroy releases it at
     * most once per acquisition.
     */
    DatabaseHelper databaseHelper;

    /**
     * Only one progress dialog exists at a time; showProgressDialog dismisses any previous one
     * before creating the next, and hideProgressDialog clears the reference.
     */
    protected ProgressDialog mProgressDialog;

    final int NONE = -1;
    /**
     * Request code for the SMS permission batch from checkPermissionSMS;
     * onRequestPermissionsResult switches on it.
     */
    final int MY_PERMISSIONS_REQUEST_SEND_SMS = 1;
    final int MY_PERMISSIONS_REQUEST_PNOE_STATE = 2;
    final int MY_PERMISSIONS_REQUEST_CONTACT = 3;
    /**
     * Passed to startActivityForResult when the overlay-permission settings screen is opened from
     * canDrawOverlays; onActivityResult checks again when the user comes back.
     */
    final int MY_ACTION_MANAGE_OVERLAY_PERMISSION = 9;
    /**
     * Request code used by checkPermissionStorage, which asks for READ_EXTERNAL_STORAGE under this
     * code.
     */
    final int PERMISSIONS_WRITE_EXTERNAL_STORAGE = 11;

    public BaseActivity() {
        databaseHelper = null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context becomes the activity's base context, so strings fetched later with
        // getString resolve through whatever LocaleHelper.onAttach returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper is acquired right after super.onCreate, so subclasses can use databaseHelper
        // in their own onCreate once they have called super.
        getHelper();
        Uti.updateRTL(this);
        Uti.CountRate(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // OpenHelperManager counts helper users, so each acquisition must be released exactly
        // once; clearing the field stops a second release and lets getHelper acquire again.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    public void showToast(String message) {
        try {
            // runOnUiThread lets background threads call this safely. Both try blocks swallow
            // failures, for example a toast after the activity has finished, so the method never
            // throws into its caller.
            runOnUiThread(() -> {
                try {
                    Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) { }
            });
        } catch (Exception ignored) { }
    }

    /**
     * Same as showToast, but uses LENGTH_LONG for the display time.
     */
    public void showToastLong(String message) {
        try {
            runOnUiThread(() -> {
                try {
                    Toast.makeText(BaseActivity.this, message, Toast.LENGTH_LONG).show();
                } catch (Exception ignored) { }
            });

        } catch (Exception ignored) { }
    }

    public void showToast(int id) {
        try {
            // A bad resource id makes getString throw; the exception is swallowed and no toast
            // appears.
            showToast(getString(id));
        } catch (Exception ignored) { }
    }

    public void showProgressDialog(boolean disableInput, String message) {
        try {
            // Any earlier dialog is hidden and dismissed first. Without this, a second call would
            // leave the first dialog on screen with no reference left to dismiss it.
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.hide();
                }
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            mProgressDialog = new ProgressDialog(this);
            // A null or empty message falls back to the text_processing string; TextUtils.isEmpty
            // treats both the same way.
            if (TextUtils.isEmpty(message))
                mProgressDialog.setMessage(getString(R.string.text_processing));
            else
                mProgressDialog.setMessage(message);

            mProgressDialog.setIndeterminate(true);
            // With disableInput false, the dialog gets a Cancel button that dismisses it and is
            // also cancelable. With disableInput true, it has no button and cannot be dismissed by
            // the user, so the caller must call hideProgressDialog.
            if (!disableInput) {
                mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.text_cancel),
                        (dialog, which) -> dialog.dismiss());
            }

            mProgressDialog.setCancelable(disableInput ? false : true);
            mProgressDialog.show();
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    public void hideProgressDialog() {
        try {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.hide();
                }
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    public boolean checkPermissionWhatsApp() {
        // Notification-listener access is not a runtime permission; it is granted when this
        // package appears in the set of enabled listener packages.
        Set<String> listenerPackages = NotificationManagerCompat.getEnabledListenerPackages(this);
        return listenerPackages.contains(getPackageName());
    }

    /**
     * Returns the state at call time. If access is missing, the dialog's OK opens the
     * notification-listener settings screen, but nothing here reports the user's later choice, so
     * callers must check again afterwards.
     */
    public boolean requestPermissionWhatsApp() {
        boolean granted = checkPermissionWhatsApp();
        if (!granted) {
            DialogManager.showMessageDialog(this,
                    getString(R.string.permission_grant),
                    getString(R.string.msg_permission_whats),
                    getString(android.R.string.ok),
                    dialog -> startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)),
                    getString(android.R.string.cancel),
                    null,
                    true, true);
        }
        return granted;
    }

    public boolean checkPermissionAlarm() {
        try {
            // An exception from the overlay check is passed to AppUtils.logException, and the method then
            // falls through to return true, treating the failure as allowed.
            return canDrawOverlays();
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
        return true;
    }

    boolean canDrawOverlays() {
        boolean granted = true;
        // Below API 23, granted stays true because overlay drawing needs no runtime grant there. On 23
        // and later, Settings.canDrawOverlays decides, and a false result also shows a dialog
        // whose OK opens this package's overlay settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            granted = Settings.canDrawOverlays(this);
            if (!granted) {
                DialogManager.showMessageDialog(this,
                        getString(R.string.permission_grant),
                        getString(R.string.msg_permission_alarm),
                        getString(android.R.string.ok),
                        dialog -> startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName())), MY_ACTION_MANAGE_OVERLAY_PERMISSION),
                        getString(android.R.string.cancel),
                        null,
                        true, true);
            }

        }
        return granted;
    }

    public boolean checkPermissionSMSNoRequest() {
        // Each flag is true when its permission is missing. The method returns true only when all
        // six are present, for example it returns false if just READ_CALL_LOG is denied, and it
        // never shows a dialog.
        boolean sendSMSPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED;
        boolean reciveSMSPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED;
        boolean readSMSPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED;
        // Phone-state access is decided by UtiSms.isPhoneStateAccept rather than a direct
        // checkSelfPermission call.
        boolean readPhoneState = !UtiSms.isPhoneStateAccept(this);
        boolean processOutingCallPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED;
        boolean readCallLogPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED;

        return !(sendSMSPermission || reciveSMSPermission
                || readSMSPermission || readPhoneState
                || processOutingCallPermission || readCallLogPermission);
    }

    /**
     * Uses the same six checks as checkPermissionSMSNoRequest. If any is missing, it shows the
     * explanation dialog and returns false at once; the actual answer arrives later in
     * onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_SEND_SMS.
     */
    public boolean checkPermissionSMS() {
        boolean sendSMSPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED;
        boolean reciveSMSPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED;
        boolean readSMSPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED;
        boolean readPhoneState = !UtiSms.isPhoneStateAccept(this);
        boolean processOutingCallPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED;
        boolean readCallLogPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED;

        if (sendSMSPermission || reciveSMSPermission || readSMSPermission || readPhoneState || processOutingCallPermission || readCallLogPermission) {
            DialogManager.CreateCustomDialog(this, R.string.dlg_sms_permission_title, R.layout.fragment_sms_request,
                    R.string.permission_grant, (dialogInterface) -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // On API 26 and later, READ_PHONE_NUMBERS is requested too. Below 26
                            // the same list is sent without it. SEND_SMS stays first in both
                            // lists, which matters because the result handler reads only
                            // grantResults[0].
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                requestPermissions(new String[]{android.Manifest.permission.SEND_SMS, android.Manifest.permission.RECEIVE_SMS,
                                        android.Manifest.permission.READ_SMS, android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_PHONE_NUMBERS,
                                        android.Manifest.permission.PROCESS_OUTGOING_CALLS, android.Manifest.permission.READ_CALL_LOG},
                                        MY_PERMISSIONS_REQUEST_SEND_SMS);
                            } else {
                                requestPermissions(new String[]{android.Manifest.permission.SEND_SMS, android.Manifest.permission.RECEIVE_SMS,
                                        android.Manifest.permission.READ_SMS, android.Manifest.permission.READ_PHONE_STATE,
                                        android.Manifest.permission.PROCESS_OUTGOING_CALLS, android.Manifest.permission.READ_CALL_LOG},
                                        MY_PERMISSIONS_REQUEST_SEND_SMS);
                            }
                        } else {
                            // Below API 23 there is no runtime request, so the user is sent to the
                            // manual-settings dialog instead.
                            requestSendSmsPermissionManual();
                        }
                    }, true, true).show();
            return false;
        }

        return true;
    }

    /**
     * The dialog's button opens the system app-details page for this package, built from a package
     * URI, where the user can grant permissions by hand.
     */
    private void requestSendSmsPermissionManual() {
        DialogManager.CreateCustomDialog(this, R.string.dlg_sms_permission_title,
                R.layout.fragment_sms_request_manual, R.string.permission_grant_manual, (dialogInterface -> {
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(i);
                }), true, true).show();
    }

    /**
     * Checks the phone-related subset of the SMS checks: phone state via UtiSms,
     * PROCESS_OUTGOING_CALLS and READ_CALL_LOG. Returns true only if all three are present.
     */
    public boolean checkPermissionPhoneStateNoRequest() {
        boolean readPhoneState = !UtiSms.isPhoneStateAccept(this);
        boolean processOutingCallPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED;
        boolean readCallLogPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED;
        return !(readPhoneState || processOutingCallPermission || readCallLogPermission);
    }

    public boolean checkPermissionPhoneState() {
        boolean readPhoneState = !UtiSms.isPhoneStateAccept(this);
        boolean processOutingCallPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED;
        boolean readCallLogPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED;

        // If any of the three is missing, a message dialog explains why; its grant button requests
        // the permissions, adding READ_PHONE_NUMBERS on API 26 and later. The method returns false
        // before the user answers.
        if (readPhoneState || processOutingCallPermission || readCallLogPermission) {
            DialogManager.showMessageDialog(this, getString(R.string.permission_request),
                    getString(R.string.permission_denied_phone_state),
                    getString(R.string.permission_grant),
                    (dialogInterface) -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
                                                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CALL_LOG},
                                        MY_PERMISSIONS_REQUEST_PNOE_STATE);
                            } else {
                                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,
                                                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CALL_LOG},
                                        MY_PERMISSIONS_REQUEST_PNOE_STATE);
                            }
                        } else {
                            requestPhoneStatePermissionManual();
                        }
                    }, true, true);
            return false;
        }

        return true;
    }

    /**
     * The fallback when a runtime request is impossible or was denied: its button opens this app's
     * settings page.
     */
    void requestPhoneStatePermissionManual() {
        DialogManager.showMessageDialog(this, getString(R.string.permission_request),
                getString(R.string.permission_denied_phone_state_manual),
                getString(R.string.permission_grant_manual),
                (dialogInterface) -> {
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(i);
                }, true, true);
    }

    /**
     * Both GET_ACCOUNTS and READ_CONTACTS must be granted. If either is missing, the user sees the
     * request dialog and the method returns false.
     */
    public boolean checkPermissionContact() {
        boolean accContactPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED;
        boolean readContactPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED;

        if (accContactPermission || readContactPermission) {
            DialogManager.showMessageDialog(this, getString(R.string.permission_request),
                    getString(R.string.permission_denied_phone_contact),
                    getString(R.string.permission_grant),
                    (dialogInterface) -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS},
                                    MY_PERMISSIONS_REQUEST_CONTACT);
                        } else {
                            requestPhoneContactPermissionManual();
                        }
                    }, true, true);
            return false;
        }
        return true;
    }

    /**
     * Shown after a contact request is denied, or below API 23; the button opens the app-details
     * settings page.
     */
    void requestPhoneContactPermissionManual() {
        DialogManager.showMessageDialog(this, getString(R.string.permission_request),
                getString(R.string.permission_denied_phone_contact_manual),
                getString(R.string.permission_grant_manual),
                (dialogInterface) -> {
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(i);
                }, true, true);
    }

    /**
     * Only READ_EXTERNAL_STORAGE is checked and requested. No explanation dialog is shown here: on
     * API 23 and later the system prompt appears directly, and below 23 the settings page opens
     * straight away.
     */
    public boolean checkPermissionStorage() {
        // Check if we have read permission
        int permission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSIONS_WRITE_EXTERNAL_STORAGE
                );
            } else {
                requestStoragePermissionManual();
            }
            return false;
        }

        return true;
    }

    public boolean checkPermissionStorageNoRequest() {
        // Check if we have read permission
        int permission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The same check as checkPermissionStorage, but it has no side effects.
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the settings page with no explanatory dialog first. It is used both below API 23 and
     * after a storage denial.
     */
    private void requestStoragePermissionManual() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(i);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant arrays match the order of the permissions in each request, and an empty array
        // means the request was cancelled; every branch below reads only grantResults[0].
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SEND_SMS: {
                // If request is canceled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, you be good to go!
                    MsgPageEventList msg = new MsgPageEventList();
                    msg.aSMSPermission = true;
                    // Only SEND_SMS was tested above, so the value posted re-checks all six
                    // grants. For example, if SEND_SMS is granted but READ_CALL_LOG is denied,
                    // aSMSPermissionValue is false.
                    msg.aSMSPermissionValue = checkPermissionSMSNoRequest();
                    EventBus.getDefault().post(msg);
                } else {
                    // When SEND_SMS is denied or the request is cancelled, the manual-settings
                    // dialog appears and listeners are told the permission is false.
                    requestSendSmsPermissionManual();
                    MsgPageEventList msg = new MsgPageEventList();
                    msg.aSMSPermission = true;
                    msg.aSMSPermissionValue = false;
                    EventBus.getDefault().post(msg);
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_PNOE_STATE: {
                // If request is canceled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, you be good to go!
                    MsgPageSetting msg = new MsgPageSetting();
                    msg.aPhoneStatePermission = true;
                    // Only READ_PHONE_STATE was tested above, so the value posted re-checks every
                    // phone permission of the request, as the SMS branch does.
                    msg.aPhoneStatePermissionValue = checkPermissionPhoneStateNoRequest();
                    EventBus.getDefault().post(msg);
                } else {
                    requestPhoneStatePermissionManual();

                    MsgPageSetting msg = new MsgPageSetting();
                    msg.aPhoneStatePermission = true;
                    msg.aPhoneStatePermissionValue = false;
                    EventBus.getDefault().post(msg);
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_CONTACT: {
                // If request is canceled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, you be good to go!
                } else {
                    // A contact grant posts no event; a denial or cancellation only shows the
                    // manual-settings dialog.
                    requestPhoneContactPermissionManual();
                }
                break;
            }
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, yay!
                    MsgPageSetting msg = new MsgPageSetting();
                    // A storage grant posts a MsgPageSetting with storagePermission set. A denial
                    // posts nothing and opens the settings page directly.
                    msg.storagePermission = true;
                    EventBus.getDefault().post(msg);

                } else {
                    requestStoragePermissionManual();
                }
                break;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay settings screen is started for a result, so its answer arrives here and not
        // in onRequestPermissionsResult.
        if (requestCode == MY_ACTION_MANAGE_OVERLAY_PERMISSION) {
            canDrawOverlays();
        }
    }

    /**
     * True when one of this app's accessibility services is switched on in the system settings
     * (the "package/service" entries of ENABLED_ACCESSIBILITY_SERVICES, separated by ':').
     */
    public boolean isAccessibilityServiceEnabled() {
        String services = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return services != null && (":" + services).contains(":" + getPackageName() + "/");
    }

    /*Google ADS*/
    public boolean isEarnedReward() {
        // Delegates to UtiAd.isEarnedReward, passing this activity.
        return UtiAd.isEarnedReward(this);
    }

    /**
     * Lazily acquires the shared helper. Because onCreate calls this, the helper is non-null from
     * onCreate until onDestroy, and a call after onDestroy acquires a new one that nothing here
     * releases.
     */
    public DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }
}

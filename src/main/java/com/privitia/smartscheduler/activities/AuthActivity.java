/*
 * Manages Google sign-in for the activities that extend this class and turns a signed-in Google
 * account into an app session issued by the server. On start a silent sign-in is tried. An account
 * from it or from the interactive sign-in result goes through handleSignInResult, which stores the
 * account details and runs VerifyIdTokenTask to trade the ID token and server auth code for a user
 * id and app token. Most outcomes end in SignChanged, which records isSignedIn and posts a
 * MsgAuthentication on the EventBus. Failures either offer a re-login dialog when a stored session
 * exists, or log out fully by clearing auth, stopping event sync, deleting cloud events and
 * disabling premium tasks.
 */
package com.privitia.smartscheduler.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.privitia.smartscheduler.MessageCenter;
import com.privitia.smartscheduler.NotificationRegistrationIntentService;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.Uti;
import com.privitia.smartscheduler.api.ApiService;
import com.privitia.smartscheduler.managers.AlarmServiceManager;
import com.privitia.smartscheduler.managers.ApiManager;
import com.privitia.smartscheduler.managers.CoreServiceManager;
import com.privitia.smartscheduler.managers.DialogManager;
import com.privitia.smartscheduler.managers.EventSyncManager;
import com.privitia.smartscheduler.models.AppSetting;
import com.privitia.smartscheduler.models.ETaskType;
import com.privitia.smartscheduler.models.ReplyTaskData;
import com.privitia.smartscheduler.models.db.EventModel;
import com.privitia.smartscheduler.models.dto.TokenResponse;
import com.privitia.smartscheduler.msgBus.MsgAuthentication;
import com.privitia.smartscheduler.msgBus.MsgBusEvent;
import com.privitia.smartscheduler.msgBus.MsgHiddenLogout;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AuthActivity extends BaseActivity {

    /**
     * Scope asked for when sending mail is wanted; handleSignInResult compares each requested
     * scope's URI against it to set the send-email permission.
     */
    static final String SCOPE_SEND_EMAIL = "https://www.googleapis.com/auth/gmail.send";
    /**
     * Passed as the second argument of every requestServerAuthCode call; false means a new refresh
     * token is not forced on each sign-in.
     */
    static final boolean forceCodeForRefreshToken = false;
    /**
     * Request code that onActivityResult matches to pick out results of the sign-in intent from
     * any other activity results.
     */
    static final int RC_SIGN_IN = 9001;
    /**
     * Replaced by signIn and requestSendEmail, so signOut and VerifyIdTokenTask act on whichever
     * client was built last.
     */
    GoogleSignInClient mSignInClient;
    boolean isSignedIn = false;
    /**
     * True until the first successful silent sign-in with a stored session or the first verified
     * token; only then does SignChanged get isNeedSync true.
     */
    boolean isFirstLoad = true;
    /**
     * Created once and reused, so repeated failures show the same re-login dialog instead of
     * stacking new ones.
     */
    AlertDialog dialogRelog = null;
    public boolean getIsSignedIn() { return isSignedIn; }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here because onStart calls silentSignIn on this client.
        mSignInClient = GoogleSignIn.getClient(this, genGoogleSignInOptions());
    }

    /**
     * Requests the send-mail scope whatever the stored setting says, then launches the interactive
     * sign-in; the result arrives in onActivityResult under RC_SIGN_IN.
     */
    public void requestSendEmail() {
        GoogleSignInOptions newopts = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(getString(R.string.config_server_client_id), forceCodeForRefreshToken)
                .requestScopes(new Scope(SCOPE_SEND_EMAIL))
                .requestIdToken(getString(R.string.config_server_client_id))
                .build();
        mSignInClient  = GoogleSignIn.getClient(this, newopts);
        startActivityForResult(mSignInClient.getSignInIntent(), RC_SIGN_IN);
    }
    
    /**
     * Both branches request email, an ID token and a server auth code for the same server client
     * id, which VerifyIdTokenTask needs; only the send-mail scope depends on the stored setting.
     */
    GoogleSignInOptions genGoogleSignInOptions() {
        boolean request_scope = AppSetting.getInstant(this).getIsCheckedSendEmail();

        if (request_scope) {
            return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestServerAuthCode(getString(R.string.config_server_client_id), forceCodeForRefreshToken)
                    .requestScopes(new Scope(SCOPE_SEND_EMAIL))
                    .requestIdToken(getString(R.string.config_server_client_id))
                    .build();
        } else {
            return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestServerAuthCode(getString(R.string.config_server_client_id), forceCodeForRefreshToken)
                    .requestIdToken(getString(R.string.config_server_client_id))
                    .build();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so MsgHiddenLogout reaches only started activities.
        EventBus.getDefault().register(this);
        mSignInClient.silentSignIn().continueWith(task -> {
            if (task.isSuccessful()) {
                AppSetting app_setting = AppSetting.getInstant(AuthActivity.this);
                // A stored session means both the user id and the app token are non-empty.
                boolean has_login_info = !TextUtils.isEmpty(app_setting.getUserId()) && !TextUtils.isEmpty(app_setting.getAppToken());

                // Google session but no app session: treated as a new login, so the server
                // exchange runs and cloud events are fully re-synced.
                if (!has_login_info) {
                    handleSignInResult(task, true, true);
                } else {
                    getMessageCenter().setHardMessage(getString(R.string.bar_connected));
                    // The first start after creation asks subscribers to sync; later starts, such
                    // as returning from the background, pass isNeedSync false.
                    if (isFirstLoad) {
                        isFirstLoad = false;
                        SignChanged(true, true, true);
                    } else {
                        isFirstLoad = false;
                        SignChanged(true, true, false);
                    }
                }
            } else {
                getMessageCenter().setHardMessage(getString(R.string.bar_connecting));
                // A failed task sends handleSignInResult straight to handleSignInResultNotOK.
                handleSignInResult(task, false, false);
            }
            return null;
        });
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            getMessageCenter().setHardMessage(getString(R.string.bar_connecting));
            // On failure the user sees a toast, then the same failure handling as a failed silent
            // sign-in.
            GoogleSignIn.getSignedInAccountFromIntent(data).continueWith(task -> {
                if (task.isSuccessful()) {
                    handleSignInResult(task, true, true);
                } else {
                    showToastLong(getString(R.string.text_google_connection_failed));
                    handleSignInResultNotOK();
                }
                return null;
            });
        }
    }
    /**
     * Runs the failure path for a null or failed task. Otherwise it saves id, email, name, photo
     * URL and the send-email permission, then verifies the ID token on a background thread.
     */
    void handleSignInResult(Task<GoogleSignInAccount> completedTask, boolean isNewLogin, boolean isSilentLogin) {
        if (completedTask == null || !completedTask.isSuccessful()) {
            handleSignInResultNotOK();
            return;
        }

        GoogleSignInAccount acct = completedTask.getResult();
        String familyName = acct.getGivenName();
        String id = acct.getId();
        String email = acct.getEmail();
        String idToken = acct.getIdToken();
        Uri avatar = acct.getPhotoUrl();
        String serverAuthCode = acct.getServerAuthCode();
        Set<Scope> scopes = acct.getRequestedScopes();
        Scope[] arrScopte = scopes.toArray(new Scope[scopes.size()]);

        // Permission is true only if SCOPE_SEND_EMAIL is among the account's requested scopes; an
        // empty set leaves it false.
        boolean is_permitted_send_email = false;
        for (Scope item : arrScopte) {
            if (item.getScopeUri().equals(SCOPE_SEND_EMAIL)) {
                is_permitted_send_email = true;
                break;
            }
        }

        // A missing photo URL is stored as an empty string.
        AppSetting.getInstant(this).setGooglAccountInfo(id, email, familyName, (avatar == null ? "" : avatar.toString()), is_permitted_send_email);

        VerifyIdTokenTask verify_task = new VerifyIdTokenTask();
        verify_task.setIdToken(idToken);
        verify_task.setServerAuthCode(serverAuthCode);
        verify_task.setIsNewLogin(isNewLogin);
        verify_task.execute();
    }
    /**
     * With a stored session and a network connection, the user is offered the re-login dialog;
     * offline, nothing changes, so the stored session stays in use. Without a stored session,
     * subscribers are told the user is signed out.
     */
    void handleSignInResultNotOK()
    {
        try {
            AppSetting app_setting =  AppSetting.getInstant(this);
            boolean has_login_info = !TextUtils.isEmpty(app_setting.getUserId()) && !TextUtils.isEmpty(app_setting.getAppToken());

            if (has_login_info) {

                if (Uti.isNetworkAvailable(this, true)) {
                    if (dialogRelog == null) {
                        // One button restarts interactive sign-in, the other runs FullLogout.
                        dialogRelog = DialogManager.showRelogin(this,  dialog -> signIn(),  dialog -> FullLogout());
                    }
                    if (!dialogRelog.isShowing()) {
                        dialogRelog.show();
                    }
                }
            } else {
                SignChanged(false,true, false);
            }
        }
        catch (Exception e)
        {
            // Any exception, such as one from dialog creation, is logged instead of thrown to the
            // caller's callback.
            AppUtils.logException(e);
        }
    }

    public void signIn() {
        // Rebuilt from the current setting so a changed send-email choice takes effect in the new
        // sign-in.
        mSignInClient = GoogleSignIn.getClient(this, genGoogleSignInOptions());
        startActivityForResult(mSignInClient.getSignInIntent(), RC_SIGN_IN);
    }
    public void signOut() {
        // Google sign-out runs only after the user confirms; continueWith runs FullLogout whether
        // or not sign-out succeeded.
        DialogManager.showSignOutWarning(this,  dialog -> mSignInClient.signOut().continueWith(task -> {
            FullLogout();
            return null;
        }));
    }
    /**
     * Local auth is cleared first, then sync stops before cloud events are deleted, premium tasks
     * are disabled, and subscribers finally learn the user is signed out.
     */
    void FullLogout() {
        ClearnUpAuthClientAndServer();
        EventSyncManager.stopEventSync(this);
        DeleteCloudEvents();
        DisablePremiumTasks();
        SignChanged(false,false, false);
    }
    void DeleteCloudEvents()
    {
        // Delete all cloud events
        try {
            CoreServiceManager.deleteAllCloudEvents(this, getHelper());

            // After the deletion a MsgBusEvent with IsNotify false is posted so subscribers can
            // react to the changed event data.
            MsgBusEvent msg_load_upcoming = new MsgBusEvent();
            msg_load_upcoming.IsNotify = false;
            EventBus.getDefault().post(msg_load_upcoming);

        } catch (SQLException e) {
            AppUtils.logException(e);
        }
    }
    /**
     * Deactivates live message tasks that need a session: smsreply tasks whose reply data has
     * IsCall set, and other tasks with more than five shared contacts. Six contacts disables a
     * task, five keeps it.
     */
    void DisablePremiumTasks()
    {
        try {
            List<EventModel> tasks = CoreServiceManager.getLocalMessageTaskLive(getHelper());
            for (EventModel item : tasks)
            {
                // Mended: each task has its own try. One try around the whole loop let one bad row
                // (e.g. null SharedSmsContacts, a failed save) leave every later premium task active.
                try {
                    boolean is_need_disable = false;

                    // smsreply
                    if (item.TaskType == ETaskType.smsreply) {

                        ReplyTaskData task_data = ReplyTaskData.fromJson(item.TaskTypeCommonValue);
                        is_need_disable = (task_data != null && task_data.IsCall);

                    } else // normal
                    {
                        is_need_disable = (item.SharedSmsContacts.size() > 5);
                    }

                    if (is_need_disable) {

                        item.IsActived = false;

                        if (item.IsCloud) {
                            // Cloud tasks are flagged so the deactivation is pushed on the next
                            // sync.
                            item.IsNeedToSync = true;
                        }
                        CoreServiceManager.rawSaveEvent(getHelper(),item);
                        // The alarm is cancelled so the deactivated task no longer fires.
                        AlarmServiceManager.cancelAlarm(this, item);
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
    /**
     * Reads the token before clearnUpAuth because the server logout needs it after local state is
     * gone. Local auth is cleared at once; the server call runs later on an io thread and its
     * result is ignored.
     */
    void ClearnUpAuthClientAndServer() {

        AppSetting setting = AppSetting.getInstant(this);
        String user_token = setting.getAppToken();
        setting.clearnUpAuth();

        Observable<Boolean> RxOnlineAction = Observable.fromCallable(() ->
        {
            ApiManager api_manager = ApiManager.getInstant(this);
            return api_manager.Logout(user_token);
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread());

        // The error handler keeps a failed call (ConnectException when the server is
        // unreachable) from reaching RxJava's uncaught handler, which would end the app.
        RxOnlineAction.subscribe(done -> { }, AppUtils::logException);
    }
    /**
     * Defaults both purchase-related flags to false.
     */
    void SignChanged(boolean isSignedIn, boolean isSilentLogin, boolean isNeedSync) {
        SignChanged(isSignedIn, isSilentLogin, isNeedSync, false, false);
    }
    void SignChanged(boolean isSignedIn, boolean isSilentLogin, boolean isNeedSync,
                     boolean isNotifyPurchaseTokenTimeout,boolean oldPurchaseStatus) {
        // The field is set before posting so subscribers that call getIsSignedIn see the new
        // value.
        this.isSignedIn = isSignedIn;

        MsgAuthentication msg = new MsgAuthentication();
        msg.signedIn = this.isSignedIn;
        msg.isSilentLogin = isSilentLogin;
        msg.isNeedSync = isNeedSync;
        msg.isNotifyPurchaseTokenTimeout = isNotifyPurchaseTokenTimeout;
        msg.oldPurchaseStatus = oldPurchaseStatus;

        EventBus.getDefault().post(msg);
    }
    public void showLoginRequired() {
        showLoginRequired(R.string.msg_need_login_required);
    }
    /**
     * OK starts interactive sign-in; the negative button has no action and only closes the dialog.
     */
    public void showLoginRequired(int resId) {
        DialogManager.showMessageDialog(this, null, getString(resId),
                getString(android.R.string.ok), dialog -> {signIn(); }, getString(android.R.string.no), null,
                true, true);

    }
    /**
     * Static, so code without an activity can end the Google session. It builds the same options
     * genGoogleSignInOptions would and starts sign-out without waiting. It then posts
     * MsgHiddenLogout, so each started AuthActivity runs handleSignInResultNotOK on the main
     * thread.
     */
    public static void HiddenLogout(Context context) {
        try {
            GoogleSignInOptions gso;
            boolean request_scope = AppSetting.getInstant(context).getIsCheckedSendEmail();
            if (request_scope) {
                gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestServerAuthCode(context.getString(R.string.config_server_client_id), forceCodeForRefreshToken)
                        .requestScopes(new Scope(SCOPE_SEND_EMAIL))
                        .requestIdToken(context.getString(R.string.config_server_client_id))
                        .build();
            } else {
                gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestServerAuthCode(context.getString(R.string.config_server_client_id), forceCodeForRefreshToken)
                        .requestIdToken(context.getString(R.string.config_server_client_id))
                        .build();
            }
            GoogleSignInClient client = GoogleSignIn.getClient(context, gso);
            client.signOut();

            EventBus.getDefault().post(new MsgHiddenLogout());
        }
        catch (Exception e)
        {
            AppUtils.logException(e);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgHiddenLogout msg) {
        handleSignInResultNotOK();
    }
    /**
     * Subclasses supply the status bar used for the connecting, connected and syncing messages.
     */
    public abstract MessageCenter getMessageCenter();

    /**
     * Callers must set the ID token, server auth code and new-login flag before execute.
     * doInBackground posts them to the server; onPostExecute runs on the main thread and handles
     * three cases: a valid token, a null response, or an invalid token.
     */
    class VerifyIdTokenTask extends AsyncTask<Void, Void, String> {

        private String idToken;
        private String serverAuthCode;
        private boolean isNewLogin;

        public void setIdToken(String idToken) {
            this.idToken = idToken;
        }

        public void setServerAuthCode(String serverAuthCode) {
            this.serverAuthCode = serverAuthCode;
        }
        public void setIsNewLogin(boolean isNewLogin) {
            this.isNewLogin = isNewLogin;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return ApiService.getInstant(AuthActivity.this).PostVerifyIdToken(idToken, serverAuthCode, isNewLogin, getApplicationContext());
        }

        @Override
        protected void onPostExecute(String json_result) {
            TokenResponse token = AppUtils.fromJson(json_result, TokenResponse.class);

            // A reply that does not parse into a TokenResponse gives null and takes the second
            // branch.
            if (token != null && token.IsValid == true) {
                try {
                    // Session and purchase data are overwritten only when the server asks;
                    // otherwise the stored values stay.
                    if (token.IsNeedUpdateLoginInfo) {
                        AppSetting app_setting = AppSetting.getInstant(AuthActivity.this);
                        app_setting.setAppInfo(token.UserId, token.AppToken);
                        Date purchase_date = null;
                        // A null ExpiredOn leaves the purchase date null.
                        if (token.ExpiredOn != null) purchase_date = new Date(token.ExpiredOn);
                        app_setting.setPurchase(token.Type, token.ProductId, token.TaskNumber, token.SharedNumber, purchase_date, token.IsPurchased);
                    }

                    getMessageCenter().setHardMessage(getString(R.string.bar_connected));
                    // The session is issued: the device's push token is registered with it.
                    startService(new Intent(AuthActivity.this, NotificationRegistrationIntentService.class));
                    // A new login wipes local copies of cloud events before a full sync; otherwise
                    // an incremental sync starts only when a shared task exists.
                    if (isNewLogin) {
                        DeleteCloudEvents();
                        getMessageCenter().setMessageLongTime(getString(R.string.bar_syncing));
                        EventSyncManager.startEventSyncFullOnTimeNow(AuthActivity.this);

                    } else if (CoreServiceManager.HasSharedTask(AuthActivity.this, getHelper())) {
                        Log.d("EVENT_SYNC", "Login");
                        getMessageCenter().setMessageLongTime(getString(R.string.bar_syncing));
                        EventSyncManager.startEventSyncOnTimeNow(AuthActivity.this, null);
                    }

                    isFirstLoad = false;
                    // A new login reports isSilentLogin false, a re-verified one true.
                    SignChanged(true, !isNewLogin, false);
                } catch (Exception e) {
                    AppUtils.logException(e);
                }

            } else if (token == null)
            {
                // With no usable reply, local auth and the server session are cleared but the
                // Google session and local events stay.
                ClearnUpAuthClientAndServer();
                SignChanged(false,true, false);
                showToastLong(getString(R.string.msg_not_sign_in_complete_server));

            } else {

                // Old Purchase Status
                boolean oldPurchaseStatus = AppSetting.getInstant(getApplicationContext()).getPurchase().IsPurchased;

                // Logout local
                ClearnUpAuthClientAndServer();
                // Same steps as FullLogout, but SignChanged waits for Google sign-out and carries
                // the purchase timeout flag and the purchase status read before logout.
                EventSyncManager.stopEventSync(AuthActivity.this);
                DeleteCloudEvents();
                DisablePremiumTasks();

                // Logout google
                mSignInClient.signOut().continueWith(task -> {

                    // Posted only after Google sign-out completes, whatever its result, so
                    // subscribers see the signed-out state together with
                    // isNotifyPurchaseTokenTimeout true.
                    SignChanged(false,true,false,true,oldPurchaseStatus);
                    showToastLong(getString(R.string.msg_not_sign_in_complete_server));
                    return null;
                });

            }
        }
    }
}

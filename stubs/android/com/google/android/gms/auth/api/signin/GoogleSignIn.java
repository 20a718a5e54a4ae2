/*
 * Stand-in for Play Services Auth's GoogleSignIn (Google's sign-in service cannot run here).
 * It signs in the account named in a local setting: SharedPreferences file "signin_standin",
 * key "account" = the e-mail address (set by the README or a test). Key "signed_in" (boolean)
 * is the stand-in's own signed-in state: set by a successful interactive sign-in, cleared by
 * signOut, and needed by silentSignIn. Without an account, sign-in fails as Google's client
 * would. Only the members the app calls.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    static final String PREFS = "signin_standin";
    static final String KEY_ACCOUNT = "account";
    static final String KEY_SIGNED_IN = "signed_in";
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.standin.SIGN_IN";
    /** Google's status code for a sign-in the user did not complete. */
    static final int SIGN_IN_CANCELLED = 12501;

    static Context appContext;
    /** Options of the client whose sign-in intent was handed out last. */
    static GoogleSignInOptions pendingOptions;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext, options);
    }

    /**
     * Result of the interactive sign-in: the account named in the setting, or a failed task
     * (no data: internal error; no account set: cancelled).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || appContext == null || pendingOptions == null)
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));

        String email = configuredAccount(appContext);
        if (email == null)
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));

        prefs(appContext).edit().putBoolean(KEY_SIGNED_IN, true).apply();
        return Tasks.forResult(new GoogleSignInAccount(email, pendingOptions));
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static String configuredAccount(Context context) {
        String email = prefs(context).getString(KEY_ACCOUNT, null);
        return TextUtils.isEmpty(email) ? null : email.trim();
    }
}

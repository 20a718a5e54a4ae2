/*
 * Stand-in for Play Services Auth's GoogleSignInClient (Google sign-in cannot run here): silent
 * sign-in, the interactive sign-in intent and sign-out, answered from the local setting described
 * in GoogleSignIn. Only the members the app calls.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Succeeds only after an interactive sign-in (not signed out since) while the setting names
     * an account; otherwise fails with SIGN_IN_REQUIRED, as Google's client does.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        String email = GoogleSignIn.configuredAccount(context);
        if (email != null && GoogleSignIn.prefs(context).getBoolean(GoogleSignIn.KEY_SIGNED_IN, false))
            return Tasks.forResult(new GoogleSignInAccount(email, options));
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    /**
     * The intent to start for a result; any non-null result data is read by
     * GoogleSignIn.getSignedInAccountFromIntent with this client's options.
     */
    public Intent getSignInIntent() {
        GoogleSignIn.pendingOptions = options;
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    /**
     * Clears the signed-in state; the account setting stays.
     */
    public Task<Void> signOut() {
        GoogleSignIn.prefs(context).edit().putBoolean(GoogleSignIn.KEY_SIGNED_IN, false).apply();
        return Tasks.forResult(null);
    }
}

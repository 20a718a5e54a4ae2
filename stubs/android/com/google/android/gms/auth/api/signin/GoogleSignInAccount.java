/*
 * Stand-in for Play Services Auth's GoogleSignInAccount (Google sign-in cannot run here): the
 * account the sign-in stand-in signs in (see GoogleSignIn). The id token is
 * "standin." + base64url(JSON {"iss":"signin-standin","aud":<server client id>,"sub":<id>,
 * "email":<e-mail>}), which the replacement server (stubs/server) verifies. The server auth code
 * is "standin-code." + base64url(JSON {"sub":<id>,"scopes":[<scope URIs granted>]}), which the
 * replacement server reads as the grant of those scopes. Only the getters the app calls.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.common.api.Scope;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

public class GoogleSignInAccount {

    static final String ISSUER = "signin-standin";

    private final String id;
    private final String email;
    private final String givenName;
    private final String idToken;
    private final String serverAuthCode;
    private final Set<Scope> requestedScopes;

    GoogleSignInAccount(String email, GoogleSignInOptions options) {
        this.email = email;
        this.id = UUID.nameUUIDFromBytes(email.toLowerCase(java.util.Locale.ROOT).getBytes(StandardCharsets.UTF_8)).toString();
        int at = email.indexOf('@');
        this.givenName = at > 0 ? email.substring(0, at) : email;
        this.requestedScopes = options.scopes;
        if (options.serverAuthCodeRequested) {
            JsonObject code = new JsonObject();
            code.addProperty("sub", id);
            JsonArray granted = new JsonArray();
            for (Scope scope : options.scopes)
                granted.add(scope.getScopeUri());
            code.add("scopes", granted);
            this.serverAuthCode = "standin-code." + encode(code);
        } else {
            this.serverAuthCode = null;
        }

        if (options.idTokenClientId != null) {
            JsonObject claims = new JsonObject();
            claims.addProperty("iss", ISSUER);
            claims.addProperty("aud", options.idTokenClientId);
            claims.addProperty("sub", id);
            claims.addProperty("email", email);
            this.idToken = "standin." + encode(claims);
        } else {
            this.idToken = null;
        }
    }

    static String encode(JsonObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getIdToken() {
        return idToken;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public Set<Scope> getRequestedScopes() {
        return requestedScopes;
    }
}

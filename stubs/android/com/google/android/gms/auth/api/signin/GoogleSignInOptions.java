/*
 * Stand-in for Play Services Auth's GoogleSignInOptions (Google sign-in cannot run here): the
 * options a sign-in client is built with — e-mail, id token and server auth code for a server
 * client id, and extra scopes. Only the members the app calls. See GoogleSignIn for the stand-in.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(Collections.singleton(new Scope("profile")), null, false, null);

    final Set<Scope> scopes;
    final String idTokenClientId;
    final boolean serverAuthCodeRequested;
    final String serverClientId;

    GoogleSignInOptions(Set<Scope> scopes, String idTokenClientId, boolean serverAuthCodeRequested, String serverClientId) {
        this.scopes = Collections.unmodifiableSet(new LinkedHashSet<>(scopes));
        this.idTokenClientId = idTokenClientId;
        this.serverAuthCodeRequested = serverAuthCodeRequested;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private final Set<Scope> scopes;
        private String idTokenClientId;
        private boolean serverAuthCodeRequested;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            scopes = new LinkedHashSet<>(options.scopes);
            idTokenClientId = options.idTokenClientId;
            serverAuthCodeRequested = options.serverAuthCodeRequested;
            serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            scopes.add(new Scope("email"));
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            scopes.add(new Scope("openid"));
            idTokenClientId = serverClientId;
            return this;
        }

        /**
         * forceCodeForRefreshToken is ignored in this stub, whereas Play Services Auth uses it to
         * ask for a server auth code that also yields a refresh token.
         */
        public Builder requestServerAuthCode(String serverClientId, boolean forceCodeForRefreshToken) {
            serverAuthCodeRequested = true;
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            Collections.addAll(this.scopes, scopes);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, idTokenClientId, serverAuthCodeRequested, serverClientId);
        }
    }
}

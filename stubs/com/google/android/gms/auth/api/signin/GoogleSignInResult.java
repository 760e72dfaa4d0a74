// Stand-in for the Google sign-in SDK (sign-in services are not rebuilt here).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInResult {
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    /** The signed-in account, or null when signed out. */
    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}

// Stand-in for Firebase Auth's FacebookAuthProvider: turns a Facebook access token into a
// credential for FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public final class FacebookAuthProvider {

    public static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(PROVIDER_ID, accessToken);
    }
}

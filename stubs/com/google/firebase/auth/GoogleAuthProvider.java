// Stand-in for Firebase Auth's GoogleAuthProvider: makes Google credentials.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    /** The ID token identifies the account; the access token is used only when there is none. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, idToken != null ? idToken : accessToken);
    }
}

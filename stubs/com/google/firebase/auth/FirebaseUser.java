// Stand-in for Firebase Auth's FirebaseUser: one account of the in-memory store.
package com.google.firebase.auth;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Fields stay plain (Strings and booleans) because the caller logs the user with Gson.
 */
public class FirebaseUser {

    private final String uid;
    boolean anonymous;
    private String displayName;
    private String email;
    // transient: kept out of the Gson debug log
    private transient String idToken;

    FirebaseUser(String uid, boolean anonymous) {
        this.uid = uid;
        this.anonymous = anonymous;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** Credentials here carry only a token, no profile, so no photo is known. */
    public Uri getPhotoUrl() {
        return null;
    }

    /** Returns the user's ID token, made on first use and made anew when forced. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (idToken == null || forceRefresh) {
            idToken = uid + "." + UUID.randomUUID().toString().replace("-", "");
        }
        return Task.forResult(new GetTokenResult(idToken));
    }

    public Task<Void> updateEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return Task.forException(new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is empty."));
        }
        this.email = email;
        return Task.forResult(null);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }
}

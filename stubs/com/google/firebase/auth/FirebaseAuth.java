// Stand-in for Firebase Auth's FirebaseAuth: an in-memory account store for this process.
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    /** Accounts by provider and token, so one credential always finds the same user. */
    private final Map<String, FirebaseUser> accounts = new HashMap<String, FirebaseUser>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, kept until signOut; null when signed out. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        currentUser = new FirebaseUser(newUid(), true);
        return Task.forResult(new AuthResult(currentUser));
    }

    /**
     * Completes at once from the in-process map, while the real SDK checks the credential with
     * Firebase servers and completes later.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (TextUtils.isEmpty(credential.token)) {
            return Task.forException(invalidCredential(credential));
        }
        FirebaseUser user = accounts.get(credential.accountKey());
        if (user == null) {
            user = new FirebaseUser(newUid(), false);
            accounts.put(credential.accountKey(), user);
        }
        currentUser = user;
        return Task.forResult(new AuthResult(user));
    }

    public void signOut() {
        currentUser = null;
    }

    /** Attaches the credential to the user, or fails when another user already has it. */
    Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        if (TextUtils.isEmpty(credential.token)) {
            return Task.forException(invalidCredential(credential));
        }
        FirebaseUser owner = accounts.get(credential.accountKey());
        if (owner != null && owner != user) {
            return Task.<AuthResult>forException(new FirebaseAuthException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                    "This " + credential.provider + " credential is already associated with a different user account."));
        }
        // A user can gain a second credential of the same provider here, while the real SDK
        // rejects a provider already linked to the user.
        accounts.put(credential.accountKey(), user);
        user.anonymous = false;
        return Task.forResult(new AuthResult(user));
    }

    private static FirebaseAuthException invalidCredential(AuthCredential credential) {
        return new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                "The " + credential.provider + " credential has no token.");
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }
}

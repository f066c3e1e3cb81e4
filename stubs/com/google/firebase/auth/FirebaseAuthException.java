// Stand-in for Firebase Auth's FirebaseAuthException: why a sign-in, link or update failed.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {

    public FirebaseAuthException(String errorCode, String message) {
        super(errorCode + ": " + message);
    }
}

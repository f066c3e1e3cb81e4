// Stand-in for Firebase Auth's AuthCredential: a provider id and the token it issued.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    /** Key of the account this credential belongs to in the in-memory store. */
    String accountKey() {
        return provider + ":" + token;
    }
}

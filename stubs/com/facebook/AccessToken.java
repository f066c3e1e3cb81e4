// Stand-in for Facebook SDK's AccessToken: the token of a Facebook login.
package com.facebook;

public class AccessToken {

    /** Token of the last successful login, until logOut. */
    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}

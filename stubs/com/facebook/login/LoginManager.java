// Stand-in for Facebook SDK's LoginManager: the login screen contract and log-out.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {

    /** Action of the Intent that opens Facebook's login screen. */
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    /** Request code the login screen is started with. */
    public static final int REQUEST_CODE_LOGIN = 64206;
    /** Extra of the request: the read permissions asked for (String[]). */
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** Extras of the result: the access token, or an error message. */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";

    private static LoginManager instance;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Forgets the current access token. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}

/*
 * Starts a Facebook login as soon as the activity is created. It registers a callback on the
 * shared CallbackManager held by FireBaseUtil, clicks the LoginButton in code, and reports each
 * stage through XCKConfigure.sendMessage under "clientLoginFB". The result comes back through
 * onActivityResult, which hands it to that same CallbackManager, and the manager then fires the
 * registered callback. On success the access token string goes to FireBaseUtil along with this
 * activity; cancel and error both finish the activity.
 */
package com.lantetia.tirisfirebasesdk.module.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.utils.FireBaseUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.SelectLoginUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;

public class FacebookLoginActivity extends BaseActivity {

    public static final int RC_BIND = 9003;
    public static final int RC_SIGN_IN = 9001;
    public static final int RC_SIGN_OUT = 9002;
    private int mType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook);

        mType = getIntent().getIntExtra("type", 0);


        LoginButton loginButton = findViewById(R.id.buttonFacebookLogin);

        loginButton.setReadPermissions("email", "public_profile");

        // Callback registration
        loginButton.registerCallback(FireBaseUtil.getInstance().getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                XCKConfigure.getIntance().sendMessage("clientLoginFB",2,"");
                // The activity does not finish here; it is passed to FireBaseUtil together with
                // the token.
                FireBaseUtil.getInstance().handleFacebookAccessToken(FacebookLoginActivity.this,loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                XCKConfigure.getIntance().sendMessage("clientLoginFB",3,"cancel login");
                finish();
                // Hides both the login selector's dialog and this activity's own; onStop would
                // also hide this activity's dialog.
                SelectLoginUtil.getInstance().hideProgressDialog();
                hideProgressDialog();
            }

            @Override
            public void onError(FacebookException exception) {
                XCKConfigure.getIntance().sendMessage("clientLoginFB",3,""+exception.getMessage());
                GCLogger.debug("error" + exception.getMessage());

                Toast.makeText(FacebookLoginActivity.this,""+exception.getMessage(),Toast.LENGTH_LONG).show();

                finish();
            }
        });

        // The callback must be registered before this click, because the click starts the login
        // flow whose result is routed to that callback.
        loginButton.performClick();
        XCKConfigure.getIntance().sendMessage("clientLoginFB",1,"");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass the activity result back to the Facebook SDK
        FireBaseUtil.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }



}

/*
 * Starts or ends a Google sign-in, depending on the "type" extra. RC_SIGN_OUT signs out through
 * FireBaseUtil. RC_SIGN_IN or RC_BIND shows the progress dialog and launches the Google sign-in
 * intent, using type itself as the request code. onActivityResult matches the returned intent by
 * that code and passes it to FireBaseUtil.googleSignInAccount.
 */
package com.lantetia.tirisfirebasesdk.module.login.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseUser;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.utils.FireBaseUtil;

public class GoogleSignInActivity extends BaseActivity {

    private static final String TAG = "GoogleActivity";

    public static final int RC_BIND = 9003;
    public static final int RC_SIGN_IN = 9001;
    public static final int RC_SIGN_OUT = 9002;


    private int type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any other value, including the default 0, makes onCreate do nothing beyond the base
        // setup.
        type = getIntent().getIntExtra("type",0);

        if (type == RC_SIGN_OUT){
            FireBaseUtil.getInstance().signGoogleOut(this);
        }else if (type == RC_SIGN_IN || type == RC_BIND){

            XCKConfigure.getIntance().sendMessage("clientLoginGP",1,"");

            //判断用户是否已经登录
            FirebaseUser currentUser = FireBaseUtil.getInstance().getCurrentUser();

            // An already signed-in, non-anonymous user goes through the same sign-in, so the caller
            // gets its login result and this activity finishes.
            if (currentUser != null && !currentUser.isAnonymous() ){
                //如果已经登录
                signIn();
            } else {
                //如果未登录，弹出登录框
                signIn();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This matches because signIn uses type as the request code, for example 9001 for sign-in;
        // after a sign-out no request was started.
        if (requestCode == type) {

            XCKConfigure.getIntance().sendMessage("clientLoginGP",2,"");

            FireBaseUtil.getInstance().googleSignInAccount(this,data);

        }
    }

    private void signIn() {
        showProgressDialog();
        startActivityForResult(FireBaseUtil.getInstance().getGoogleSignInClient(this).getSignInIntent(), type);
    }

}

/*
 * Signs users into Firebase with a Google account, a Facebook access token or anonymously, then
 * sends the Firebase ID token to the game backend through LoginPresenter. Google results enter at
 * googleSignInAccount and Facebook tokens at handleFacebookAccessToken; a guest account already
 * signed in gets the new credential linked instead of a new sign-in. Each successful sign-in ends
 * in sdkLogin, whose response stores the session and ids in CommonParameter and
 * SharedPreferencesUtil before callLogin notifies the listener held by SelectLoginUtil. Failures
 * go to callErorr and sign-outs to callOut, which report to that same listener. The single shared
 * instance lazily holds the GoogleSignInClient and the Facebook CallbackManager.
 */
package com.lantetia.tirisfirebasesdk.module.login.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.bean.UserBean;
import com.lantetia.tirisfirebasesdk.module.login.presenter.LoginPresenter;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;
import com.lantetia.tirisfirebasesdk.module.pay.utils.PayUtil;
import com.lantetia.tirisfirebasesdk.module.ugame.UGameUtil;

/**
 * FireBase login helper.
 */
public class FireBaseUtil {

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Public and static; getInstance fills it once and returns it on every later call.
     */
    public static FireBaseUtil fireBaseUtil;
    private CallbackManager mCallbackManager;

    public static FireBaseUtil getInstance() {
        if (fireBaseUtil == null) {
            // The class object serves as the lock, and the second null check inside it stops two
            // threads that both passed the first check from each creating an instance.
            synchronized (FirebaseUser.class) {
                if (fireBaseUtil == null) {
                    fireBaseUtil = new FireBaseUtil();
                }
            }
        }
        return fireBaseUtil;
    }
    private FireBaseUtil() { }

    /**
     * Init Google
     * @param context
     */
    public void initGoogle(Context context) {
        // The ID token requested here is what firebaseAuthWithGoogle turns into a Firebase
        // credential, and the email scope lets the account report an address for the log and for
        // updateEmail.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(XCKConfigure.getIntance().getFireBaseRequestIdToken())
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }
    /**
     * get Google Sign In Client
     * @param context
     * @return
     */
    public GoogleSignInClient getGoogleSignInClient(Context context) {
        // Builds the client lazily, so the sign-out methods work even when initGoogle was never
        // called.
        if (mGoogleSignInClient == null) {
            getInstance().initGoogle(context);
        }
        return mGoogleSignInClient;
    }

    /**
     * getFirebaseAuth
     * @return FirebaseAuth
     */
    public FirebaseAuth getFirebaseAuth() {
        return FirebaseAuth.getInstance();
    }

    /**
     * get Current User
     * @return
     */
    public FirebaseUser getCurrentUser() {
        return getFirebaseAuth().getCurrentUser();
    }

    /**
     * Google Sign In Account
     * @param activity
     * @param data
     */
    public void googleSignInAccount(final Activity activity, Intent data) {
        // The Task returned from this call is always completed, no need to attach
        // a listener.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // Google Sign In was successful, authenticate with Firebase
            GoogleSignInAccount account = task.getResult(ApiException.class);
            GCLogger.debug("account = " + account.getEmail());
            firebaseAuthWithGoogle(activity, account);
        } catch (ApiException e) {
            // Google Sign In failed, update UI appropriately
            XCKConfigure.getIntance().sendMessage("clientLoginGP", 3,task.getException().getMessage());
            GCLogger.debug(task.getException());
            // Notifies the listener and hides the progress dialog before the sign-in activity is
            // closed.
            callErorr(activity,e);
            activity.finish();
        }
    }
    /**
     * GoogleFirebaseAuth
     * @param activity
     * @param account
     */
    private void firebaseAuthWithGoogle(final Activity activity, final GoogleSignInAccount account) {
        // Only the ID token is passed; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        // An anonymous user is upgraded by linking the Google credential to the same uid, so guest
        // data is kept rather than replaced by a new account.
        if (getCurrentUser() != null && getCurrentUser().isAnonymous()) {
            GCLogger.debug("isBind = ");
            GCLogger.debug("isBind = " + (account.getIdToken() != null));
            linkWithCredential(activity, SelectLoginUtil.BindType.GOOGLE, credential);
        } else {
            getFirebaseAuth().signInWithCredential(credential)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {

                    if (task.isSuccessful()) {
                        // Sign in success, update UI with the signed-in user's information
                        XCKConfigure.getIntance().sendMessage("clientLoginFribase", 1,"");
                        FirebaseUser user = task.getResult().getUser();
                        GCLogger.debug("user == " + new Gson().toJson(user));
                        // Reads the cached token without forcing a refresh, by calling getResult
                        // directly on the token task.
                        String token = task.getResult().getUser().getIdToken(false).getResult().getToken();
                        String photoUrl = "";
                        // A null photo URL throws here, and the catch leaves photoUrl empty;
                        // otherwise only host and path are kept, so any query string or port is
                        // dropped and the scheme is always http.
                        try {
                            photoUrl = "http://" + user.getPhotoUrl().getHost() + user.getPhotoUrl().getPath();
                        } catch (Exception e) {
                        }
                        // The email update is not awaited, so sdkLogin below takes the address
                        // from the Google account rather than from the Firebase user.
                        getCurrentUser().updateEmail(account.getEmail());
                        sdkLogin(activity, token, user.getUid(), user.getDisplayName(), account.getEmail(), photoUrl, LoginType.GOOGLE.name());
                        // Reports the profile sign-in with the provider label and Firebase uid to
                        // the analytics helper.
                        UGameUtil.getInstance().onProfileSignIn("google", user.getUid());
                    } else {
                        // If sign in fails, display a message to the user.
                        XCKConfigure.getIntance().sendMessage("clientLoginFribase", 3,""+task.getException().getMessage());
                        GCLogger.debug("debug" + task.getException().getMessage());
                        callErorr(activity, task.getException());
                        // Closes the activity that started the flow after the failure has been
                        // reported.
                        activity.finish();
                    }
                }
            });
        }
    }

    /**
     * initFaceBook
     */
    public void initFaceBook( ) {
        // The manager must be the same one that receives the Facebook login activity results, so
        // later calls reuse it through getCallbackManager.
        mCallbackManager = CallbackManager.Factory.create();
    }

    /**
     * get FaceBook CallbackManager
     * @return
     */
    public CallbackManager getCallbackManager() {
        if (mCallbackManager == null) {
            initFaceBook();
        }
        return mCallbackManager;
    }

    /**
     * Handle Facebook Access Token
     * @param context
     * @param token
     */
    public void handleFacebookAccessToken(final Activity context, String token) {
        AuthCredential credential = FacebookAuthProvider.getCredential(token);
        // Same branching as the Google path: an anonymous current user gets the Facebook
        // credential linked instead of a fresh sign-in.
        if (getCurrentUser() != null && getCurrentUser().isAnonymous()) {
            linkWithCredential(context, SelectLoginUtil.BindType.FACEBOOK, credential);
        } else {
            XCKConfigure.getIntance().sendMessage("clientLoginFribase", 1,"");
            getFirebaseAuth().signInWithCredential(credential)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {

                    if (task.isSuccessful()) {
                        XCKConfigure.getIntance().sendMessage("clientLoginFribase", 2,"");
                        FirebaseUser user = task.getResult().getUser();
                        String token = task.getResult().getUser()
                                .getIdToken(false).getResult().getToken();
                        String photoUrl = "";
                        try {
                            photoUrl = "http://" + user.getPhotoUrl().getHost() + user.getPhotoUrl().getPath();
                        } catch (Exception e) {
                        }
                        GCLogger.debug("user getPhotoUrl = " + photoUrl);
                        // Unlike the Google path, the email comes from the Firebase user, which
                        // may be null when the Facebook account shares none.
                        sdkLogin(context, token, user.getUid(), user.getDisplayName(), user.getEmail(), photoUrl, LoginType.FACEBOOK.name());
                        UGameUtil.getInstance().onProfileSignIn("faceBook", user.getUid());
                    } else {
                        // If sign in fails, display a message to the user.
                        XCKConfigure.getIntance().sendMessage("clientLoginFribase", 3,""+task.getException().getMessage());
                        GCLogger.debug("debug" + task.getException().getMessage());
                        callErorr(context, task.getException());
                        context.finish();
                    }
                }
            });
        }
    }

    /**
     * Default Login
     * @param context
     * @param type
     */
    public boolean defaultLogin(final Context context,final String type) {
        // Returns false when Firebase has no cached user so the caller can show the login choices
        // instead.
        if (getCurrentUser() == null) {
            return false;
        } else {
            SelectLoginUtil.getInstance().showProgressDialog(context);
            final FirebaseUser user = getCurrentUser();
            // Passing true forces a fresh ID token from the server, so the backend receives an
            // unexpired token even after a long gap since the last launch.
            user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(Task<GetTokenResult> task) {
                    if (task.isSuccessful()) {
                        String photoUrl = "";
                        try {
                            photoUrl = "http://" + user.getPhotoUrl().getHost() + user.getPhotoUrl().getPath();
                        } catch (Exception e) {
                        }
                        GCLogger.debug("user getPhotoUrl = " + photoUrl);
                        String token = task.getResult().getToken();
                        // A null activity means no toast and no finish in sdkLogin; the type
                        // string is saved as the login type, for example "GOOGLE" when it came
                        // from LoginType.GOOGLE.name().
                        sdkLogin(null, token, user.getUid(), user.getDisplayName(), user.getEmail(), photoUrl, type);
                    } else {
                        GCLogger.debug(task.getException());
                        callErorr(null, task.getException());
                    }
                }
            });
        }

        // Returns true as soon as the token request starts, before the backend login has finished;
        // the result arrives later through the listener.
        return true;

    }


    /**
     * Sign In Anonymously
     * @param context
     */
    public void signInAnonymously(final Context context) {
        getFirebaseAuth().signInAnonymously()
            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Sign in success, update UI with the signed-in user's information
                    FirebaseUser user = task.getResult().getUser();
                    String token = task.getResult().getUser().getIdToken(false).getResult().getToken();
                    String photoUrl = "";
                    try {
                        photoUrl = "http://" + user.getPhotoUrl().getHost() + user.getPhotoUrl().getPath();
                    } catch (Exception e) {
                    }
                    GCLogger.debug("user getPhotoUrl = " + photoUrl);
                    // Guest logins carry the GUEST type, and their display name and email are
                    // usually null.
                    sdkLogin(null, token, user.getUid(), user.getDisplayName(), user.getEmail(), photoUrl, LoginType.GUEST.name());
                    // The single-argument form reports the sign-in without a provider label.
                    UGameUtil.getInstance().onProfileSignIn( user.getUid());
                } else {
                    // If sign in fails, display a message to the user.
                    GCLogger.debug(task.getException());
                    callErorr(context, task.getException());
                }
            }
        });
    }

    /**
     * Link With Credential
     * @param context
     * @param credential
     */
    public void linkWithCredential(final Activity context, final SelectLoginUtil.BindType bindType, AuthCredential credential) {
        // Callers check that a current user exists before calling this; the credential is attached
        // to that user, keeping the same uid.
        getCurrentUser().linkWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                // Logs the link exception, which is null when linking succeeded.
                GCLogger.debug("绑定：" + task.getException());
                if (task.isSuccessful()) {
                    // After a successful link the user is signed out of Firebase and the provider,
                    // and callOut runs; any other bind type does nothing here.
                    switch (bindType){
                        case GOOGLE:
                            // Because context is an Activity, this resolves to the Activity
                            // overload, which also sends a message and finishes the activity.
                            signGoogleOut(context);
                            break;
                        case FACEBOOK:
                            signFaceBookOut(context);
                            break;
                    }
                } else {
                    GCLogger.debug(task.getException().getMessage());
                    // A failed link closes the activity without calling callErorr, so the listener
                    // gets no error callback on this path.
                    context.finish();
                }
            }
        });
    }

    /**
     * SignGoogleOut
     * @param activity
     */
    public void signGoogleOut(final Activity activity)
    {
        getFirebaseAuth().signOut();
        getGoogleSignInClient(activity).signOut()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Sends the sign-out exception message, or an empty string when the Google
                        // sign-out succeeded.
                        XCKConfigure.getIntance().sendMessage("clientOutGP", 2,task.getException() == null ? "" : task.getException().getMessage());
                        callOut(activity);
                        activity.finish();
                    }
                });
    }

    /**
     * SignFaceBookOut
     */
    public void signFaceBookOut(Context context)
    {
        getFirebaseAuth().signOut();
        // Clears the Facebook session synchronously, so callOut runs at once and the activity is
        // not finished.
        LoginManager.getInstance().logOut();
        callOut(context);
    }

    /**
     * SignGoogleOut
     * @param context
     */
    public void signGoogleOut(final Context context)
    {
        // Unlike the Activity overload, this version only notifies the listener after the Google
        // sign-out task completes.
        getFirebaseAuth().signOut();
        getGoogleSignInClient(context).signOut()
            .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    callOut(context);
                }
            });
    }

    /**
     * signInAnonymouslyOut
     * @param context
     */
    public void signInAnonymouslyOut(Context context){
        // Signing out discards an anonymous user, so a later signInAnonymously creates a new uid.
        getFirebaseAuth().signOut();
        callOut(context);
    }

    private void callOut(Context context) {
        // Everything below runs only when a listener is registered; without one, the stored
        // session is not cleared and no message is sent.
        SelectLoginUtil.onLoginCallListener call = SelectLoginUtil.getInstance().getOnLoginCall();
        if (call != null) {
            // A success callback with null uid and session is how the listener learns of a
            // sign-out.
            call.success(null,null);
            // Clearing LoginType, session and userID stops later launches from treating the user
            // as signed in.
            SharedPreferencesUtil.putString("LoginType", "", context);
            SharedPreferencesUtil.putString("session", "", context);
            SharedPreferencesUtil.putString("userID", "", context);
            UGameUtil.getInstance().onProfileSignOff();
            Toast.makeText(context, "Exit Successfully",Toast.LENGTH_SHORT).show();
            GCLogger.debug("exit successfully");
            SelectLoginUtil.getInstance().hideProgressDialog();
            XCKConfigure.getIntance().sendMessage("clientLogoutLogic", 1,"");
        }
    }

    private void callErorr(Context context,Exception e) {
        SelectLoginUtil.onLoginCallListener call = SelectLoginUtil.getInstance().getOnLoginCall();
        // Without a registered listener the error is dropped and the progress dialog is left
        // showing.
        if (call != null) {
            call.error();
            // Background flows such as defaultLogin and the guest login pass null, so no toast is
            // shown for them.
            if (context != null) {
                Toast.makeText(context, "Login Failed",Toast.LENGTH_SHORT).show();
            }
            // e must be non-null here, since its message is read.
            XCKConfigure.getIntance().sendMessage("clientLoginLogicSDK", 3,""+e.getMessage());
            SelectLoginUtil.getInstance().hideProgressDialog();
        }
    }

    private void callLogin(Context context, String uid, String session) {
        SelectLoginUtil.onLoginCallListener call = SelectLoginUtil.getInstance().getOnLoginCall();
        if (call != null) {
            // Runs after sdkLogin has stored the session, so the listener can read CommonParameter
            // as soon as it is called.
            call.success(uid, session);
            XCKConfigure.getIntance().sendMessage("clientLoginLogicSDK", 2,"");
            if (context != null) {
                Toast.makeText(context, "Login Successful",Toast.LENGTH_SHORT).show();
            }
            SelectLoginUtil.getInstance().hideProgressDialog();
            GCLogger.debug("signInWithCredential:success");
        }
    }

    /**
     * SDK Login
     */
    private void sdkLogin(final Activity activity, String authToken, final String uid, String displayName, String email, String photoUrl, String login_type) {
        // Records the login attempt before any network work starts.
        XCKConfigure.getIntance().sdkEvent("clientSDKLogin");
        // The login type is saved before the request, so it is stored even when the backend login
        // fails.
        SharedPreferencesUtil.putString("LoginType", login_type, activity);
        LoginPresenter presenter = new LoginPresenter();
        String appID = XCKConfigure.getIntance().getAppId();
        String projectID = XCKConfigure.getIntance().getProjectId();
        String version = XCKConfigure.getIntance().getVersion();
        presenter.setResponseCall(new ResponseCall<BaseBean<UserBean>>() {
            @Override
            public void call(BaseBean<UserBean> bean) {
                // The session and user data id from the response are kept in memory in
                // CommonParameter and also persisted, so both hold the same values.
                CommonParameter.getInstance().setSession(bean.getData().session);
                CommonParameter.getInstance().setUserID(bean.getData().user_data_id);
                CommonParameter.getInstance().setUid(uid);
                SharedPreferencesUtil.putString("session", bean.getData().session, activity);
                SharedPreferencesUtil.putString("uid", uid, activity);
                SharedPreferencesUtil.putString("userID", bean.getData().user_data_id, activity);
                XCKConfigure.getIntance().sendMessage("clientLoginSDK", 2,"");
                // Notifies the listener before the activity is finished, so the toast uses a
                // still-live activity.
                callLogin(activity, uid, bean.getData().session);
                if (activity != null) {
                    activity.finish();
                }
                // Uses the configured application context because the activity may be null or
                // already finishing.
                PayUtil.getInstance().queryPurchasesInApp(XCKConfigure.getIntance().getContext());
            }

            @Override
            public void error(int code, String errorDescription) {
                // Backend failures are turned into an Exception so they share the callErorr path
                // with Firebase failures.
                XCKConfigure.getIntance().sendMessage("clientLoginSDK", 3,errorDescription);
                Exception e = new Exception(errorDescription);
                callErorr(activity,e);
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        // Argument order matters: project id, app id, Firebase ID token, uid, advertising id,
        // display name, email, photo URL and app version.
        presenter.login(projectID, appID, authToken, uid, XCKConfigure.getIntance().getAdvertId(),displayName,email,photoUrl,version);
    }

    /**
     * The name() of each constant is what gets stored under LoginType, for example "FACEBOOK".
     */
    public enum LoginType {

        GOOGLE,
        FACEBOOK,
        GUEST,
    }

}

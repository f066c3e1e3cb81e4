/*
 * Runs the login-choice flow as one shared instance. It shows a login or bind picker, sends the
 * tapped option to a Google or Facebook activity, to anonymous sign-in or to a confirm popup, and
 * handles sign-out by the saved login type. showSelectLoginTheWay and logout both reach
 * showSelectLoginTheWayOrBind, which skips the picker when FireBaseUtil.defaultLogin succeeds with
 * the saved type. Picker clicks go through selectLogin, and confirm popups go through
 * showPopupDialog into bindAccount. The instance also holds the login callback, the tap counters
 * for a hidden debug dialog and one progress dialog used by every flow.
 */
package com.lantetia.tirisfirebasesdk.module.login.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.activity.FacebookLoginActivity;
import com.lantetia.tirisfirebasesdk.module.login.activity.GoogleSignInActivity;
import com.lantetia.tirisfirebasesdk.module.login.dialog.CommonBaseDialog;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.view.PopupWindowUtils;

public class SelectLoginUtil {
    /**
     * The single instance, created lazily by getInstance and kept for the life of the process.
     */
    static SelectLoginUtil selectLoginDialogUtil;
    private CommonBaseDialog commonBaseDialog = null;
    private CommonBaseDialog commonBaseDialogLog = null;
    private onLoginCallListener mOnLoginCall;

    private SelectLoginUtil() {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static SelectLoginUtil getInstance() {

        if (selectLoginDialogUtil == null) {
            synchronized (SelectLoginUtil.class) {
                if (selectLoginDialogUtil == null) {
                    selectLoginDialogUtil = new SelectLoginUtil();
                }
            }
        }
        return selectLoginDialogUtil;
    }

    /**
     * 显示选择登录方式和绑定
     */
    private void showSelectLoginTheWayOrBind(final Context context, boolean bind) {

        XCKConfigure.getIntance().sendMessage("clientLoginLogicSDK", 1,"");

        PopupWindowUtils.getIntance().show(context);

        final String logingType = getLoginType(context);
        // In bind mode the short-circuit skips defaultLogin, so the picker always shows. Otherwise
        // defaultLogin is tried with the saved type (an empty string if none was saved), and the
        // picker appears only when it returns false.
        if (bind || !FireBaseUtil.getInstance().defaultLogin(context, logingType)) {
            commonBaseDialog = CommonBaseDialog.showDialog(context, bind ? R.layout.dialog_select_bind : R.layout.dialog_select_login)
                    .setDialogLocation(Gravity.CENTER | Gravity.CENTER, 50, 0, 50, 0)
                    .setOnTouchOutside(true)
                    .setViewListener(new CommonBaseDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, int id) {
                            // The left and right views and the title act as a hidden unlock. After
                            // 5 left taps and 5 right taps, title taps raise titleTaps from 0 to
                            // 5, and the sixth title tap opens the debug dialog. Because titleTaps
                            // then stays at 5, every later title tap reopens it.
                            if (R.id.tv_left == id) {
                                leftTaps++;
                            } else if (R.id.tv_right == id) {
                                rightTaps++;
                            } else if (id == R.id.tv_title) {
                                if (leftTaps == 5 && rightTaps == 5 && titleTaps == 5) {
                                    setDebugDialog(context);
                                } else {
                                    titleTaps++;
                                }
                            } else {
                                // Every remaining id (cancel, facebook, google, guest, mobile)
                                // closes the picker before it is routed, so no two pickers stay on
                                // screen.
                                dialog.dismiss();
                                selectLogin(context, id, bind);
                            }
                        }
                    }
                    , R.id.tv_cancel, R.id.tv_facebook, R.id.tv_title, R.id.tv_google, R.id.tv_guest, R.id.tv_mobile, R.id.tv_left, R.id.tv_right);
            commonBaseDialog.show();

            if (!bind) {
                final TextView tv_left = commonBaseDialog.getView(R.id.tv_left);
                final TextView tv_right = commonBaseDialog.getView(R.id.tv_right);
                //延迟5秒钟
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        tv_left.setEnabled(false);
                        tv_right.setEnabled(false);
                    }
                }, 5000);
            }
        }
    }

    /**
     * These counters live on the singleton and nothing resets them, so taps add up across
     * showings. Once leftTaps or rightTaps goes past 5, the equality test at the title can never
     * pass again in this process.
     */
    int leftTaps = 0;
    int rightTaps = 0;
    int titleTaps = 0;

    private void setDebugDialog(final Context context) {

        // The listener is given no view ids, so this dialog reacts only through its two switches.
        CommonBaseDialog commonBaseDialog = CommonBaseDialog.showDialog(context, R.layout.dialog_debug)
                .setDialogLocation(Gravity.CENTER | Gravity.CENTER, 50, 0, 50, 0)
                .setOnTouchOutside(true)
                .setViewListener(new CommonBaseDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, int id) {

                    }
                });

        Switch sw_Debug = commonBaseDialog.getView(R.id.sw_switch);
        Switch sw_Log = commonBaseDialog.getView(R.id.sw_log);
        boolean debug = SharedPreferencesUtil.getBoolean("is_debug", false, context);
        boolean log = SharedPreferencesUtil.getBoolean("is_debug_log", false, context);
        GCLogger.debug("isChecked" + debug);
        // Both switches are set from the stored values before their listeners are attached. This
        // way the first setChecked does not write the preferences back or toggle the popup window.
        sw_Log.setChecked(log);

        sw_Debug.setChecked(debug);
        sw_Debug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GCLogger.debug("isChecked" + isChecked);
                SharedPreferencesUtil.putBoolean("is_debug", isChecked, context);
            }
        });


        sw_Log.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GCLogger.debug("isChecked" + isChecked);
                SharedPreferencesUtil.putBoolean("is_debug_log", isChecked, context);
                // Turning logging on or off shows or dismisses the PopupWindowUtils window at
                // once, as well as saving the flag.
                if (isChecked) {
                    PopupWindowUtils.getIntance().show(context);
                } else {
                    PopupWindowUtils.getIntance().dismiss();
                }
            }
        });
        commonBaseDialog.show();

    }


    /**
     * 退出登录
     *
     * @param context
     */
    public void logout(Context context) {

        // With no signed-in user there is nothing to sign out of, whatever type is saved.
        if (FireBaseUtil.getInstance().getCurrentUser() == null) {
            return;
        }
        final String logingType = getLoginType(context);
        if (FireBaseUtil.LoginType.GOOGLE.name().equals(logingType)) {
            FireBaseUtil.getInstance().signGoogleOut(context);
        } else if (FireBaseUtil.LoginType.FACEBOOK.name().equals(logingType)) {
            FireBaseUtil.getInstance().signFaceBookOut(context);
        } else if (FireBaseUtil.LoginType.GUEST.name().equals(logingType)) {
            showSelectLoginTheWayOrBind(context, true);
        }

    }


    /**
     * 获取上次登录的方式
     *
     * @param context
     * @return
     */
    public String getLoginType(Context context) {
        // Values under "LoginType" are compared against FireBaseUtil.LoginType names. An empty
        // string means nothing has been saved yet.
        return SharedPreferencesUtil.getString("LoginType", "", context);

    }

    /**
     * 匿名登录
     *
     * @param context
     */
    public void signInAnonymously(final Context context) {
        //匿名登录接口

        FireBaseUtil.getInstance().signInAnonymously(context);
    }

    /**
     * 正常显示选择登录方式弹出框
     */
    public void showSelectLoginTheWay(Context context) {
        showSelectLoginTheWayOrBind(context, false);
    }


    private void selectLogin(Context context, int id, boolean bind) {
        // This event is sent for every choice, including cancel.
        XCKConfigure.getIntance().sdkEvent("clientAccountLogin");


        //只有在匿名登录状态下，才有绑定方法
        if (bind && id == R.id.tv_facebook) {
            //facebook登录
            showPopupDialog(context, BindType.FACEBOOK, context.getString(R.string.bind_facebook), context.getString(R.string.confirm_bind_facebook));
        } else if (bind && id == R.id.tv_google) {
            //google 登录
            showPopupDialog(context, BindType.GOOGLE, context.getString(R.string.bind_google), context.getString(R.string.confirm_bind_google));
        } else {
            // In bind mode, guest, mobile and cancel also fall through to here, so they act
            // exactly as they do in the login picker.
            if (id == R.id.tv_facebook) {
                //facebook登录

                Intent intent = new Intent(context, FacebookLoginActivity.class);
                // The same two activities get RC_SIGN_IN here and RC_BIND from bindAccount. The
                // "type" extra is the only thing that tells a plain login launch apart from a bind
                // launch.
                intent.putExtra("type", FacebookLoginActivity.RC_SIGN_IN);
                context.startActivity(intent);
                showProgressDialog(context);

            } else if (id == R.id.tv_google) {
                //google 登录

                Intent intent = new Intent(context, GoogleSignInActivity.class);
                intent.putExtra("type", GoogleSignInActivity.RC_SIGN_IN);
                context.startActivity(intent);
                showProgressDialog(context);


            } else if (id == R.id.tv_guest) {

                // Guest and mobile both start anonymous sign-in, and the progress dialog waits for
                // its result.
                signInAnonymously(context);

                showProgressDialog(context);

            } else if (id == R.id.tv_mobile) {
                //游客登录

                signInAnonymously(context);
                showProgressDialog(context);

            } else if (id == R.id.tv_cancel) {
                //取消没有绑定 接口

                showPopupDialog(context, BindType.GUEST, context.getString(R.string.unbind), context.getString(R.string.determine_the_no_binding_account));

            }
        }

    }

    /**
     * 显示确认弹出框
     *
     * @param context
     */
    private void showPopupDialog(final Context context, final BindType bindType, String title, String message) {
        // The popup has two buttons, with the title and message chosen by the caller. Its result
        // goes to bindAccount with the bindType that was captured.
        CommonBaseDialog.showDialog(context, R.layout.popup_dialog) //布局
                .setText(R.id.common_dialog_title_tv, title) //文字
                .setText(R.id.common_dialog_confirm_tv, context.getString(R.string.confirm)) //文字
                .setText(R.id.common_dialog_cancel_tv, context.getString(R.string.cancel)) //文字
                .setDialogLocation(Gravity.CENTER | Gravity.CENTER, 50, 0, 50, 0)
                .setText(R.id.common_dialog_message_tv, message) //文字

                .setViewListener(new CommonBaseDialog.OnCloseListener() { //监听事件
                    @Override
                    public void onClick(Dialog dialog, int viewId) {
                        // Only confirm runs the bind. Both buttons close the popup afterwards.
                        if (viewId == R.id.common_dialog_confirm_tv) {
                            bindAccount(context, bindType);
                        }
                        dialog.dismiss();
                    }

                }, R.id.common_dialog_confirm_tv, R.id.common_dialog_cancel_tv).show();  //设置弹出框布局，位置，显示

    }

    /**
     * GOOGLE and FACEBOOK start the matching activity in bind mode. GUEST, which is reached from
     * the cancel popup, calls signInAnonymouslyOut instead of opening any screen.
     */
    private void bindAccount(Context context, BindType bindType) {
        Intent intent = new Intent();
        switch (bindType) {
            case GOOGLE:
                intent.setClass(context, GoogleSignInActivity.class);
                intent.putExtra("type", GoogleSignInActivity.RC_BIND);
                context.startActivity(intent);

                break;
            case FACEBOOK:
                intent.setClass(context, FacebookLoginActivity.class);
                intent.putExtra("type", FacebookLoginActivity.RC_BIND);
                context.startActivity(intent);

                break;

            case GUEST:

                FireBaseUtil.getInstance().signInAnonymouslyOut(context);

                break;

        }
    }



    /**
     * Returns this so a call can be chained after getInstance(). The listener stays on the
     * singleton until it is replaced.
     */
    public SelectLoginUtil setOnLoginCall(onLoginCallListener mOnLoginCall) {
        this.mOnLoginCall = mOnLoginCall;
        return this;
    }

    public onLoginCallListener getOnLoginCall() {
        return mOnLoginCall;
    }

    /**
     * Reads FirebaseAuth directly and gives null when no one is signed in.
     */
    public FirebaseUser getCurrentUser() {

        return FirebaseAuth.getInstance().getCurrentUser();
    }

    public String getSession() {
        return CommonParameter.getInstance().getSession();
    }

    public String getUserId() {
        return CommonParameter.getInstance().getUserID();

    }

    /**
     * 登录成功后失败的回调
     */
    public interface onLoginCallListener {
        void error();

        void success(String userId, String session);
    }

    /**
     * One loader serves every login path. Each path shows it after starting sign-in, and
     * hideProgressDialog is the way to close it.
     */
    private final LoadDialogUtil progressDialogUtil= new LoadDialogUtil();

    public void showProgressDialog(Context context){

        if (progressDialogUtil!=null){
            progressDialogUtil.showProgressDialog(context);
        }
    }

    public void hideProgressDialog(){

        if (progressDialogUtil!=null){
            progressDialogUtil.hideProgressDialog();
        }
    }

    /**
     * bindAccount has cases for GOOGLE, FACEBOOK and GUEST. The callers shown never pass MOBILE.
     */
    public enum BindType {
        GOOGLE, FACEBOOK, GUEST, MOBILE;
    }
}

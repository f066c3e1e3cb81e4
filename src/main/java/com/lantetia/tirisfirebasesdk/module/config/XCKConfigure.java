/*
 * Holds the SDK's global configuration and runs its start-up sequence. A Builder writes settings
 * straight onto the shared instance from getIntance. build passes that instance to a private
 * constructor that starts Umeng and Firebase, chooses release or debug hosts, opens the UDP
 * socket, then fetches the advertising ID on a background thread. When that ID or a device
 * fallback is known, init stores it, sends the INIT analytics event, and starts the Umeng game
 * helper, the init presenter and payments, with UDP status messages at the start and end. Other
 * code reads settings through getIntance and reports events via sdkEvent and gameEvent.
 */
package com.lantetia.tirisfirebasesdk.module.config;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.FirebaseApp;
import com.umeng.analytics.game.UMGameAgent;
import com.lantetia.tirisfirebasesdk.module.adjust.DataPresenter;
import com.lantetia.tirisfirebasesdk.module.login.presenter.InitPresenter;
import com.lantetia.tirisfirebasesdk.module.login.utils.DeviceUtils;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.BaseLog;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.pay.utils.PayUtil;
import com.lantetia.tirisfirebasesdk.module.ugame.UGameUtil;
import com.lantetia.tirisfirebasesdk.module.utils.socket.UDPSocket;

import java.util.HashMap;
import java.util.Map;

public class XCKConfigure {

    private boolean mIsSignInWith;
    private String mFireBaseRequestIdToken;

    private boolean mIsLog;

    private Context mContext;

    private static XCKConfigure xckConfigure;

    private String mAppId;

    private String mProjectId;

    private String mVersion;

    private String advertId;

    private String oldimei;

    private String appToken;

    private HashMap eventTokenMap;

    public initCall mInitCall;

    private DataPresenter dataPresenter;

    /**
     * Assigning the static field keeps getIntance on the Builder's instance; the object being
     * constructed is a separate copy filled from it, and later code reads and writes through the
     * static one. The context must already be set on the Builder, since Umeng and Firebase start
     * with it here.
     */
    private XCKConfigure(XCKConfigure xckConfigure) {
        this.xckConfigure = xckConfigure;
        UMGameAgent.init(this.xckConfigure.mContext);
        FirebaseApp.initializeApp(this.xckConfigure.mContext);
        this.mIsSignInWith = this.xckConfigure.mIsSignInWith;
        this.mFireBaseRequestIdToken = this.xckConfigure.mFireBaseRequestIdToken;
        this.mIsLog = this.xckConfigure.mIsLog;
        this.mContext = this.xckConfigure.mContext;
        this.mAppId = this.xckConfigure.mAppId;
        this.mProjectId = this.xckConfigure.mProjectId;
        this.mVersion = this.xckConfigure.mVersion;
        this.appToken = this.xckConfigure.appToken;
        this.eventTokenMap = this.xckConfigure.eventTokenMap;
        this.mInitCall = this.xckConfigure.mInitCall;
        BaseLog.isLog = this.xckConfigure.mIsLog;

        // This overrides any value given through the deprecated Builder.isReleaseUrl; release
        // hosts are used unless the is_debug preference is true.
        isReleaseUrl = !SharedPreferencesUtil.getBoolean("is_debug",false, this.xckConfigure.mContext);//true 打正式的包 false 打debug的包
        // 单例仍是Builder中的实例，需同步该值
        this.xckConfigure.isReleaseUrl = isReleaseUrl;

        /**
         * 通常在app启动的时候直接执行sdk的初始化操作
         * */
        UDPSocket.getIntance(XCKConfigure.getIntance().getContext()).startUDPSocket();
        // State 1 marks the start of init logic; init sends state 2 when it finishes.
        XCKConfigure.getIntance().sendMessage(Api.XckKey.InitLogic, 1, "");

        /**
         * 异步获取用户的广告id，做为用户的手机唯一标识
         */
        new AsyncTask<Void, Void, String>() {
            // Runs off the main thread because reading the advertising ID blocks. If the lookup
            // throws, idInfo stays null and the second try turns the resulting exception into a
            // null result.
            @Override
            protected String doInBackground(Void... voids) {
                AdvertisingIdClient.Info idInfo = null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                    GCLogger.debug("idInfo = " + idInfo.getId());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String advertId = null;
                try {
                    advertId = idInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return advertId;
            }

            @Override
            protected void onPostExecute(String s) {
                String advertId;
                // onPostExecute runs on the main thread; a null or empty ID falls back to
                // DeviceUtils.getuniqueIdString, and init is called in both cases.
                if (TextUtils.isEmpty(s)) {
                    advertId = DeviceUtils.getuniqueIdString();
                } else {
                    advertId = s;
                }
                init(advertId);
            }
        }.execute();


    }

    private void init(String imei) {
        GCLogger.init(xckConfigure.mIsLog);
        // Stored before sdkEvent so the INIT upload's deviceId field carries this ID.
        xckConfigure.advertId = imei;

        xckConfigure.sdkEvent(Api.XckKey.INIT);

        /***
         * 初始化UM
         */
        UGameUtil.getInstance().init(xckConfigure.mContext, xckConfigure.mProjectId + "_" + xckConfigure.mAppId);
        // The server init call gets the same ID and the fixed SDK version string.
        InitPresenter presenter = new InitPresenter();
        presenter.init(xckConfigure.mProjectId, xckConfigure.mAppId, imei, "1.0.20");
        //google pay
        PayUtil.getInstance().init(mContext);

        /**
         * 提交数据
         */
        XCKConfigure.getIntance().sendMessage(Api.XckKey.InitLogic, 2, "");
    }


    /**
     * Double-checked lazy creation; the first call makes an empty instance that the Builder then
     * fills.
     */
    public static XCKConfigure getIntance() {
        if (xckConfigure == null) {
            synchronized (XCKConfigure.class) {
                if (xckConfigure == null) {
                    xckConfigure = new XCKConfigure();
                }
            }
        }

        return xckConfigure;
    }

    private XCKConfigure() {

    }


    public String getFireBaseRequestIdToken() {
        return mFireBaseRequestIdToken;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isSignInWith() {
        return mIsSignInWith;
    }


    public String getAppId() {
        return mAppId;
    }

    public String getProjectId() {
        return mProjectId;
    }

    public String getVersion() {
        return mVersion;
    }

    public boolean isIsLog() {
        return mIsLog;
    }


    public void setmIsLog(boolean log){
        mIsLog = log;
    }

    //是否是release
    private boolean isReleaseUrl = true;

    /**
     * Defaults to true until the constructor replaces it from the is_debug preference; Api reads
     * it once when its fields are first set.
     */
    public boolean isReleaseUrl() {
        return isReleaseUrl;
    }

    public void setReleaseUrl(boolean releaseUrl) {
        isReleaseUrl = releaseUrl;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String token) {
        this.appToken = token;
    }

    public HashMap geteventTokenMap() {
        return eventTokenMap;
    }

    public void seteventTokenMap(HashMap map) {
        this.eventTokenMap = map;
    }

    public String getAdvertId() {
        return advertId;
    }

    /**
     * Each setter writes to the shared instance immediately, so settings are visible through
     * getIntance even before build is called.
     */
    public static class Builder {

        private XCKConfigure xckConfigure = XCKConfigure.getIntance();

        /**
         * 是否使用Firebase登录接口,
         */
        public Builder isSignInWith(boolean signInWith) {
            xckConfigure.mIsSignInWith = signInWith;
            return this;
        }

        /**
         * 上下文
         */
        public Builder setContext(Context mContext) {
            xckConfigure.mContext = mContext;
            return this;
        }

        /**
         * Firebase登录的token，默认不设置
         */
        public Builder setFireBaseRequestIdToken(String mFireBaseRequestIdToken) {
            xckConfigure.mFireBaseRequestIdToken = mFireBaseRequestIdToken;
            return this;
        }


        /**
         * 游戏在管理后台创建的应用id，
         * 用于区分不同的游戏项目
         */
        @Deprecated
        public Builder setProjectIdAndAppIdAndVersion(String projectId, String appId, String version) {
            xckConfigure.mProjectId = projectId;
            xckConfigure.mAppId = appId;
            setVersion(version);
            return this;
        }

        /**
         * 游戏在在管理后台创建的应用id，用于区分不同的游戏项目，
         * 版本号统一依赖包版本
         */
        public Builder setProjectIdAndAppIdAndVersion(String projectId, String appId) {
            xckConfigure.mProjectId = projectId;
            xckConfigure.mAppId = appId;
            // The version is pinned to the SDK's own version string rather than taken from the
            // caller.
            setVersion("1.0.20");
            return this;
        }
        public Builder setVersion(String version) {
            xckConfigure.mVersion = version;
            return this;
        }

        /**
         * Stores the Adjust token and event map for later readers; nothing here starts Adjust.
         */
        public Builder setAdjust(String mAppToken, HashMap eventToken){
            xckConfigure.eventTokenMap = eventToken;
            xckConfigure.appToken = mAppToken;
            return this;

        }

        /**
         * sdk日志开关,用于开发模式下调试和查看日志，正式包上线前需要设置为false，
         * 避免不必要的日志输出
         */
        public Builder isLog(boolean mIsLog) {
            xckConfigure.mIsLog = mIsLog;
            return this;
        }

        /**
         * sdk初始化的结果回调
         */
        public Builder initCall(initCall initCall) {
            xckConfigure.mInitCall = initCall;
            return this;
        }

        /**
         * 该接口以及废弃
         */
        @Deprecated
        public Builder isReleaseUrl(boolean isReleaseUrl) {
            // Has no lasting effect once build runs, because the constructor overwrites this value
            // from the is_debug preference.
            xckConfigure.isReleaseUrl = isReleaseUrl;
            return this;
        }

        /**
         * Each call runs the full start-up again and returns a new copy, while the shared instance
         * stays the same.
         */
        public XCKConfigure build() {

            return new XCKConfigure(xckConfigure);
        }

    }


    public void setInitCall(initCall initCall) {
        mInitCall = initCall;
    }

    public initCall getInitCall() {
        return mInitCall;
    }

    public interface initCall {
        void success(String value);

        void error(String value);
    }

    /**
     * Sent only when getIsLog returns 1, which is also the default when no is_log value is stored.
     */
    public void sendMessage(String actionType, int state, String argument) {
        if (CommonParameter.getInstance().getIsLog() == 1) {
            UDPSocket.getIntance(XCKConfigure.getIntance().getContext()).sendMessage(actionType, state, argument);//吧接口调用信息写入这里。
        }
    }

    /**
     * Does nothing until an app ID is set; the presenter is created lazily on first use, so its
     * DeviceInfo sees the configured context.
     */
    public void sdkEvent(String actionType) {
        String appId = getAppId();
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        if (dataPresenter == null) {
            dataPresenter = new DataPresenter();
        }
        dataPresenter.getData(actionType);
    }

    public void sdkEvent(String actionType, Map<String, Object> source) {
        String appId = getAppId();
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        if (dataPresenter == null) {
            dataPresenter = new DataPresenter();
        }
        // Caller keys are added after the base fields, so a caller key with the same name, such as
        // version, replaces the base value.
        Map<String, Object> datas = dataPresenter.getSource(actionType);
        datas.putAll(source);
        dataPresenter.getData(actionType, datas);
    }

    public void gameEvent(String uuid, String nickName, String uServerName, int uLevel, int vipLevel) {
        String appId = getAppId();
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        if (dataPresenter == null) {
            dataPresenter = new DataPresenter();
        }
        // Adds the player's name, server, ID, level and VIP level to the base fields under the
        // game-login action.
        String actionType = Api.XckKey.SDKGAMELOGIN;
        Map<String, Object> datas = dataPresenter.getSource(actionType);
        datas.put("GameUserName", nickName);
        datas.put("GameUserArea", uServerName);
        datas.put("GameUserId", uuid);
        datas.put("GameUserLevel", uLevel);
        datas.put("GameuVIPLevel", vipLevel);
        // Saved as lv_limit_old before the upload so CommonParameter.getPayType can compare it
        // with the stored lv_limit.
        SharedPreferencesUtil.putInt("lv_limit_old",uLevel);
        dataPresenter.getData(actionType, datas);
    }
}

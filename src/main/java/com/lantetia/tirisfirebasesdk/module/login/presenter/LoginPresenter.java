/*
 * Posts a user's login to Api.LOGIN_URL. The public login gathers the sign-in token, ids, profile
 * fields and SDK version into a map, and the private login wraps it as {"data": map} and sends it
 * as JSON. The response goes only to the ResponseCall given by setResponseCall, so setResponseCall
 * must be called before login.
 */
package com.lantetia.tirisfirebasesdk.module.login.presenter;

import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.utils.DeviceUtils;
import com.lantetia.tirisfirebasesdk.module.net.HttpUtils;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;

import java.util.HashMap;
import java.util.Map;

public class LoginPresenter {

    /**
     * Raw type. Every later login uses the last callback set, and it is null if none was ever set.
     */
    private ResponseCall responseCall;

    /**
     * @param project_id SDK分配的游戏ID
     * @param app_id 业务码
     * @param userSign 用户登录态
     * @param user_id 用户ID
     * @param mac 旧的设备标识，作为old_imei上传
     * @param userName 用户名
     * @param email 用户邮箱地址
     * @param userProfile 用户大头像照片地址
     * @param sdkVersion version SDK版本号
     */

    public void login(String project_id,String app_id,String userSign, String user_id,
                      String mac, String userName, String email, String userProfile, String sdkVersion) {

        // Sent before the request is built; no later stage is reported here, since that is left to
        // the ResponseCall.
        XCKConfigure.getIntance().sendMessage("clientLoginSDK",1,"");


        Map<String, Object> option = new HashMap<>();
        option.put("IDToken",userSign);
        option.put("user_id",user_id);
        option.put("project_id",project_id);
        option.put("app_id",app_id);
        // imei is this device's unique id, while the caller's mac goes up as old_imei.
        option.put("imei", DeviceUtils.getuniqueId());
        option.put("old_imei",mac);
        option.put("UserName",userName);
        option.put("Email",email);
        option.put("UserProfile",userProfile);
        option.put("version",sdkVersion);

        login(option);
    }

    public String getUrl(){
        return Api.LOGIN_URL;
    }


    public void setResponseCall(ResponseCall responseCall) {
        this.responseCall = responseCall;
    }

    private void login(Map<String, Object> keyValue){
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("data", keyValue);

        HttpUtils.getInstances().sendPost(getUrl(), new Gson().toJson(parameter), responseCall);

    }


}

/*
 * Sends the SDK init request and stores the server's settings locally. The public init builds a
 * parameter map from the caller's ids, the device's unique id and, before a fixed cutoff date, the
 * device info. The private init wraps that map as {"data": map}, posts it as JSON to Api.INIT_URL,
 * and reports its stages through XCKConfigure.sendMessage under "clientInit". On success the
 * returned fields go into SharedPreferencesUtil, and then the registered mInitCall, if there is
 * one, gets the whole response as JSON. On error it gets the message.
 */
package com.lantetia.tirisfirebasesdk.module.login.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.bean.InitBean;
import com.lantetia.tirisfirebasesdk.module.login.utils.DeviceUtils;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.HttpUtils;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class InitPresenter {

    /**
     *  @param project_id 分配的游戏id 确定唯一
     *  @param app_id 业务码推广业务码区分
     *  @param idfa 设备标识，作为imei上传
     *  @param sdk_version sdk的版本号
     */
    public void init(String project_id,String app_id,String idfa,String sdk_version) {

        Map<String, Object> option = new HashMap<>();
        option.put("project_id",project_id);
        option.put("app_id",app_id);
        // The caller's idfa is sent as imei, while old_imei is this device's own unique id.
        option.put("imei",idfa);
        option.put("old_imei", DeviceUtils.getuniqueId());


        // 2019-12-30 之前附带设备信息
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");///设置要读取的时间字符串格式
        try {
            Date dateCompare = format.parse("2019-12-30");//将要读取的时间字符串转换成data格式

            Calendar calendarCompare = Calendar.getInstance();
            calendarCompare.setTime(dateCompare);

            long nowTime = System.currentTimeMillis();
            // SimpleDateFormat parses in the default time zone, so the cutoff is local midnight;
            // once the clock passes it, DeviceInfos is left out. If parsing fails, the request
            // goes out without it.
            if (nowTime < calendarCompare.getTimeInMillis()){
                option.put("DeviceInfos", DeviceUtils.getDeviceInfos());
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }


        option.put("version",sdk_version);


        init(option);

    }


    public String getUrl(){
        return Api.INIT_URL;
    }

    private void init(Map<String, Object> keyValue){

        XCKConfigure.getIntance().sendMessage("clientInit",1,"");

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("data", keyValue);


        HttpUtils.getInstances().sendPost(getUrl(), new Gson().toJson(parameter), new ResponseCall<BaseBean<InitBean>>() {
            @Override
            public void call(BaseBean<InitBean> baseBean) {
                GCLogger.debug("init success："+new Gson().toJson(baseBean));
                SharedPreferencesUtil.putInt("pay_type",baseBean.getData().pay_style);

                // Stored as an int: true becomes 1 and false becomes 0.
                SharedPreferencesUtil.putInt("is_log",baseBean.getData().is_log ? 1: 0);
                SharedPreferencesUtil.putString("payview",baseBean.getData().payview);
                SharedPreferencesUtil.putString("return_url",baseBean.getData().return_url);
                SharedPreferencesUtil.putString("request_country",baseBean.getData().request_country);

                XCKConfigure.getIntance().sendMessage("clientInit",2,"");

                if (!TextUtils.isEmpty(baseBean.getData().lv_limit)){
                    // An empty value keeps the previously stored limit. A non-numeric value makes
                    // parseInt throw NumberFormatException here, after the other values and the
                    // second message are already stored and sent, so mInitCall.success is not
                    // reached.
                    SharedPreferencesUtil.putInt("lv_limit",Integer.parseInt(baseBean.getData().lv_limit));
                }

                if (XCKConfigure.getIntance().mInitCall != null){
                    XCKConfigure.getIntance().mInitCall.success(new Gson().toJson(baseBean));
                }

            }

            @Override
            public void error(int code, String errorMsg) {
                XCKConfigure.getIntance().sendMessage("clientInit",3,errorMsg);

                GCLogger.debug("init failed："+errorMsg);
                if (XCKConfigure.getIntance().mInitCall != null){
                    XCKConfigure.getIntance().mInitCall.error(errorMsg);
                }

            }
        });
    }
}

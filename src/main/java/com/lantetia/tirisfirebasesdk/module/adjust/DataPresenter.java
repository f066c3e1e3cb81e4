/*
 * Builds a device-and-user snapshot for an analytics event and posts it as JSON to the upload
 * endpoint. getSource gathers values from XCKConfigure, CommonParameter and a DeviceInfo helper.
 * getData wraps a source map in the index, doc_type and source envelope, sends it, and logs the
 * response or error code. The one-argument getData chains both steps; callers that add fields call
 * getSource, extend its map, then pass it to the two-argument getData.
 */
package com.lantetia.tirisfirebasesdk.module.adjust;

import android.content.Context;

import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.HttpUtils;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;
import com.lantetia.tirisfirebasesdk.module.utils.DeviceInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataPresenter {

    /**
     * Built when the presenter is created, so XCKConfigure's context must already be set at that
     * moment.
     */
    public DeviceInfo deviceUtils = new DeviceInfo(XCKConfigure.getIntance().getContext(), "1.0.20");
    /**
     * Holds the map from the latest getSource call; the same object is returned to the caller, so
     * the caller's additions also show here until the next call replaces it.
     */
    public Map<String, Object> map;

    /**
     * Api.UPLOAD_DATA is fixed when Api is first loaded, so this returns the same host for the
     * life of the process.
     */
    public String getUrl() {
        return Api.UPLOAD_DATA;
    }


    /**
     * 上传结构:
     * {
     * "data": {
     * "index": appId,
     * "doc_type": actionType,
     * "source": { 设备与业务参数 }
     * }
     * }
     */

    public Map<String, Object> getSource(String actionType) {
        // A new map each time, so fields that one event added do not reach later uploads.
        map = new HashMap<>();
        Context context = XCKConfigure.getIntance().getContext();
        map.put("app_id", XCKConfigure.getIntance().getAppId());
        map.put("project_id", XCKConfigure.getIntance().getProjectId());
        // Both IDs come from CommonParameter, which falls back to SharedPreferences and yields an
        // empty string when nothing was saved.
        map.put("user_id", CommonParameter.getInstance().getUserID());
        map.put("fb_uid", CommonParameter.getInstance().getUid());
        map.put("packageName", deviceUtils.getPackageName(context));
        map.put("version", "1.0.20");
        // Two clocks are sent: epoch milliseconds here, and a Date that Gson serializes in its own
        // date format.
        map.put("timestamp", System.currentTimeMillis());
        map.put("date", new Date());
        map.put("deviceType", deviceUtils.getDeviceType());
        map.put("deviceName", deviceUtils.getDeviceName());
        // Null until XCKConfigure has resolved the advertising ID, so events sent earlier carry no
        // device ID.
        map.put("deviceId", XCKConfigure.getIntance().getAdvertId());
        map.put("deviceManufacturer", deviceUtils.getDeviceManufacturer());
        map.put("osName", deviceUtils.getOsName());
        map.put("ActionType", actionType);
        map.put("platform", "android");
        map.put("country", deviceUtils.getCountry());
        map.put("osVersion", deviceUtils.getOsVersion());
        map.put("apiLevel", deviceUtils.getApiLevel());
        map.put("language", deviceUtils.getLanguage());
        map.put("screenSize", deviceUtils.getScreenSize());
        map.put("screenFormat", deviceUtils.getScreenFormat());
        map.put("screenDensity", deviceUtils.getScreenDensity());
        map.put("displayWidth", deviceUtils.getDisplayWidth());
        map.put("displayHeight", deviceUtils.getDisplayHeight());
        map.put("clientSdk", deviceUtils.getClientSdk());
        map.put("hardwareName", deviceUtils.getHardwareName());
        map.put("abi", deviceUtils.getABI());
        map.put("buildName", deviceUtils.getBuildName());
        map.put("appInstallTime", deviceUtils.getAppInstallTime());
        map.put("appUpdateTime", deviceUtils.getAppUpdateTime());


        GCLogger.debug("map = " + new Gson().toJson(map));

        return map;
    }

    /**
     * index is the app ID and doc_type repeats the action type that getSource also stored as
     * ActionType. The send is asynchronous and fire-and-forget: results are only logged, never
     * returned or retried.
     */
    public void getData(String actionType, Map<String, Object> source) {
        Map map = new HashMap();
        Map data = new HashMap();
        data.put("index", XCKConfigure.getIntance().getAppId());
        data.put("doc_type", actionType);
        data.put("source", source);
        map.put("data", data);
        HttpUtils.getInstances().sendPost(getUrl(), new Gson().toJson(map), new ResponseCall<BaseBean<Object>>() {
            @Override
            public void call(BaseBean<Object> responseBean) {
                GCLogger.debug(new Gson().toJson(responseBean));
            }

            @Override
            public void error(int code, String errorMessage) {
                GCLogger.debug("code" + code + ",message=" + errorMessage);
            }
        });

    }

    public void getData(String actionType) {
        getData(actionType, getSource(actionType));
    }


}

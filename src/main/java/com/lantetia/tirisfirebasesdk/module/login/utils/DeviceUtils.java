package com.lantetia.tirisfirebasesdk.module.login.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Device identity and basic device fields.
 */
public class DeviceUtils {

    private static final String KEY_UNIQUE_ID = "device_unique_id";

    /**
     * One id for this device: made once as a random UUID and kept in the preferences.
     */
    public static synchronized String getuniqueId() {
        String id = SharedPreferencesUtil.getString(KEY_UNIQUE_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            SharedPreferencesUtil.putString(KEY_UNIQUE_ID, id);
        }
        return id;
    }

    /**
     * The same id, used in place of the advertising id when none could be read.
     */
    public static String getuniqueIdString() {
        return getuniqueId();
    }

    /**
     * A few device fields from Build, sent with the init request.
     */
    public static Map<String, Object> getDeviceInfos() {
        Map<String, Object> infos = new HashMap<>();
        infos.put("brand", Build.BRAND);
        infos.put("model", Build.MODEL);
        infos.put("manufacturer", Build.MANUFACTURER);
        infos.put("device", Build.DEVICE);
        infos.put("product", Build.PRODUCT);
        infos.put("os_version", Build.VERSION.RELEASE);
        infos.put("sdk_int", Build.VERSION.SDK_INT);
        return infos;
    }
}

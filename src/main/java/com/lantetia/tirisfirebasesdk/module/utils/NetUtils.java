/*
 * Maps the active network from ConnectivityManager onto a short word, treating a missing network
 * or one that is not connected as "none".
 */
package com.lantetia.tirisfirebasesdk.module.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helper.
 */
public class NetUtils {

    /**
     * The active network as a short word: "none", "wifi", "mobile", "ethernet" or "other".
     */
    public static String getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is still connecting also counts as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            // Any other type, such as VPN or Bluetooth, reads "other".
            default:
                return "other";
        }
    }
}

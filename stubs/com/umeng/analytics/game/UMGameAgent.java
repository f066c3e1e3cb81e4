// Stand-in for Umeng's UMGameAgent: keeps the signed-in profile and logs each call.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

/**
 * Calls here only log, while Umeng's agent reports them as analytics events.
 */
public class UMGameAgent {

    private static final String TAG = "UMGameAgent";

    private static String profileUid;

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void onProfileSignIn(String provider, String puid) {
        profileUid = puid;
        Log.d(TAG, "onProfileSignIn " + provider + " " + puid);
    }

    public static void onProfileSignIn(String puid) {
        onProfileSignIn(null, puid);
    }

    public static void onProfileSignOff() {
        Log.d(TAG, "onProfileSignOff " + profileUid);
        profileUid = null;
    }

    public static void pay(double money, double coin, int source) {
        Log.d(TAG, "pay money=" + money + " coin=" + coin + " source=" + source + " puid=" + profileUid);
    }
}

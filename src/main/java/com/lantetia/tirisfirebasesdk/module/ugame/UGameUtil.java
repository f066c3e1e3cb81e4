package com.lantetia.tirisfirebasesdk.module.ugame;

import android.content.Context;

import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.umeng.analytics.game.UMGameAgent;

/**
 * Hands game analytics calls on to UMGameAgent.
 */
public class UGameUtil {

    private static UGameUtil uGameUtil;

    private UGameUtil() {
    }

    public static UGameUtil getInstance() {
        if (uGameUtil == null) {
            synchronized (UGameUtil.class) {
                if (uGameUtil == null) {
                    uGameUtil = new UGameUtil();
                }
            }
        }
        return uGameUtil;
    }

    /** appKey is "projectId_appId"; the agent itself takes only the context. */
    public void init(Context context, String appKey) {
        GCLogger.debug("UGame init appKey = " + appKey);
        UMGameAgent.init(context);
    }

    public void onProfileSignIn(String provider, String uid) {
        UMGameAgent.onProfileSignIn(provider, uid);
    }

    public void onProfileSignIn(String uid) {
        UMGameAgent.onProfileSignIn(uid);
    }

    public void onProfileSignOff() {
        UMGameAgent.onProfileSignOff();
    }

    /** source: the pay channel id; coin: amount of game coin; money: price paid. */
    public void pay(int source, double coin, double money) {
        UMGameAgent.pay(money, coin, source);
    }
}

// Stand-in for Adjust's Adjust: keeps the config, tracked events and push token in memory.
package com.adjust.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {

    private static final String TAG = "Adjust";

    private static AdjustConfig config;
    private static final List<AdjustEvent> trackedEvents = new ArrayList<AdjustEvent>();
    private static String pushToken;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.d(TAG, "onCreate appToken=" + adjustConfig.appToken + " environment=" + adjustConfig.environment);
    }

    /**
     * Keeps the event and tells the kept config's listeners, read now because the caller sets
     * them after onCreate.
     */
    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
        if (config == null) {
            Log.e(TAG, "trackEvent " + event.getEventToken() + " before onCreate");
            return;
        }
        // The listeners are called at once on the caller's thread with no request sent; the Adjust
        // SDK reports success or failure only after its server answers.
        String timestamp = String.valueOf(System.currentTimeMillis());
        if (TextUtils.isEmpty(config.appToken) || TextUtils.isEmpty(event.getEventToken())) {
            AdjustEventFailure failure = new AdjustEventFailure();
            failure.eventToken = event.getEventToken();
            failure.message = TextUtils.isEmpty(config.appToken) ? "Missing app token" : "Missing event token";
            failure.timestamp = timestamp;
            Log.w(TAG, "trackEvent failed: " + failure.message);
            if (config.failedListener != null) {
                config.failedListener.onFinishedEventTrackingFailed(failure);
            }
            return;
        }
        AdjustEventSuccess success = new AdjustEventSuccess();
        success.eventToken = event.getEventToken();
        success.message = "Event " + event.getEventToken()
                + (event.getRevenue() == null ? "" : " revenue " + event.getRevenue() + " " + event.getCurrency())
                + " tracked";
        success.timestamp = timestamp;
        Log.d(TAG, success.message);
        if (config.succeededListener != null) {
            config.succeededListener.onFinishedEventTrackingSucceeded(success);
        }
    }

    public static void setPushToken(String token, Context context) {
        pushToken = token;
        Log.d(TAG, "push token " + token);
    }

    /**
     * Only logs; in the Adjust SDK, onResume and onPause drive session tracking.
     */
    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    public static AdjustConfig getConfig() {
        return config;
    }

    public static List<AdjustEvent> getTrackedEvents() {
        return trackedEvents;
    }

    public static String getPushToken() {
        return pushToken;
    }
}

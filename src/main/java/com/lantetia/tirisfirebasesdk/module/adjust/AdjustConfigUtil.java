/*
 * Wraps Adjust attribution setup and purchase-revenue tracking in a lazily created shared
 * instance. init must run first: it stores the context, app token and event-token map that pay and
 * setPushToken later read, and starts Adjust in production or sandbox mode. It also hooks activity
 * resume and pause into Adjust when given an Application, and asks Firebase for an instance ID to
 * hand to Adjust as the push token. pay looks up an Adjust event token by key and reports the
 * amount as USD revenue.
 */
package com.lantetia.tirisfirebasesdk.module.adjust;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;

import java.util.HashMap;

@Deprecated
public class AdjustConfigUtil {

    private static AdjustConfigUtil adjustConfigUtil;
    private String appToken;
    /**
     * Maps caller keys to Adjust event tokens; values are read with toString, so the string form
     * of each value is what Adjust receives. Null until init runs.
     */
    private HashMap eventToken;
    private Context context;
    private boolean isRelese;

    /**
     * Double-checked lazy creation under the class lock, so concurrent first calls share one
     * instance.
     */
    public static AdjustConfigUtil getInstance() {

        if (adjustConfigUtil == null) {
            synchronized (AdjustConfigUtil.class) {
                if (adjustConfigUtil == null) {
                    adjustConfigUtil = new AdjustConfigUtil();
                }
            }
        }
        return adjustConfigUtil;

    }

    public void init(Context context, String appToken, HashMap eventToken, boolean isRelese) {
        this.context = context;
        this.appToken = appToken;
        this.eventToken = eventToken;
        this.isRelese = isRelese;
        // isRelese true selects the production environment, false the sandbox; false also turns on
        // verbose Adjust logging below.
        AdjustConfig config = new AdjustConfig(context, appToken, isRelese ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX);
        Adjust.onCreate(config);
        if (!isRelese) {
            config.setLogLevel(LogLevel.VERBOSE);
        }
        // Lifecycle forwarding is registered only when the context is the Application itself; an
        // Activity or other context gets no resume or pause reporting from this class.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        }

        // Runs after this.context is assigned, because the asynchronous callback passes that field
        // to Adjust.
        setPushToken();

        // Both listeners only log the outcome as JSON; tracking results are never passed back to
        // callers.
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure adjustEventFailure) {
                GCLogger.debug("adjust failed= " + new Gson().toJson(adjustEventFailure));
            }
        });
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess adjustEventSuccess) {
                GCLogger.debug("adjust succee= " + new Gson().toJson(adjustEventSuccess));
            }
        });
    }

    public void pay(double amount, String payToken) {

        // Before init, or when init was given a null map, payments are dropped without any signal.
        if (eventToken == null) {
            return;
        }
        // payToken must be a key of the map: a missing key makes get return null and the toString
        // call throw NullPointerException. Example: pay(4.99, "gem_pack") with an entry for
        // gem_pack sends revenue 4.99 USD under that entry's token.
        AdjustEvent event = new AdjustEvent(eventToken.get(payToken).toString());
        event.setRevenue(amount, "USD");
        Adjust.trackEvent(event);

    }

    public void setPushToken() {

        try {

            // The token arrives later on a Task callback, not as a return value; a failed task is
            // ignored and Adjust gets no push token. The try block only covers exceptions thrown
            // while registering the listener.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        // Handle Getting new FCM registration token failed
                        return;
                    }
                    // Get new FCM registration token
                    String token = task.getResult().getToken();
                    // Set push token to Adjust
                    Adjust.setPushToken(token, context);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Static, so it holds no reference to the outer instance; Adjust session tracking needs only
     * resume and pause, so the other callbacks are empty.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}

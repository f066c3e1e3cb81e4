/*
 * Configures the SDK once at application start through its builder, with release endpoints,
 * logging and sign-in on, the web client id from resources, event tokens keyed google and other,
 * and the project id, client id and version held in the fields.
 */
package com.selvatia.artol;

import android.app.Application;

import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;

import java.util.HashMap;

public class MyApplication extends Application {
    private String ProjectId = "sword-art-ol";
    private String ClientID = "YOUR_CLIENT_ID";
    private String Version = "1.0.0";
    @Override
    public void onCreate() {
        super.onCreate();
        HashMap<String, String> adjustEvent = new HashMap<String, String>();
        adjustEvent.put("google", "YOUR_ADJUST_EVENT_TOKEN_GOOGLE");
        adjustEvent.put("other", "YOUR_ADJUST_EVENT_TOKEN_OTHER");
        new XCKConfigure.Builder()
                .isReleaseUrl(true)
                .setContext(this)
                .isLog(true)
                .isSignInWith(true)
                .setFireBaseRequestIdToken(getString(R.string.default_web_client_id))
                .setAdjust("YOUR_ADJUST_APP_TOKEN", adjustEvent)
                .setProjectIdAndAppIdAndVersion(ProjectId, ClientID, Version)
                .build();
    }
}

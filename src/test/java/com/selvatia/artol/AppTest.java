package com.selvatia.artol;

import android.app.Dialog;
import android.os.Looper;

import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.pellalix.MainActivity;
import com.selvatia.backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the backend replacement on a free loopback port (the app's hosts point at
 * it), the app started as Android starts it, and a wait that runs the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The backend's settings; a test class may change them in its own @BeforeClass. */
    protected static final Map<String, String> SETTINGS = new HashMap<>();
    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        SETTINGS.put("pay_style", "1");
        SETTINGS.put("lv_limit", "10");
        backend = new BackendServer(SETTINGS).start("127.0.0.1", 0);
        System.setProperty("xck.host", "http://127.0.0.1:" + backend.getPort());
        System.setProperty("xck.udp.host", "127.0.0.1");
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Starts MainActivity once MyApplication's SDK init has stored the backend's settings. */
    protected static MainActivity startGame() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SharedPreferencesUtil.getInt("pay_type", -1) != -1;
            }
        });
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}

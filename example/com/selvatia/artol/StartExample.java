/*
 * Runs the app under Robolectric through a full login and pay sequence against a BackendServer on
 * a loopback port, and plays only the game's calls and the player's taps. startBackend runs once
 * before the test and points the app at that server through the xck.host and xck.udp.host system
 * properties. play first waits for the app's start to store pay_type, then builds MainActivity,
 * logs in as Guest, reports a role, and pays. Each step advances by idling the main looper in
 * loops, because HttpUtils delivers its answers through posts to the main thread.
 */
package com.selvatia.artol;

import android.app.Dialog;
import android.os.Looper;

import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.pellalix.MainActivity;
import com.pellalix.channelagent.Accessor;
import com.pellalix.channelagent.LoginData;
import com.pellalix.channelagent.PayRequest;
import com.pellalix.channelagent.UserInfo;
import com.selvatia.backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start's example (not a test): the backend replacement on 127.0.0.1, the real app under
 * Robolectric, and only the game's side and the player's taps played here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * A single-slot array lets the anonymous login listener store its result in a final static
     * field. play polls this slot until it is non-null.
     */
    private static final LoginData[] login = new LoginData[1];

    @BeforeClass
    public static void startBackend() throws Exception {
        Map<String, String> settings = new HashMap<>();
        settings.put("pay_style", "1");
        settings.put("lv_limit", "10");
        // Port 0 lets the server pick any free port, and getPort returns the port actually bound,
        // which then goes into the xck.host URL.
        BackendServer backend = new BackendServer(settings).start("127.0.0.1", 0);
        System.setProperty("xck.host", "http://127.0.0.1:" + backend.getPort());
        System.setProperty("xck.udp.host", "127.0.0.1");
        // Sends Robolectric's Logcat output, including the SDK's Log.d lines, to standard output.
        ShadowLog.stream = System.out;
        System.out.println("== backend replacement on http://127.0.0.1:" + backend.getPort() + "/api/v1/");
    }

    @Test
    public void play() throws Exception {
        System.out.println("== the app starts (MyApplication, then MainActivity)");
        // getInt returns -1 while pay_type is unset, so the loop idles the main looper until the
        // app's start writes the value. The loop has no upper bound and returns only once that
        // write happens.
        while (SharedPreferencesUtil.getInt("pay_type", -1) == -1) {
            runMainLooper();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The listener is set before Login is called, so the callback that fills login[0] is
        // already in place when the answer arrives.
        Accessor.SetLoginListener(new Accessor.LoginListener() {
            @Override
            public void OnLogin(LoginData loginData) {
                login[0] = loginData;
            }
        });

        System.out.println("== the game calls Login(); the player taps Guest in the picker");
        Accessor.Singleton().Login();
        // The picker is the latest dialog that Login showed. Clicking tv_guest starts the guest
        // login, whose answer reaches the listener through the main looper.
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.tv_guest).performClick();
        while (login[0] == null) {
            runMainLooper();
        }
        System.out.println("== login: account id " + login[0].GetAccountId() + ", token " + login[0].GetToken());

        System.out.println("== the game reports its role and RoleLogin");
        UserInfo role = new UserInfo();
        role.SetRoleId(456456464L);
        role.SetRoleName("Ardel");
        role.SetZoneName("dn1");
        role.SetRoleLevel(12);
        role.SetVip(1);
        Accessor.Singleton().OnUserInfoGet(role);
        Accessor.Singleton().OnBehaviourTrigger("RoleLogin");

        System.out.println("== the game calls Pay for 99 (600 diamonds)");
        PayRequest request = new PayRequest();
        request.SetOrderId("game-order-1");
        request.SetCurrencyAmount(99);
        request.SetCurrencyName("diamond");
        request.SetMoneyAmount(999);
        Accessor.Singleton().Pay(request);
        // One idle lets Pay show its progress dialog before that dialog is read back as the latest
        // one.
        runMainLooper();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits at most 10000 ms for the progress dialog to close, and the printed message depends
        // on whether it is still showing afterwards.
        long end = System.currentTimeMillis() + 10000;
        while (progress.isShowing() && System.currentTimeMillis() < end) {
            runMainLooper();
        }
        System.out.println(progress.isShowing() ? "== pay: still waiting for the store"
                : "== pay ended: the store's billing flow closed with no purchase (unpaid)");
        activity.finish();
    }

    /**
     * Runs every task queued on the main looper, then sleeps 10 ms so that background threads,
     * such as the HTTP executor's, can make progress before the next idle.
     */
    private static void runMainLooper() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}

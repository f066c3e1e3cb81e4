/*
 * Checks XCKConfigure's core: init storing the server settings before calling the init callback,
 * init errors, uploaded events and UDP log lines. Init finishes asynchronously, so tests wait
 * before asserting, either for pay_type to be stored or for the callback list to fill. The start's
 * own init has to finish first, or its callback would land in a list set up for another call.
 */
package com.selvatia.artol;

import android.os.Build;

import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.presenter.InitPresenter;
import com.lantetia.tirisfirebasesdk.module.login.utils.DeviceUtils;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.utils.socket.UDPSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static org.junit.Assert.*;

public class SdkCoreTest extends AppTest {

    private static XCKConfigure sdk() {
        return XCKConfigure.getIntance();
    }

    /**
     * -1 is the default for a pay_type that was never stored.
     */
    private static void awaitInit() throws Exception {
        await(() -> SharedPreferencesUtil.getInt("pay_type", -1) != -1);
    }

    /**
     * On success the callback records the stored settings joined in the order pay_type, is_log,
     * payview, return_url, request_country, lv_limit. On error it records "error " plus the
     * message.
     */
    private static List<String> tellInit() {
        List<String> told = new ArrayList<>();
        sdk().setInitCall(new XCKConfigure.initCall() {
            public void success(String v) {
                told.add(SharedPreferencesUtil.getInt("pay_type", -1) + "," + SharedPreferencesUtil.getInt("is_log", -1) + ","
                        + SharedPreferencesUtil.getString("payview", "") + "," + SharedPreferencesUtil.getString("return_url", "") + ","
                        + SharedPreferencesUtil.getString("request_country", "") + "," + SharedPreferencesUtil.getInt("lv_limit", -1));
            }

            public void error(String v) {
                told.add("error " + v);
            }
        });
        return told;
    }

    @Test
    public void startInitStoresServerSettingsBeforeTellingInitCall() throws Exception {
        // Values go in as strings and come back converted: pay_style "3" is stored as pay_type 3,
        // and is_log "false" as 0.
        SETTINGS.put("pay_style", "3");
        SETTINGS.put("lv_limit", "7");
        SETTINGS.put("is_log", "false");
        SETTINGS.put("payview", "http://pv");
        SETTINGS.put("return_url", "http://ret");
        SETTINGS.put("request_country", "TW");
        List<String> told = tellInit();
        await(() -> !told.isEmpty());
        assertEquals("3,0,http://pv,http://ret,TW,7", told.get(0));
        // The init request carries the project id, the app id and the device's unique id as imei.
        Map<String, Object> init = backend.getLastInit();
        assertEquals("sword-art-ol", init.get("project_id"));
        assertEquals("YOUR_CLIENT_ID", init.get("app_id"));
        assertEquals(DeviceUtils.getuniqueId(), init.get("imei"));
    }

    @Test
    public void refusedOrUnreachableInitTellsError() throws Exception {
        awaitInit();
        List<String> told = tellInit();
        // An empty app id is refused with "missing app_id", and port 1 on the local host is
        // expected to refuse the connection. Each call is awaited before the next, so their order
        // in told is known.
        new InitPresenter().init("sword-art-ol", "", "id", "1.0.20");
        await(() -> told.size() == 1);
        new InitPresenter() {
            public String getUrl() {
                return "http://127.0.0.1:1/api/v1/game/init";
            }
        }.init("sword-art-ol", "YOUR_CLIENT_ID", "id", "1.0.20");
        await(() -> told.size() == 2);
        assertEquals("error missing app_id", told.get(0));
        assertTrue(told.get(1), told.get(1).startsWith("error java.net.ConnectException"));
    }

    /**
     * Matches on deviceId too, so only documents from this device's advert id count.
     */
    private static Map<?, ?> doc(String type, String deviceId) {
        for (Map<String, Object> d : backend.getDocuments()) {
            if (type.equals(d.get("doc_type")) && deviceId.equals(((Map<?, ?>) d.get("source")).get("deviceId"))) return d;
        }
        return null;
    }

    @Test
    public void eventsUploadWithDeviceFields() throws Exception {
        awaitInit();
        String id = sdk().getAdvertId();
        Map<String, Object> extra = new HashMap<>();
        extra.put("orderAmount", "4.99");
        sdk().sdkEvent("testEvent", extra);
        await(() -> doc("testEvent", id) != null && doc(Api.XckKey.INIT, id) != null);
        Map<?, ?> d = doc("testEvent", id), s = (Map<?, ?>) d.get("source");
        // The app id is the document index.
        assertEquals("YOUR_CLIENT_ID", d.get("index"));
        assertEquals("testEvent", s.get("ActionType"));
        assertEquals("4.99", s.get("orderAmount"));
        assertEquals("com.selvatia.artol", s.get("packageName"));
        assertEquals(Build.VERSION.RELEASE, s.get("osVersion"));
        assertEquals("en", s.get("language"));
        assertEquals("normal", s.get("screenSize"));
        assertEquals("" + RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels, s.get("displayWidth"));
    }

    private static String udpLine(String action) {
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("UDPSocket")) {
            if (i.msg.startsWith(action)) return i.msg;
        }
        return null;
    }

    @Test
    public void udpLinesGoOutOnlyWhileIsLog() throws Exception {
        awaitInit();
        SharedPreferencesUtil.putInt("is_log", 1);
        // another JVM may hold port 8888 a while: bind again (as the start does) until a line comes back
        await(() -> {
            UDPSocket.getIntance(null).startUDPSocket();
            sdk().sendMessage("testOn", 3, "boom");
            return udpLine("testOn") != null;
        });
        String line = udpLine("testOn");
        // sendMessage("testOn", 3, "boom") comes back as a testOnError[...] line sent from port
        // 8888. Its pipe-separated fields end with the 3 and the message.
        assertTrue(line, line.matches("testOnError\\[" + Pattern.quote(sdk().getAdvertId())
                + "\\|US\\|mobile\\|en\\|YOUR_CLIENT_ID\\|\\(null\\)\\|[^|]+\\|3\\|boom\\] from 127\\.0\\.0\\.1:8888"));
        // testEnd, sent after is_log is back to 1, marks that testOff had its chance to arrive.
        // The 300 ms wait covers a late testOff line before asserting that it never came.
        SharedPreferencesUtil.putInt("is_log", 0);
        sdk().sendMessage("testOff", 1, "");
        SharedPreferencesUtil.putInt("is_log", 1);
        sdk().sendMessage("testEnd", 2, "");
        await(() -> udpLine("testEnd") != null);
        Thread.sleep(300);
        assertNull(udpLine("testOff"));
    }
}

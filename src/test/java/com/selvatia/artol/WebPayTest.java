/*
 * Walks the web pay path. With pay_style 2 and pay URLs on the local backend, a pay from a role
 * above the level gate opens a dialog whose WebView loads the pay page with the order in its URL.
 * The test then plays the page's part: it calls JavaScript interface methods and asks the
 * WebViewClient whether it takes over URLs.
 */
package com.selvatia.artol;

import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.pay.bean.RequestPayData;
import com.pellalix.channelagent.Accessor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPayTest extends AppTest {

    static String host;

    /**
     * Runs before the test, so the settings are in place ahead of the startGame inside
     * PayTest.login.
     */
    @BeforeClass
    public static void webPay() {
        host = "http://127.0.0.1:" + backend.getPort();
        SETTINGS.put("pay_style", "2");
        SETTINGS.put("payview", host + "/pay");
        SETTINGS.put("return_url", host + "/ret");
    }

    static WebView payView(String gameOrderId) throws Exception {
        PayTest.pay(99, gameOrderId);
        return latestDialog().findViewById(R.id.webView);
    }

    /**
     * Calls the public no-argument method of the object registered as "android", as page script
     * would. setAccessible allows the call when that object's class is not public.
     */
    static void js(WebView view, String name) throws Exception {
        Object android = shadowOf(view).getJavascriptInterface("android");
        Method method = android.getClass().getMethod(name);
        method.setAccessible(true);
        method.invoke(android);
    }

    static boolean open(WebView view, String url) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        return client.shouldOverrideUrlLoading(view, url);
    }

    // One test: CommonParameter keeps the level gate, once passed, for the life of the JVM.
    @Test
    public void webPayPath() throws Exception {
        PayTest.login(5);
        Accessor.Singleton().OnBehaviourTrigger("RoleLogin");
        // level 5, not above lv_limit 10: the store path
        assertEquals("w-0", backend.getOrder(PayTest.payUnpaid("w-0").orderSer).get("game_order_id"));
        // Level 12, reported with a new RoleLogin, passes the gate, so the pay opens the web view.
        PayTest.role(12);
        Accessor.Singleton().OnBehaviourTrigger("RoleLogin");
        WebView view = payView("w-1");
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url.startsWith(host + "/pay?data="));
        // The order is the base64 JSON between "data=" and "&r="; the +5 skips "data=" itself.
        String data = url.substring(url.indexOf("data=") + 5, url.indexOf("&r="));
        Map<?, ?> order = new Gson().fromJson(new String(Base64.decode(data, Base64.DEFAULT)), Map.class);
        assertEquals(PayTest.SKU, order.get("productID"));
        assertEquals("w-1", order.get("orderId"));
        // Pay page links are taken over by the client and loaded in the same view.
        assertTrue(open(view, host + "/pay/card"));
        assertEquals(host + "/pay/card", shadowOf(view).getLastLoadedUrl());
        js(view, "ClosePayView");
        assertFalse(latestDialog().isShowing());
        js(payView("w-2"), "CallOriginalPay");
        RequestPayData saved = PayTest.payEnd();
        assertEquals("w-2", backend.getOrder(saved.orderSer).get("game_order_id"));
        assertFalse(PayTest.logged("Debugger", "支付成功"));
        // A return URL with an OrderId the backend doesn't know logs 20404; one with the saved
        // serial logs success.
        assertTrue(open(payView("w-3"), host + "/ret?OrderId=ORD404"));
        await(() -> PayTest.logged("Debugger", "支付失败：20404"));
        assertTrue(open(payView("w-4"), host + "/ret?OrderId=" + saved.orderSer));
        await(() -> PayTest.logged("Debugger", "支付成功：success"));
        // Logs are cleared so that the next success comes from the w-5 return, which has no
        // OrderId, closes the dialog and logs success.
        ShadowLog.clear();
        assertTrue(open(payView("w-5"), host + "/ret?amount=9.99"));
        assertFalse(latestDialog().isShowing());
        assertTrue(PayTest.logged("Debugger", "支付成功：success"));
    }
}

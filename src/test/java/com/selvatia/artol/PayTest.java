/*
 * Tests the store pay path behind Accessor.Pay after a guest login and a role report, with billing
 * from the stub client and orders and uploaded documents read back from backend. A pay opens a
 * progress dialog; payEnd waits for it to close and reads the order saved in preferences under the
 * product id, whose orderSer is the backend's key. The stub billing flow always answers as
 * cancelled, so a pay ends unpaid until a test makes a purchase owned. TestStore's owned list
 * emptying is the sign that the purchase was consumed.
 */
package com.selvatia.artol;

import android.app.Dialog;

import com.android.billingclient.api.TestStore;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.pay.bean.RequestPayData;
import com.pellalix.MainActivity;
import com.pellalix.channelagent.Accessor;
import com.pellalix.channelagent.LoginData;
import com.pellalix.channelagent.PayRequest;
import com.pellalix.channelagent.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PayTest extends AppTest {

    /**
     * A pay of 99 gets this product id; missingFieldIsToasted shows that a pay of 5 gets none.
     */
    static final String SKU = "com.swort.artol.60";

    static void role(int level) {
        UserInfo role = new UserInfo();
        role.SetRoleId(456456464L);
        role.SetRoleName("Ardel");
        role.SetZoneName("dn1");
        role.SetRoleLevel(level);
        role.SetVip(1);
        Accessor.Singleton().OnUserInfoGet(role);
    }

    /**
     * Owned purchases are cleared before logging in, so none left by an earlier test gets settled
     * by this login.
     */
    static void login(int level) throws Exception {
        startGame();
        FirebaseAuth.getInstance().signOut();
        TestStore.owned().clear();
        // A one-element array lets the lambda set the result, since captured locals must be
        // effectively final.
        LoginData[] got = {null};
        Accessor.SetLoginListener(d -> got[0] = d);
        Accessor.Singleton().Login();
        latestDialog().findViewById(R.id.tv_guest).performClick();
        await(() -> got[0] != null);
        role(level);
    }

    static void pay(int amount, String gameOrderId) {
        PayRequest request = new PayRequest();
        request.SetOrderId(gameOrderId);
        request.SetCurrencyAmount(amount);
        request.SetCurrencyName("diamond");
        // The money amount becomes the order's product_price, read back as 999.0.
        request.SetMoneyAmount(999);
        Accessor.Singleton().Pay(request);
    }

    // The store pay of 99 up to its unpaid end; the order as saved under its product id.
    static RequestPayData payUnpaid(String gameOrderId) throws Exception {
        pay(99, gameOrderId);
        return payEnd();
    }

    /**
     * Takes the dialog shown last as the pay's progress dialog, so call it right after the pay. A
     * missing saved order gives null, because Gson maps an empty string to null.
     */
    static RequestPayData payEnd() throws Exception {
        Dialog progress = latestDialog();
        await(() -> !progress.isShowing());
        return new Gson().fromJson(SharedPreferencesUtil.getString(SKU, ""), RequestPayData.class);
    }

    static boolean logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(start));
    }

    @Test
    public void roleLoginUploadsGameEvent() throws Exception {
        startGame();
        role(12);
        Accessor.Singleton().OnBehaviourTrigger("RoleLogin");
        // The upload is awaited. Level and VIP come back as the numbers 12.0 and 1.0, while the
        // role id comes back as a string.
        await(() -> source("clientGameLogin") != null);
        Map<?, ?> source = source("clientGameLogin");
        assertEquals("Ardel", source.get("GameUserName"));
        assertEquals("dn1", source.get("GameUserArea"));
        assertEquals("456456464", source.get("GameUserId"));
        assertEquals(12.0, source.get("GameUserLevel"));
        assertEquals(1.0, source.get("GameuVIPLevel"));
        assertEquals(12, SharedPreferencesUtil.getInt("lv_limit_old", 0));
        // a later event carries none of the role's fields
        login(12);
        assertFalse(source("clientAccountLogin").containsKey("GameUserName"));
    }

    static Map<?, ?> source(String docType) {
        return (Map<?, ?>) backend.getDocuments().stream().filter(d -> docType.equals(d.get("doc_type")))
                .findFirst().map(d -> d.get("source")).orElse(null);
    }

    @Test
    public void storePayEndsUnpaid() throws Exception {
        login(5);
        RequestPayData saved = payUnpaid("g-1");
        Map<String, Object> order = backend.getOrder(saved.orderSer);
        assertEquals(SKU, order.get("product_id"));
        assertEquals(999.0, order.get("product_price"));
        assertEquals("g-1", order.get("game_order_id"));
        assertEquals(false, order.get("paid"));
        assertTrue(logged("XCKSDK", "purchase inapp sku=" + SKU + " orderSer=" + saved.orderSer));
        // Code 1 is USER_CANCELED, the only answer the stub's billing flow gives, so no success is
        // logged.
        assertTrue(logged("XCKSDK", "onPurchasesUpdated code=1"));
        assertFalse(logged("Debugger", "支付成功"));
    }

    @Test
    public void paidPurchaseIsVerifiedAndConsumed() throws Exception {
        login(5);
        RequestPayData saved = payUnpaid("g-2");
        // The saved order JSON is kept so it can be written back later with an unknown serial.
        String json = SharedPreferencesUtil.getString(SKU, "");
        // Makes an owned purchase and hands it in as paid; it must be marked paid at the backend
        // and consumed.
        TestStore.pay(TestStore.own(SKU, "t-paid"));
        await(() -> TestStore.owned().isEmpty());
        assertEquals(true, backend.getOrder(saved.orderSer).get("paid"));
        assertTrue(logged("Debugger", "支付成功：success"));
        // an owned item whose saved order the backend doesn't know is consumed on the next pay
        SharedPreferencesUtil.putString(SKU, json.replace(saved.orderSer, "ORD404"));
        TestStore.own(SKU, "t-stale");
        pay(99, "g-3");
        await(() -> TestStore.owned().isEmpty());
        assertTrue(logged("Debugger", "支付失败：20404"));
    }

    @Test
    public void missingFieldIsToasted() throws Exception {
        MainActivity activity = startGame();
        role(5);
        // With no session, a pay of 5 is refused with a toast for its missing product id. A pay of
        // 99 has a product id, so the missing session is what the toast names.
        CommonParameter.getInstance().setSession(null);
        pay(5, "g-4");
        assertEquals(activity.getString(R.string.request_data_productID), ShadowToast.getTextOfLatestToast());
        pay(99, "g-5");
        assertEquals(activity.getString(R.string.request_data_session), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unconsumedPurchasesAreSettledAfterLogin() throws Exception {
        login(5);
        RequestPayData saved = payUnpaid("g-6");
        // Two purchases are owned, one of them without a saved order; logging in again must
        // consume both and mark the saved order paid.
        TestStore.own("com.swort.artol.30", "t-unsaved");
        TestStore.own(SKU, "t-saved");
        boolean[] again = {false};
        Accessor.SetLoginListener(d -> again[0] = true);
        Accessor.Singleton().Login();
        await(() -> again[0] && TestStore.owned().isEmpty());
        assertEquals(true, backend.getOrder(saved.orderSer).get("paid"));
    }
}

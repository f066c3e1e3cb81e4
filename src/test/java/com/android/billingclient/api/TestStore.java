/*
 * Test helper placed in the billing package so it can reach BillingClient's static list of owned
 * purchases and its purchases-updated listener. It adds purchases to that list and reports them as
 * paid.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

// Test-only: owned purchases, and a purchase made paid through the client's listener.
public class TestStore {

    public static List<Purchase> owned() {
        return BillingClient.ownedPurchases;
    }

    public static Purchase own(String sku, String token) throws Exception {
        // The JSON is built by plain concatenation, so the sku and token must not contain quotes.
        // The order id is "GPA." plus the token, so token "t1" gives "GPA.t1".
        Purchase p = new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                + "\",\"orderId\":\"GPA." + token + "\"}", "sig");
        owned().add(p);
        return p;
    }

    public static void pay(Purchase p) {
        // Delivers one purchase with an OK result, as the store would report a completed payment.
        BillingClient.purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(p));
    }
}

// Stand-in for Google Play Billing's Purchase: a receipt read from its original JSON, with its signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

    // Plain fields only, so the purchase survives a Gson round trip.
    private String originalJson;
    private String signature;
    private String sku;
    private String purchaseToken;
    private String orderId;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.sku = json.optString("productId");
        // This stub reads only the "purchaseToken" key, while the Play Billing Purchase first
        // takes a "token" key and falls back to "purchaseToken".
        this.purchaseToken = json.optString("purchaseToken");
        this.orderId = json.optString("orderId");
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    // The answer of BillingClient.queryPurchases.
    public static class PurchasesResult {

        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}

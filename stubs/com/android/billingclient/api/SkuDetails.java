// Stand-in for Google Play Billing's SkuDetails: a store product read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    // Plain fields only, so the details survive a Gson round trip.
    private String sku;
    private String type;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        sku = json.optString("productId");
        type = json.optString("type");
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}

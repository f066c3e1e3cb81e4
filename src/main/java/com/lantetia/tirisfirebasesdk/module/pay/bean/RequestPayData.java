package com.lantetia.tirisfirebasesdk.module.pay.bean;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

/**
 * One payment request: filled by the game, completed by the SDK, and saved as Gson JSON under the
 * product id until the purchase is verified.
 */
public class RequestPayData {

    public String gameOrderId;
    public Integer payNumber;
    public int productPrice;
    public String productAttr;
    public String productID;
    public String productName;
    public String userName;
    public String userArea;
    public String gameUserId;
    // Order serial number given by the backend when the order is submitted.
    public String orderSer;
    public int payTheWay;
    public int upayTheWay;
    public String skuType;
    public SkuDetails skuDetails;
    public Purchase purchase;
    public String stay_field1;
    public String stay_field2;
}

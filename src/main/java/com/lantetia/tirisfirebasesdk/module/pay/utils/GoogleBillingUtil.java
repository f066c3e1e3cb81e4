/*
 * Wraps one process-wide BillingClient and turns its connection, SKU query, purchase and consume
 * results into calls on four listener interfaces. The client and all listeners are static, so
 * every caller of getInstance shares them. A result whose listener is null is logged and dropped.
 * The intended order is build and wait for onSetupSuccess, then queryInventoryInApp to get
 * SkuDetails, then purchaseInApp or purchaseSubs with them, with the outcome arriving at
 * mPurchasesUpdatedListener, then consumeAsync with the purchase token. purchase,
 * queryPurchasesInApp and consumeAsync use the client without a null check, so build must have run
 * first.
 */
package com.lantetia.tirisfirebasesdk.module.pay.utils;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.pay.bean.RequestPayData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wraps the Google Play BillingClient: connects, queries SKUs, launches purchases, lists and
 * consumes owned purchases, and reports each result to the listener set for it.
 */
public class GoogleBillingUtil {

    /**
     * Created eagerly. Its only instance state is the purchases-updated listener, so all callers
     * work through the static fields below.
     */
    private static final GoogleBillingUtil mGoogleBillingUtil = new GoogleBillingUtil();
    /**
     * build replaces it whenever it is null or not ready.
     */
    private static BillingClient mBillingClient;
    /**
     * cleanListener sets this to null; results that arrive after that are logged but reach no
     * listener.
     */
    private static OnPurchaseFinishedListener mOnPurchaseFinishedListener;
    private static OnQueryFinishedListener mOnQueryFinishedListener;
    private static OnStartSetupFinishedListener mOnStartSetupFinishedListener;
    private static OnConsumeResponseListener mOnConsumeResponseListener;

    // Results of a billing flow; listeners are read when the result comes, since they may be dropped meanwhile.
    private final PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            GCLogger.debug("onPurchasesUpdated code=" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            if (mOnPurchaseFinishedListener == null) {
                return;
            }
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    GCLogger.debug("purchase orderId=" + purchase.getOrderId() + " sku=" + purchase.getSku());
                }
                mOnPurchaseFinishedListener.onPurchaseSuccess(purchases);
            } else {
                mOnPurchaseFinishedListener.onPurchaseFail(billingResult.getResponseCode());
            }
        }
    };

    private GoogleBillingUtil() {
    }

    public static GoogleBillingUtil getInstance() {
        return mGoogleBillingUtil;
    }

    /**
     * The setters return this so calls can chain, for example
     * getInstance().setOnStartSetupFinishedListener(l).build(context).
     */
    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        mOnPurchaseFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener listener) {
        mOnQueryFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        mOnStartSetupFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnConsumeResponseListener(OnConsumeResponseListener listener) {
        mOnConsumeResponseListener = listener;
        return this;
    }

    // Makes the client and connects, unless a client is already connected.
    public GoogleBillingUtil build(Context context) {
        // A ready client is reused and no setup callback fires again, so a caller that waits for
        // onSetupSuccess after a second build gets no call. A null or disconnected client is
        // replaced, and a new connection is started.
        if (mBillingClient == null || !mBillingClient.isReady()) {
            // The billing library requires enablePendingPurchases before build will succeed, and
            // every flow result of this client goes to mPurchasesUpdatedListener.
            mBillingClient = BillingClient.newBuilder(context)
                    .setListener(mPurchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    GCLogger.debug("onBillingSetupFinished code=" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    if (mOnStartSetupFinishedListener == null) {
                        return;
                    }
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        mOnStartSetupFinishedListener.onSetupSuccess();
                    } else {
                        mOnStartSetupFinishedListener.onSetupFail(billingResult.getResponseCode());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    GCLogger.debug("onBillingServiceDisconnected");
                    if (mOnStartSetupFinishedListener != null) {
                        mOnStartSetupFinishedListener.onSetupError();
                    }
                }
            });
        }
        return this;
    }

    // Queries the in-app SKU details of data.productID.
    public void queryInventoryInApp(RequestPayData data) {
        // Without a ready client the query is never attempted, and the listener gets onQueryError
        // at once, on the calling thread.
        if (mBillingClient == null || !mBillingClient.isReady()) {
            GCLogger.debug("queryInventoryInApp: not connected");
            if (mOnQueryFinishedListener != null) {
                mOnQueryFinishedListener.onQueryError();
            }
            return;
        }
        // Only the INAPP type is queried. The same string is handed to onQuerySuccess, which tells
        // the listener which type the details belong to.
        final String skuType = BillingClient.SkuType.INAPP;
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(data.productID))
                .setType(skuType)
                .build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                GCLogger.debug("onSkuDetailsResponse code=" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                if (mOnQueryFinishedListener == null) {
                    return;
                }
                // An OK answer can carry an empty list, for example for a product id the store
                // does not know. That case goes to onQuerySuccess, not onQueryFail.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    mOnQueryFinishedListener.onQuerySuccess(skuType, skuDetailsList);
                } else {
                    mOnQueryFinishedListener.onQueryFail(billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * purchaseInApp and purchaseSubs run the same flow; the product type comes from skuDetails,
     * not from which method was called.
     */
    public void purchaseInApp(Activity activity, String orderSer, SkuDetails skuDetails) {
        purchase(activity, orderSer, skuDetails);
    }

    public void purchaseSubs(Activity activity, String orderSer, SkuDetails skuDetails) {
        purchase(activity, orderSer, skuDetails);
    }

    // Launches the billing flow; the order serial goes along as the obfuscated account id.
    private void purchase(Activity activity, String orderSer, SkuDetails skuDetails) {
        GCLogger.debug("purchase " + skuDetails.getType() + " sku=" + skuDetails.getSku() + " orderSer=" + orderSer);
        // The order serial rides with the purchase in the flow params, next to the SKU details.
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(orderSer)
                .build();
        // Only a failed launch is handled here; the outcome of a launched flow arrives later at
        // mPurchasesUpdatedListener.
        BillingResult result = mBillingClient.launchBillingFlow(activity, params);
        // A failed launch goes to onPurchaseError with no code, whereas onPurchaseFail carries the
        // store's response code.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            GCLogger.debug("launchBillingFlow failed code=" + result.getResponseCode() + " " + result.getDebugMessage());
            if (mOnPurchaseFinishedListener != null) {
                mOnPurchaseFinishedListener.onPurchaseError();
            }
        }
    }

    // The owned, unconsumed in-app purchases; an empty list when there are none or the query fails.
    public List<Purchase> queryPurchasesInApp(boolean logResult) {
        // A synchronous query of the client's cached purchases. A non-OK code or a null list both
        // give an empty list, so the return value alone cannot tell a failure from having no
        // purchases; only the logged code can.
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = new ArrayList<>();
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && result.getPurchasesList() != null) {
            purchases.addAll(result.getPurchasesList());
        }
        if (logResult) {
            GCLogger.debug("queryPurchasesInApp code=" + result.getResponseCode() + " count=" + purchases.size());
        }
        return purchases;
    }

    public void consumeAsync(String purchaseToken) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // The consumed token comes back in the callback and is passed to onConsumeSuccess, so one
        // listener serving several consumes can match each answer to its purchase.
        mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                GCLogger.debug("onConsumeResponse code=" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                if (mOnConsumeResponseListener == null) {
                    return;
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mOnConsumeResponseListener.onConsumeSuccess(token);
                } else {
                    mOnConsumeResponseListener.onConsumeFail(billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * Drops all four listeners but leaves the client connected, so later results are logged and
     * then ignored.
     */
    public static void cleanListener() {
        mOnPurchaseFinishedListener = null;
        mOnQueryFinishedListener = null;
        mOnStartSetupFinishedListener = null;
        mOnConsumeResponseListener = null;
    }

    /**
     * Ends the connection but keeps the client object, so the next build sees isReady false and
     * makes a new client.
     */
    public static void endConnection() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
    }

    /**
     * Success gets the purchase list, Fail gets the store's response code, and Error gets no code;
     * Error is used only when the flow could not be launched.
     */
    public interface OnPurchaseFinishedListener {
        void onPurchaseSuccess(List<Purchase> list);

        void onPurchaseFail(int responseCode);

        void onPurchaseError();
    }

    /**
     * onQueryError is used only when the client is not ready, while onQueryFail carries the
     * store's code.
     */
    public interface OnQueryFinishedListener {
        void onQuerySuccess(String skuType, List<SkuDetails> list);

        void onQueryFail(int responseCode);

        void onQueryError();
    }

    /**
     * onSetupFail reports a setup result other than OK, and onSetupError reports a lost service
     * connection.
     */
    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();

        void onSetupFail(int responseCode);

        void onSetupError();
    }

    public interface OnConsumeResponseListener {
        void onConsumeSuccess(String purchaseToken);

        void onConsumeFail(int responseCode);
    }
}

/*
 * Takes an in-app payment from the game's request through to server confirmation, as a lazily
 * created singleton that init registers as the billing helper's purchase, query, setup and consume
 * listener. requestPayment checks the request. It then either creates an order at once or opens a
 * web page whose script can close the page or ask for the store purchase. createOrde saves the
 * order as JSON under its product id, selectPay queries the product, onQuerySuccess launches the
 * purchase, and onPurchaseSuccess passes the receipt to orderVerify, which consumes it and clears
 * the record once the server accepts it. The order in progress sits in mRequestPayData between
 * these asynchronous steps, while the saved record lets queryPurchasesInApp and isPurchases finish
 * purchases that were paid but never verified. requestPayment must run first, since it sets the
 * activity, result callback and progress dialog that later steps read.
 */
package com.lantetia.tirisfirebasesdk.module.pay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.dialog.CommonBaseDialog;
import com.lantetia.tirisfirebasesdk.module.login.utils.LoadDialogUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.ToastUtil;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.RequestPayCall;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;
import com.lantetia.tirisfirebasesdk.module.pay.bean.OrderBean;
import com.lantetia.tirisfirebasesdk.module.pay.bean.PriceBean;
import com.lantetia.tirisfirebasesdk.module.pay.bean.RequestPayData;
import com.lantetia.tirisfirebasesdk.module.pay.presenter.OrderPricePresenter;
import com.lantetia.tirisfirebasesdk.module.pay.presenter.OrderSubmitPresenter;
import com.lantetia.tirisfirebasesdk.module.pay.presenter.OrderVerifyPresenter;
import com.lantetia.tirisfirebasesdk.module.ugame.UGameUtil;
import com.lantetia.tirisfirebasesdk.module.view.PopupWindowUtils;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayUtil implements GoogleBillingUtil.OnPurchaseFinishedListener,
        GoogleBillingUtil.OnQueryFinishedListener,
        GoogleBillingUtil.OnStartSetupFinishedListener,
        GoogleBillingUtil.OnConsumeResponseListener {

    /**
     * Billing helper, built and wired to this object by init; cleanListener and endConnection set
     * it back to null so the next init builds a new one.
     */
    private GoogleBillingUtil mGoogleBillingUtil;
    /**
     * Activity of the latest requestPayment, used for the purchase flow, the deep-link intent, the
     * progress dialog and the analytics logger.
     */
    private Activity mActivity;
    /**
     * Singleton instance, created on first use by getInstance.
     */
    static PayUtil mPayUtil;
    /**
     * Order in progress, shared by the asynchronous billing callbacks; it starts as an empty
     * object, selectPay replaces it, and onPurchaseError, the setup failures and onConsumeFail set
     * it to null.
     */
    private RequestPayData mRequestPayData = new RequestPayData();
    /**
     * Result callback of the latest requestPayment; it receives 0 and "success", or an error code
     * and message.
     */
    private RequestPayCall mRequestPayCall;
    /**
     * Progress dialog, created anew by each requestPayment and hidden when the flow ends on the
     * success and failure paths.
     */
    private LoadDialogUtil progressDialogUtil;
    /**
     * Web payment dialog; the page script and the WebView client dismiss it.
     */
    private CommonBaseDialog commonBaseDialog;
    /**
     * Set when the page first navigates outside Api.url_web, so that event is reported only once
     * per payment; requestPayment resets it.
     */
    private boolean isOhter = false;

    private PayUtil() {
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both passed the outer check from each creating an instance.
     */
    public static PayUtil getInstance() {
        if (mPayUtil == null) {
            synchronized (PayUtil.class) {
                if (mPayUtil == null) {
                    mPayUtil = new PayUtil();
                }
            }
        }
        return mPayUtil;
    }

    /**
     * Builds the helper only when none exists, so repeated calls keep the same listeners. Methods
     * that query or consume call this first, so the helper is present even after cleanListener or
     * endConnection.
     */
    public void init(Context context) {
        if (mGoogleBillingUtil == null) {
            mGoogleBillingUtil = GoogleBillingUtil.getInstance()
                    .setOnPurchaseFinishedListener(this)
                    .setOnQueryFinishedListener(this)
                    .setOnStartSetupFinishedListener(this)
                    .setOnConsumeResponseListener(this)
                    .build(context);
        }
    }

    //Google 购买支付成功回调
    @Override
    public void onPurchaseSuccess(List<Purchase> mListPurchase) {
        GCLogger.debug(" onPurchaseSuccess" + new Gson().toJson(mListPurchase));
        XCKConfigure.getIntance().sendMessage("clientGooglePay", 2, "");
        // Only the first purchase in the list is verified.
        if (!mListPurchase.isEmpty() && mListPurchase.size() > 0) {
            // The order is null after an error or failure callback, so it is rebuilt from the JSON
            // record createOrde saved under the product id; with no record, the method returns and
            // the purchase stays unverified and unconsumed.
            if (mRequestPayData == null) {
                mRequestPayData = getListOrderBean(mListPurchase.get(0).getSku());
                if (mRequestPayData == null) {
                    return;
                }
                mRequestPayData.purchase = mListPurchase.get(0);
            } else {
                mRequestPayData.purchase = mListPurchase.get(0);
            }
            //后台验证
            orderVerify(mRequestPayData, true);
            //Facebook事件
            if (mRequestPayData != null) {
                // Pay id 1 makes faceBookPurchase divide the price by 100, so a productPrice of
                // 499 is logged as 4.99.
                faceBookPurchase(mRequestPayData.productPrice, 1);
            }
        }
    }

    //Google 购买回调失败
    @Override
    public void onPurchaseFail(int responseCode) {
        XCKConfigure.getIntance().sendMessage("clientGooglePay", 3, "onPurchaseFail=" + responseCode);
        // An item that is still owned was paid for but not consumed, so isPurchases sends it for
        // verification against the saved order record.
        if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            isPurchases(mRequestPayData.productID);
            ToastUtil.toast("Failure to purchase since item is already owned");
        } else {
            if (progressDialogUtil != null) {
                progressDialogUtil.hideProgressDialog();
            }
        }
        GCLogger.debug("onPurchaseFail responseCode =" + responseCode);
    }

    /**
     * Returns true when the store still holds an unconsumed purchase of productID, and sends each
     * such purchase to orderVerify with the saved order. With no record, or when reading it
     * throws, it returns false. When the store lists no purchases at all, it clears the product's
     * record and returns false.
     */
    private boolean isPurchases(String productID) {
        init(mActivity);
        List<Purchase> mList = mGoogleBillingUtil.queryPurchasesInApp(true);
        if (mList != null && !mList.isEmpty() && mList.size() > 0) {
            // Local copy read from storage; it shadows the field, so the order in progress is left
            // as it is.
            RequestPayData mRequestPayData = null;
            try {
                mRequestPayData = getListOrderBean(productID);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (mRequestPayData == null) {
                return false;
            }
            boolean isPurchases = false;
            for (final Purchase purchase : mList) {
                synchronized (PayUtil.getInstance()) {
                    if (purchase.getSku().equals(productID)) {
                        isPurchases = true;
                        mRequestPayData.purchase = purchase;
                        // If verification succeeds, the purchase is consumed and the record
                        // cleared, so a later call finds nothing for this product.
                        orderVerify(mRequestPayData, false);
                    }
                }
            }
            return isPurchases;
        } else {
            SharedPreferencesUtil.putString(productID, "");
            return false;
        }
    }

    //Google 购买回调错误
    @Override
    public void onPurchaseError() {
        GCLogger.debug("onPurchaseError ");
        // With the order dropped, a later onPurchaseSuccess rebuilds it from the saved record.
        mRequestPayData = null;
    }

    //Google 查询商品回调成功
    @Override
    public void onQuerySuccess(String skuType, List<SkuDetails> mListSkuDetails) {
        XCKConfigure.getIntance().sendMessage("clientGoogleQuery", 2, "");
        // The purchase starts only for an in-app query with at least one result and an order in
        // progress; the first SkuDetails is kept on the order and passed with orderSer to the
        // purchase flow.
        if (skuType == BillingClient.SkuType.INAPP) {
            if (!mListSkuDetails.isEmpty() && mListSkuDetails.size() > 0) {
                if (mRequestPayData != null) {
                    mRequestPayData.skuDetails = mListSkuDetails.get(0);
                    XCKConfigure.getIntance().sendMessage("clientGooglePay", 1, "");
                    mGoogleBillingUtil.purchaseInApp(mActivity, mRequestPayData.orderSer, mRequestPayData.skuDetails);
                    return;
                }
            }
        }
        // An empty result ends the flow by hiding the progress dialog; a non-empty result with no
        // order in progress does nothing.
        if (mListSkuDetails.isEmpty()) {
            progressDialogUtil.hideProgressDialog();
            GCLogger.debug("onQuerySuccess  The product is empty = " + new Gson().toJson(mListSkuDetails));
        }

    }

    //Google 查询商品回调失败
    @Override
    public void onQueryFail(int responseCode) {
        XCKConfigure.getIntance().sendMessage("clientGoogleQuery", 3, "onQueryFail=" + responseCode);
        GCLogger.debug("onQueryFail responseCode = " + responseCode);
        if (progressDialogUtil != null) {
            progressDialogUtil.hideProgressDialog();
        }
    }

    //Google 查询商品回调错误
    @Override
    public void onQueryError() {
        GCLogger.debug("onQueryError ");
        if (progressDialogUtil != null)
            progressDialogUtil.hideProgressDialog();
    }

    //Google 连接成功回调
    @Override
    public void onSetupSuccess() {
        GCLogger.debug("onSetupSuccess ");
    }

    //Google 连接失败回调
    @Override
    public void onSetupFail(int responseCode) {
        GCLogger.debug("onSetupFail responseCode=" + responseCode);
        // Clears the order, hides the dialog and passes the setup response code to the game
        // callback.
        mRequestPayData = null;
        if (progressDialogUtil != null) {
            progressDialogUtil.hideProgressDialog();
        }
        if (mRequestPayCall != null) {
            mRequestPayCall.call(responseCode, "onSetupFail");
        }
    }

    //Google 连接错误回调
    @Override
    public void onSetupError() {
        GCLogger.debug("onSetupError ");
        mRequestPayData = null;
        if (mRequestPayCall != null) {
            // Passes the fixed code -4 to the game callback.
            mRequestPayCall.call(-4, "onSetupError");
        }
    }

    //Google 消耗成功回调
    @Override
    public void onConsumeSuccess(String purchaseToken) {
        // orderVerify clears the saved record right after it starts the consume, so only reporting
        // and logging remain here.
        XCKConfigure.getIntance().sendMessage("clientConsumptionGoods", 2, "");
        //消耗完成
        GCLogger.debug("onConsumeSuccess purchaseToken = " + purchaseToken);
        if (mRequestPayData == null) {

        }
    }

    //Google 后台验证
    public void orderVerify(final RequestPayData mRequestPayData, final boolean isShow) {
        // Sends the purchase to the server with pay_from 0, the server order number and the game
        // user id; the receipt is a JSON object holding the store signature and the original
        // purchase JSON. The parameter shadows the field, so the callbacks act on the order passed
        // in, not on whatever order is in progress when they run.
        XCKConfigure.getIntance().sendMessage("clientVerifyOrder", 1, "");
        OrderVerifyPresenter mOrderVerifyPresenter = new OrderVerifyPresenter();
        Map<String, Object> mMap = CommonParameter.getInstance().getMap();
        mMap.put("pay_from", 0);
        mMap.put("order_id", mRequestPayData.orderSer);
        mMap.put("game_user_id", mRequestPayData.gameUserId);
        Map<String, String> map = new HashMap<>();
        map.put("mSignature", mRequestPayData.purchase.getSignature());
        map.put("mOriginalJson", mRequestPayData.purchase.getOriginalJson());
        mMap.put("receipt_data", new Gson().toJson(map));
        // On success it hides the dialog, reports success, consumes the purchase so the product
        // can be bought again, and clears the saved record.
        mOrderVerifyPresenter.orderVerify(mMap, new ResponseCall<BaseBean<Object>>() {
            @Override
            public void call(BaseBean<Object> pDataBaseBean) {
                XCKConfigure.getIntance().sendMessage("clientVerifyOrder", 2, "");
                if (progressDialogUtil != null) {
                    progressDialogUtil.hideProgressDialog();
                }
                if (mRequestPayCall != null) {
                    mRequestPayCall.call(0, "success");
                }
                mGoogleBillingUtil.consumeAsync(mRequestPayData.purchase.getPurchaseToken());
                SharedPreferencesUtil.putString(mRequestPayData.productID, "");
                XCKConfigure.getIntance().sendMessage("clientSdkPayLogic", 2, "");
            }

            @Override
            public void error(int code, String pMassage) {
                XCKConfigure.getIntance().sendMessage("clientVerifyOrder", 3, pMassage);
                if (progressDialogUtil != null) {
                    progressDialogUtil.hideProgressDialog();
                }
                if (mRequestPayCall != null) {
                    mRequestPayCall.call(code, pMassage);
                }
                // Only these two codes also consume the purchase and clear the record. For any
                // other code both stay in place, so queryPurchasesInApp or isPurchases can find
                // the purchase and verify it again later.
                if (code == 20404 || code == 20401) {
                    mGoogleBillingUtil.consumeAsync(mRequestPayData.purchase.getPurchaseToken());
                    SharedPreferencesUtil.putString(mRequestPayData.productID, "");
                }
                XCKConfigure.getIntance().sendMessage("clientSdkPayLogic", 3, "");
                GCLogger.debug("massage = " + pMassage);
            }
        });
    }

    /**
     * Reads the order that createOrde saved under the product id and parses it with Gson. A
     * missing entry returns null, and so does an entry cleared by writing an empty string.
     */
    private RequestPayData getListOrderBean(String productID) {
        RequestPayData mRequestPayData = null;
        String mListOrder = SharedPreferencesUtil.getString(productID, "");
        if (!TextUtils.isEmpty(mListOrder)) {
            mRequestPayData = new Gson().fromJson(mListOrder, RequestPayData.class);
        } else {
            GCLogger.debug("getListOrderBean null ");
        }
        return mRequestPayData;
    }

    //Google 消耗失败回调
    @Override
    public void onConsumeFail(int responseCode) {
        XCKConfigure.getIntance().sendMessage("clientConsumptionGoods", 3, "onConsumeFail=" + responseCode);
        GCLogger.debug("onConsumeFail responseCode = " + responseCode);
        // Clears the order, hides the dialog and passes the store's response code to the game
        // callback.
        mRequestPayData = null;
        if (progressDialogUtil != null) {
            progressDialogUtil.hideProgressDialog();
        }
        if (mRequestPayCall != null) {
            mRequestPayCall.call(responseCode, "onConsumeFail");
        }
    }

    //调用支付
    public void requestPayment(Activity activity, RequestPayData mData, RequestPayCall mRequestPayCall) {
        XCKConfigure.getIntance().sendMessage("clientSdkPayLogic", 1, "");
        // Each required field must be non-null and a session must exist; the first missing one
        // shows its own toast and returns without calling the game callback.
        if (mData == null) {
            ToastUtil.toast(activity.getString(R.string.request_data));
            return;
        } else {
            if (mData.gameOrderId == null) {
                ToastUtil.toast(activity.getString(R.string.request_data_gameOrderId));
                return;
            }
            if (mData.productID == null) {
                ToastUtil.toast(activity.getString(R.string.request_data_productID));
                return;
            }
            if (mData.productName == null) {
                ToastUtil.toast(activity.getString(R.string.request_data_productName));
                return;
            }
            if (mData.payNumber == null) {
                ToastUtil.toast(activity.getString(R.string.request_data_payNumber));
                return;
            }
            if (mData.userArea == null) {
                ToastUtil.toast(activity.getString(R.string.request_data_userArea));
                return;
            }
            if (mData.userName == null) {
                ToastUtil.toast(activity.getString(R.string.request_data_userName));
                return;
            }
            if (TextUtils.isEmpty(CommonParameter.getInstance().getSession())) {
                ToastUtil.toast(activity.getString(R.string.request_data_session));
                return;
            }
        }
        // Setup happens only after the checks pass. It builds the billing helper, sets the
        // activity and callback, creates a new progress dialog and resets the outside-page flag,
        // all of which the later steps read.
        init(activity);
        this.mActivity = activity;
        this.mRequestPayCall = mRequestPayCall;
        progressDialogUtil = new LoadDialogUtil();
        isOhter = false;
        //选择支付方式
        showSelectPaymentDialog(activity, mData);
        // The start event carries only the game user id.
        Map<String, Object> map = new HashMap<>();
        map.put("GameUserId", mData.gameUserId);
        XCKConfigure.getIntance().sdkEvent("clientPayStart", map);
    }


    //查询未消耗商品，有订单记录的进行后台验证，否则直接消耗
    public void queryPurchasesInApp(Context activity) {
        // Runs only with a saved session. An unconsumed purchase with no order record is consumed
        // at once. The first purchase that has a record is verified and the loop stops, so any
        // further purchases wait for a later call.
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getString("session", ""))) {
            init(activity);
            //查询是否有未消耗商品
            List<Purchase> mList = mGoogleBillingUtil.queryPurchasesInApp(true);
            if (!mList.isEmpty() && mList.size() > 0) {
                for (Purchase purchase : mList) {
                    RequestPayData mRequestPayData = getListOrderBean(purchase.getSku());
                    if (mRequestPayData == null) {
                        mGoogleBillingUtil.consumeAsync(purchase.getPurchaseToken());
                        continue;
                    }
                    mRequestPayData.purchase = purchase;
                    //后台验证
                    orderVerify(mRequestPayData, false);
                    break;
                }
            }
        }
    }

    //选择支付方式
    private void showSelectPaymentDialog(Activity activity, RequestPayData mData) {
        // Pay type 1 skips the web page and creates the order for the store purchase at once, with
        // payTheWay 1.
        if (CommonParameter.getInstance().getPayType() == 1) {
            progressDialogUtil.showProgressDialog(mActivity);
            mData.payTheWay = 1;
            createOrde(activity, mData);
            return;
        }
        // Full-screen web dialog that touching outside does not close; the page controls it
        // through the script interface named android.
        commonBaseDialog = CommonBaseDialog.showDialog(activity, R.layout.dialog_webview)
                .setOnTouchOutside(false)
                .setDialogLocation(Gravity.CENTER, 0, 0, 0, 0)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WebView mWebView = commonBaseDialog.getView(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        // 开启DOM存储
        webSettings.setDomStorageEnabled(true);
        //支持JS代码
        webSettings.setJavaScriptEnabled(true);
        // 支持viewport
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        // 设置是否通过加载网络图片
        webSettings.setBlockNetworkImage(false);
        mWebView.setWebViewClient(getWebViewClient());
        //发射本地Java方法给JavaScript来调用
        mWebView.addJavascriptInterface(new PayJavascriptInterface(activity, mData), "android");
        // Order and session data for the page, sent as Base64 of its JSON in the data query
        // parameter; the r parameter carries the current time, so each load has a distinct URL.
        Map<String, Object> map = new HashMap<>();
        map.put("productID", mData.productID);
        map.put("orderId", mData.gameOrderId);
        map.put("userName", mData.userName);
        map.put("userArea", mData.userArea);
        map.put("GameUserId", mData.gameUserId);
        map.put("payType", CommonParameter.getInstance().getPayType());
        map.put("userId", CommonParameter.getInstance().getUserID());
        map.put("appId", XCKConfigure.getIntance().getAppId());
        map.put("session", CommonParameter.getInstance().getSession());
        map.put("countryCode", CommonParameter.getInstance().getCountry());
        map.put("imei", XCKConfigure.getIntance().getAdvertId());
        map.put("platform", "Android");
        map.put("version", "1.0.20");
        String url = CommonParameter.getInstance().getPayView();
        GCLogger.debug(url);
        mWebView.loadUrl(url + "?data=" + Base64.encodeToString(new Gson().toJson(map).getBytes(), Base64.DEFAULT)
                + "&r=" + System.currentTimeMillis());
        commonBaseDialog.show();
        PopupWindowUtils.getIntance().show(activity);
    }

    //创建订单
    private void createOrde(Activity activity, RequestPayData mData) {
        // Stops when the product is still owned and unconsumed, because isPurchases has already
        // sent it for verification, so no second order is created.
        if (isPurchases(mData.productID)) return;
        XCKConfigure.getIntance().sendMessage("clientCreateOrder", 1, "");
        OrderSubmitPresenter mOrderSubmitPresenter = new OrderSubmitPresenter();
        // Order fields for the server; pay_style carries payTheWay, which both callers of this
        // method set to 1.
        Map<String, Object> mMap = CommonParameter.getInstance().getMap();
        mMap.put("game_app_id", XCKConfigure.getIntance().getAppId());
        mMap.put("product_name", mData.productName);
        mMap.put("product_id", mData.productID);
        mMap.put("product_attr", mData.productAttr);
        mMap.put("product_price", mData.productPrice);
        mMap.put("game_order_id", mData.gameOrderId);
        mMap.put("pay_style", mData.payTheWay);
        mMap.put("pay_number", mData.payNumber);
        mMap.put("user_name", mData.userName);
        mMap.put("user_area", mData.userArea);
        mMap.put("game_user_id", mData.gameUserId);
        mMap.put("stay_field1", mData.stay_field1);
        mMap.put("stay_field2", mData.stay_field2);
        mOrderSubmitPresenter.init(mMap, new ResponseCall<BaseBean<OrderBean>>() {
            @Override
            public void call(BaseBean<OrderBean> pDataBaseBean) {
                // The server order number is kept on the order, and the order is saved as JSON
                // under the product id; this record lets a paid but unverified purchase be matched
                // and verified later.
                mData.orderSer = pDataBaseBean.getData().order_ser;
                SharedPreferencesUtil.putString(mData.productID, new Gson().toJson(mData));
                XCKConfigure.getIntance().sendMessage("clientCreateOrder", 2, "");
                //选择支付方式
                selectPay(activity, mData);
            }

            @Override
            public void error(int pCode, String pMassage) {
                // If order creation fails, it hides the dialog and passes the server code and
                // message on; nothing is saved.
                XCKConfigure.getIntance().sendMessage("clientCreateOrder", 3, pMassage);
                if (progressDialogUtil != null) {
                    progressDialogUtil.hideProgressDialog();
                }
                if (mRequestPayCall != null) {
                    mRequestPayCall.call(pCode, pMassage);
                }

            }
        });
    }

    //选择的支付方式，目前都走Google支付
    private void selectPay(Activity activity, RequestPayData data) {
        // The order becomes the one in progress that the billing callbacks read. Ways 0 and 1 take
        // the same branch; other values start no purchase.
        mRequestPayData = data;
        switch (data.payTheWay) {
            case 0: //Google支付
            case 1: //原来支付
                XCKConfigure.getIntance().sendMessage("clientGoogleQuery", 1, "");
                mRequestPayData.upayTheWay = 1;
                mRequestPayData.skuType = BillingClient.SkuType.INAPP;
                if (mRequestPayData.skuType == BillingClient.SkuType.INAPP) {
                    // The product query sends its result to onQuerySuccess or onQueryFail.
                    mGoogleBillingUtil.queryInventoryInApp(data);
                } else if (mRequestPayData.skuType == BillingClient.SkuType.SUBS) {
                    mGoogleBillingUtil.purchaseSubs(activity, mRequestPayData.orderSer, mRequestPayData.skuDetails);
                }
                break;
        }
    }


    /**
     * Removes the helper's listeners and drops the reference, so a later init builds and registers
     * a new helper; it also hides the dialog.
     */
    public void cleanListener() {
        if (mGoogleBillingUtil != null) {
            GoogleBillingUtil.cleanListener();
        }
        mGoogleBillingUtil = null;
        if (progressDialogUtil != null) {
            progressDialogUtil.hideProgressDialog();
        }
    }

    /**
     * Like cleanListener, but ends the billing connection instead of removing listeners.
     */
    public void endConnection() {
        if (mGoogleBillingUtil != null) {
            GoogleBillingUtil.endConnection();
        }
        mGoogleBillingUtil = null;
        if (progressDialogUtil != null) {
            progressDialogUtil.hideProgressDialog();
        }
    }

    /**
     * Methods the payment page can call through the name android; each instance holds the activity
     * and the order of the payment that opened the page.
     */
    class PayJavascriptInterface {
        RequestPayData requestPayData;
        Activity context;

        public PayJavascriptInterface(Activity activity, RequestPayData data) {
            this.requestPayData = data;
            this.context = activity;
        }

        @JavascriptInterface
        public void GetOrderParameter(String s) {
        }

        /**
         * Closing from the page ends the flow without calling the game callback.
         */
        @JavascriptInterface
        public void ClosePayView() {
            progressDialogUtil.hideProgressDialog();
            commonBaseDialog.dismiss();
        }

        /**
         * Moves from the page to the store purchase: it closes the dialog, shows progress and
         * creates the order with payTheWay 1.
         */
        @JavascriptInterface
        public void CallOriginalPay() {
            commonBaseDialog.dismiss();
            if (progressDialogUtil != null) {
                progressDialogUtil.showProgressDialog(context);
            }
            requestPayData.payTheWay = 1;
            createOrde(context, requestPayData);
        }
    }

    /**
     * Keeps navigation inside the payment WebView and checks each URL. The first URL outside
     * Api.url_web is reported once per payment. A URL starting with the return URL ends the web
     * payment, one app deep-link scheme is passed to the system, and everything else loads in the
     * same view.
     */
    public WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                GCLogger.debug("url Api= " + url);
                GCLogger.debug("url Api.url = " + Api.url_web);
                if (!url.startsWith(Api.url_web) && !isOhter) {
                    XCKConfigure.getIntance().sendMessage("clientOtherPayComfirmSDKOrderLogic", 1, "");
                    isOhter = true;
                }
                if (url.startsWith(CommonParameter.getInstance().getReturnUrl())) {
                    // With amount, everything from amount= to the end of the URL is taken. For a
                    // URL ending in amount=9.99, money is amount=9.99, longer than the 7
                    // characters of amount=, so 9.99 is parsed, logged with id 21 unchanged, and
                    // success is reported.
                    if (url.contains("amount")) {
                        progressDialogUtil.hideProgressDialog();
                        String money = url.substring(url.indexOf("amount="), url.length());
                        if (money.length() > 7) {
                            double price = Double.parseDouble(money.substring(money.indexOf("=") + 1, money.length()));
                            //Facebook事件
                            faceBookPurchase(price, 21);
                            if (mRequestPayCall != null) {
                                mRequestPayCall.call(0, "success");
                            }
                            XCKConfigure.getIntance().sendMessage("clientSdkPayLogic", 2, "");
                        }
                    } else if (url.contains("OrderId")) {
                        // With OrderId, the text after OrderId= (8 characters) is the order id.
                        // getCodaPayOrderPrice fetches the price from the server and reports the
                        // result to the game.
                        String orderId = url.substring(url.indexOf("OrderId="), url.length());
                        GCLogger.debug(orderId);
                        if (orderId.length() > 8) {
                            String orderIdNo = orderId.substring(orderId.indexOf("=") + 1, orderId.length());
                            GCLogger.debug(orderIdNo);
                            //Facebook事件
                            getCodaPayOrderPrice(orderIdNo);
                            XCKConfigure.getIntance().sendMessage("clientSdkPayLogic", 2, "");
                        }
                    }
                    // In every case the dialog closes and the return URL is not loaded; a return
                    // URL with neither value only closes the dialog.
                    commonBaseDialog.dismiss();
                    return true;
                }
                try {
                    // This scheme is opened in another app through a view intent; if starting the
                    // activity throws, the error is logged and the URL is still not loaded.
                    if (url.startsWith("gojek://gopay/merchanttransfer")) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        mActivity.startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    GCLogger.debug(e.getMessage() + "");
                    return true;
                }

                // Any other URL loads in this same WebView rather than an outside browser.
                view.loadUrl(url);
                return true;
            }

        };
    }

    /**
     * Ids 21 and 22 keep the price as given, id 1 divides it by 100 (1999 becomes 19.99), and any
     * other id also keeps it unchanged. The result goes to UGameUtil.pay and to the analytics
     * logger as a purchase in USD.
     */
    private void faceBookPurchase(double price, int mPayId) {
        if (mPayId != 21 && mPayId != 22) {
            if (mPayId == 1) {
                price = price / 100;
            }
        }
        UGameUtil.getInstance().pay(mPayId, 1.0, price);
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        logger.logPurchase(new BigDecimal(price), Currency.getInstance("USD"));
    }

    /**
     * Shows progress and asks the server for the order's price, which is logged with id 22 when
     * data comes back. Success is reported to the game even when the data is null, and an error
     * passes the server code and message on.
     */
    private void getCodaPayOrderPrice(String order_id) {
        progressDialogUtil.showProgressDialog(mActivity);
        XCKConfigure.getIntance().sendMessage("clientCodaPayOrderPrice", 1, "");
        OrderPricePresenter mOrderPricePresenter = new OrderPricePresenter();
        Map<String, Object> map = CommonParameter.getInstance().getMap();
        map.put("order_id", order_id);
        mOrderPricePresenter.getPrice(map, new ResponseCall<BaseBean<PriceBean>>() {
            @Override
            public void call(BaseBean<PriceBean> price) {
                XCKConfigure.getIntance().sendMessage("clientCodaPayOrderPrice", 2, "");
                if (price.getData() != null) {
                    faceBookPurchase(price.getData().product_price, 22);
                }
                if (mRequestPayCall != null) {
                    mRequestPayCall.call(0, "success");
                }
                progressDialogUtil.hideProgressDialog();
            }

            @Override
            public void error(int code, String pMassage) {
                XCKConfigure.getIntance().sendMessage("clientCodaPayOrderPrice", 3, pMassage);
                if (mRequestPayCall != null) {
                    mRequestPayCall.call(code, pMassage);
                }
                GCLogger.debug(pMassage);
                progressDialogUtil.hideProgressDialog();
            }
        });
    }
}

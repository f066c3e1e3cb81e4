/*
 * Connects the game's channel hooks in Accessor to a login and payment SDK. onCreate registers a
 * login listener that forwards the user id and session to the Accessor singleton, while Login and
 * Logout open the SDK login dialog or log out on MainActivity. OnUserInfoGet stores the role data
 * that the RoleLogin event and Pay later read. Pay maps the requested currency amount to a product
 * id, price and name through three lookup tables, then sends the payment request on the UI thread
 * and logs the result.
 */
package com.selvatia.artol;

import android.os.Bundle;

import com.pellalix.MainActivity;
import com.pellalix.channelagent.Accessor;
import com.pellalix.channelagent.LoginData;
import com.pellalix.channelagent.PayRequest;
import com.pellalix.channelagent.UserInfo;
import com.pellalix.utility.Debugger;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.utils.SelectLoginUtil;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.RequestPayCall;
import com.lantetia.tirisfirebasesdk.module.pay.bean.RequestPayData;
import com.lantetia.tirisfirebasesdk.module.pay.utils.PayUtil;

public class MainAgent extends Accessor {
    /**
     * Set only by OnUserInfoGet. The RoleLogin report and Pay call its getters directly, so it
     * must be set before either runs.
     */
    private UserInfo userInfo;
    /**
     * Switches clogd output on or off.
     */
    private boolean islog = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered here, before Login can open the dialog whose outcome it
        // receives.
        SelectLoginUtil.getInstance().setOnLoginCall(new SelectLoginUtil.onLoginCallListener() {
            @Override
            public void success(String userId, String session) {
                //登陆成功后回调
                LoginData loginData = new LoginData();
                loginData.SetAccountId(userId);
                loginData.SetToken(session);
                clogd("userId: " + userId + "\nsession：" + session);
                // The session is passed on as the login token.
                Accessor.Singleton().LoginCallBack(loginData);
                clogd("登陆成功");
            }

            @Override
            public void error() {
                //登陆失败后回调
                clogd("登陆失败");
            }
        });
    }

    @Override
    public void OnBehaviourTrigger(String behaviour) {
        super.OnBehaviourTrigger(behaviour);
        int nResult = -1;
        // Only RoleLogin sets nResult to 0; every other behaviour returns before the role event is
        // reported.
        switch (behaviour) {
            case "RoleLogin": {
                nResult = 0;
                break;
            }
            default:
                break;
        }
        if (nResult != 0) {
            return;
        }
        // Reports the role id, name, zone, level and vip value of the stored role.
        XCKConfigure.getIntance().gameEvent(String.valueOf(userInfo.GetRoleId()), userInfo.GetRoleName(), userInfo.GetZoneName(), userInfo.GeteRoleLevel(), userInfo.GetVip());

    }

    @Override
    public boolean SDKHasUpdateVoid() {
        // Returns false, reporting no SDK update.
        return false;
    }

    @Override
    public void Init() {

    }

    @Override
    public void Login() {
        clogd("开始登陆");
        SelectLoginUtil.getInstance().showSelectLoginTheWay(MainActivity.Get());//显示登陆弹窗
    }

    @Override
    public void Logout() {
        SelectLoginUtil.getInstance().logout(MainActivity.Get());//登出游戏
    }

    @Override
    public void Charge(String currencyId, String currencyName, int currencyAmount) {
    }

    @Override
    public void Pay(final PayRequest req) {
        final RequestPayData payData = new RequestPayData();
        int currencyAmount = req.GetCurrencyAmount();
        // currencyAmount chooses the product id and the price; an amount missing from getProductId
        // gives a null id and a null name, which requestPayment answers with its toast.
        final String productId = getProductId(currencyAmount);
        payData.gameOrderId = req.GetOrderId();// 订单号
        payData.payNumber = 1;//购买数量，固定为1
        // For example, an amount of 99 gives price 999 and id com.swort.artol.60. An amount of 999
        // has an id but no getMoney case, so its price is the default 9999.
        payData.productPrice = getMoney(currencyAmount);//产品价格
        clogd("商品价格：" + req.GetCurrencyAmount());
        clogd("GetMoneyAmount...."+req.GetMoneyAmount());
        payData.productAttr = req.GetCurrencyName();//产品属性
        payData.productID = productId;
        payData.productName = getProductName(productId);//产品名称
        payData.userName = userInfo.GetRoleName();//游戏用户名
        payData.userArea = userInfo.GetZoneName();//游戏用户区服例如：dn1
        payData.gameUserId = String.valueOf(userInfo.GetRoleId());//例如：456456464
        clogd("\nOrderId: " + req.GetOrderId() + "\nproductPrice: " + getMoney(currencyAmount) + "\nproductName: " + getProductName(productId) + "\nproductID: " + getProductId(currencyAmount) + "\nproductAttr: " + req.GetCurrencyName() + "\nuserName: " + userInfo.GetRoleName() + "\nuserArea: " + userInfo.GetZoneName() + "\n");
        // requestPayment runs on the UI thread; payData is final so the anonymous classes can use
        // it.
        MainActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayUtil.getInstance().requestPayment(MainActivity.Get(), payData, new RequestPayCall() {
                    @Override
                    public void call(int code, String msg) {
                        // Code 0 means success; any other code is logged with its message, and
                        // nothing else is done for either outcome.
                        if (code == 0) {
                            //支付成功
                            clogd("支付成功：" + msg);
                        } else {
                            //支付失败
                            clogd("支付失败：" + code + msg);
                        }
                    }
                });
            }
        });

    }

    @Override
    public void OnUserInfoGet(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    protected boolean onExitPressed() {
        // doExit runs on the singleton before the base exit handling, whose result is returned.
        Singleton().doExit();
        return super.onExitPressed();
    }

    @Override
    public String AgentId() {
        return "dn5";
    }

    /**
     * Maps a currency amount to the product price. Any unlisted amount gets 9999, and the starting
     * 499 is always replaced by the switch.
     */
    private int getMoney(int currencyAmount) {
        int productPrice=499;
        switch (currencyAmount) {
            case 9:{
                productPrice=99;
                break;
            }
            case 49:{
                productPrice=499;
                break;
            }
            case 99: {
                productPrice = 999;
                break;
            }
            case 149:{
                productPrice=1499;
                break;
            }
            case 329: {
                productPrice = 3299;
                break;
            }
            case 488: {
                productPrice = 499;
                break;
            }
            case 549:{
                productPrice=5499;
                break;
            }
            case 699: {
                productPrice = 6999;
                break;
            }
            case 1280: {
                productPrice = 1999;
                break;
            }
            default: {
                productPrice = 9999;
                break;
            }

        }
        return productPrice;
    }

    /**
     * Maps a currency amount to a product id; unlisted amounts return null.
     */
    private String getProductId(int currencyAmount) {
        String id = null;
        switch (currencyAmount) {
            case 9: {
                id = "com.swort.artol.6";
                break;
            }
            case 49: {
                id = "com.swort.artol.30";
                break;
            }
            case 99: {
                id = "com.swort.artol.60";
                break;
            }
            case 149:{
                id="com.swort.artol.98";
                break;
            }
            case 329: {
                id = "com.swort.artol.198";
                break;
            }
            case 488: {
                id = "com.swort.artol.card.48";
                break;
            }
            case 549:{
                id="com.swort.artol.328";
                break;
            }
            case 699: {
                id = "com.swort.artol.488";
                break;
            }
            case 999: {
                id = "com.swort.artol.648";
                break;
            }

            case 1280:{
                id="com.swort.artol.card.120";
                break;
            }
        }
        return id;
    }

    /**
     * Maps a product id to its display name; null or unknown ids return null.
     */
    private String getProductName(String productId) {
        String name = null;
        if (productId == null) return name;
        switch (productId) {
            case "com.swort.artol.card.48": {
                name = "月卡";
                break;
            }
            case "com.swort.artol.card.120": {
                name = "终身卡";
                break;
            }
            case "com.swort.artol.6": {
                name = "60钻石";
                break;
            }
            case "com.swort.artol.30": {
                name = "300钻石";
                break;
            }
            case "com.swort.artol.60": {
                name = "600钻石";
                break;
            }
            case "com.swort.artol.98": {
                name = "980钻石";
                break;
            }
            case "com.swort.artol.198": {
                name = "1980钻石";
                break;
            }

            case "com.swort.artol.328":{
                name = "3280钻石";
                break;
            }

            case "com.swort.artol.488": {
                name = "4880钻石";
                break;
            }
            case "com.swort.artol.648": {
                name = "6480钻石";
                break;
            }
        }
        return name;
    }

    /**
     * Logs through Debugger only while islog is true.
     */
    private void clogd(String message){
        if(islog){
            Debugger.LogD(message);
        }
    }
}

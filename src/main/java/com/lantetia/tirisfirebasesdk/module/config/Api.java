/*
 * Central table of server addresses and analytics action names. The HTTP and UDP hosts are chosen
 * between debug and release values by XCKConfigure's isReleaseUrl, and each REST endpoint is built
 * by appending a path to the /api/v1/ base.
 */
package com.lantetia.tirisfirebasesdk.module.config;

public class Api {



    // The system properties xck.host and xck.udp.host point both hosts at another machine.
    public static String HOST = System.getProperty("xck.host", "http://203.0.113.10");
    public static String HOST_RELEASE = System.getProperty("xck.host", "http://api.example");

    public static String HOST_UDP = System.getProperty("xck.udp.host", "203.0.113.10");
    public static String HOST_UDP_RELEASE = System.getProperty("xck.udp.host", "203.0.113.20");

    /**
     * Static fields are evaluated once, when the class is first initialized; a later change to
     * isReleaseUrl does not move these URLs. Example: with release true, LOGIN_URL becomes the
     * release host followed by /api/v1/user/login.
     */
    public static String url = (XCKConfigure.getIntance().isReleaseUrl() ? HOST_RELEASE : HOST) + "/api/v1/";
    public static String url_web = XCKConfigure.getIntance().isReleaseUrl() ? HOST_RELEASE : HOST;

    public static String udp_url = XCKConfigure.getIntance().isReleaseUrl() ? HOST_UDP_RELEASE : HOST_UDP;

    public static String INIT_URL = url + "game/init";
    public static String LOGIN_URL = url + "user/login";
    public static String ORDER_SUBMIT_URL = url + "order/submit";
    public static String ORDER_PAY_VERIFY_URL = url + "order/pay_verify";
    public static String ORDER_PAY_PRICE_URL = url + "order/price";

    public static String UPLOAD_DATA = url + "manager/db/client_upload_data";



    /**
     * Action-type names sent as doc_type and ActionType in uploads and as the action in UDP status
     * messages.
     */
    public interface XckKey{

        String INIT = "clientInit";

        String LOGINFB= "clientLoginFB";

        String LOGINGP= "clientLoginGP";

        String OUTNGP= "clientOutGP";

        String LOGINFRIBASE= "clientLoginFribase";

        String LOGINSDK= "clientLoginSDK";

        String SDKGAMELOGIN= "clientGameLogin";

        String clientAccountLogin="clientAccountLogin";
        String CREATEOREDER="clientCreateOrder";

        String VERIFYORDER="clientVerifyOrder";

        String GOOGLEPAY="clientGooglePay";

        String GOOGLEQUERY="clientGoogleQuery";

        String ConsumptionGoods="clientConsumptionGoods";

        String InitLogic="clientInitLogic";

        String GooglePayLogic="clientSdkPayLogic";

        String SDKPAY="clientPayStart";

        String LogoutLogic="clientLogoutLogic";

        String LoginSDKLogic = "clientLoginLogicSDK";

        String clientOtherPayComfirmSDKOrderLogicStart = "clientOtherPayComfirmSDKOrderLogic";

        String clientSDKLogin = "clientSDKLogin";

        String clientCodaPayOrderPrice = "clientCodaPayOrderPrice";

        /**
         * Has the same value as INIT, so the server cannot tell events sent under the two keys
         * apart.
         */
        String SDKINIT = "clientInit";

    }
}

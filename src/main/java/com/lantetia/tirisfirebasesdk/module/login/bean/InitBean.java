package com.lantetia.tirisfirebasesdk.module.login.bean;

/**
 * Server init settings; the defaults stand when the response leaves a field out.
 */
public class InitBean {

    public int pay_style = 0;//支付方式 默认0
    /**
     * Sent as text; InitPresenter parses it with Integer.parseInt when not empty.
     */
    public String lv_limit = "";//角色等级限制
    public boolean is_log = true; //是否生成日志  true(默认) false(不生成日志)
    public String request_country = ""; //服务器选区
    public String payview = ""; //是否开启内部浏览器购买
    public String return_url = ""; //  - return_url = webview购买支付成功后返回的地址
    String msg;
}

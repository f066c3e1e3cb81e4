package com.lantetia.tirisfirebasesdk.module.pay.presenter;

import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.net.HttpUtils;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;

import java.util.HashMap;
import java.util.Map;

/**
 * Submits a new order; the answer goes to the given ResponseCall.
 */
public class OrderSubmitPresenter {

    public void init(Map<String, Object> map, ResponseCall responseCall) {
        Map<String, Object> parameter = new HashMap<>();
        // Fields go under one "data" key, like the login request.
        parameter.put("data", map);
        HttpUtils.getInstances().sendPost(getUrl(), new Gson().toJson(parameter), responseCall);
    }

    public String getUrl() {
        return Api.ORDER_SUBMIT_URL;
    }
}

package com.lantetia.tirisfirebasesdk.module.pay.bean;

/**
 * Data of the order submit answer.
 */
public class OrderBean {

    public String order_ser;
}

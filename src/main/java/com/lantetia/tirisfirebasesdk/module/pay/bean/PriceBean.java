package com.lantetia.tirisfirebasesdk.module.pay.bean;

/**
 * Data of the order price answer.
 */
public class PriceBean {

    public double product_price;
}

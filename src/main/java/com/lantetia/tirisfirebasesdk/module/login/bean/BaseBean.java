package com.lantetia.tirisfirebasesdk.module.login.bean;

/**
 * Common backend response: code 0 is success, data holds the payload.
 */
public class BaseBean<T> {

    public int code;
    public String msg;
    public T data;

    public T getData() {
        return data;
    }
}

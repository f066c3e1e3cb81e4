package com.lantetia.tirisfirebasesdk.module.net.interfaces;

/**
 * Payment result: code 0 means success.
 */
public interface RequestPayCall {

    void call(int code, String msg);
}

package com.lantetia.tirisfirebasesdk.module.net.interfaces;

/**
 * Result of a backend request; T is the type the response body is parsed into.
 */
public interface ResponseCall<T> {

    void call(T t);

    void error(int code, String msg);
}

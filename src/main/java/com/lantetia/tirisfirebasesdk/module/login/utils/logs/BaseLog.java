package com.lantetia.tirisfirebasesdk.module.login.utils.logs;

/**
 * Global log switch, set from the SDK configuration.
 */
public class BaseLog {

    public static boolean isLog;
}

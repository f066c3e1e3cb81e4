/*
 * Stores and reads int, string and boolean SDK settings in one private preferences file named
 * xck_sdk_preferences. Each short overload passes a null context to the matching long one.
 * getPreferences then replaces that null with the context held by XCKConfigure, so XCKConfigure
 * must hold a context before any call made without one. Writes use apply, so a read right after a
 * write already sees the new value even though the disk write finishes later.
 */
package com.lantetia.tirisfirebasesdk.module.login.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;

/**
 * Reads and writes the SDK's settings in one private preferences file.
 * Without a context, or with a null one, the configured SDK context is used.
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "xck_sdk_preferences";

    /**
     * A null context falls back to the configured SDK context. If that one is null too, the
     * getSharedPreferences call throws a NullPointerException.
     */
    private static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            context = XCKConfigure.getIntance().getContext();
        }
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return getInt(key, defValue, null);
    }

    public static int getInt(String key, int defValue, Context context) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getString(key, defValue, null);
    }

    public static String getString(String key, String defValue, Context context) {
        return getPreferences(context).getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getBoolean(key, defValue, null);
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putInt(String key, int value) {
        putInt(key, value, null);
    }

    public static void putInt(String key, int value, Context context) {
        // apply returns without waiting for the file write, so this method does not block on disk
        // I/O.
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putString(String key, String value) {
        putString(key, value, null);
    }

    public static void putString(String key, String value, Context context) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        putBoolean(key, value, null);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}

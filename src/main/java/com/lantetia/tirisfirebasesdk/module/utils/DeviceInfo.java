/*
 * Reports device and app properties as strings, each read fresh from Build constants, the
 * constructor's context resources or its package manager when its getter is called. Private
 * helpers hand the configuration, display metrics, locale and package info to the public getters;
 * getPackageName alone uses the context passed to it, not the stored one. Layout bits are masked
 * out of Configuration and mapped onto fixed words, and the install and update times become text
 * with millisecond precision and a numeric zone offset.
 */
package com.lantetia.tirisfirebasesdk.module.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device and app fields sent with every data event. Each getter reads the device when called.
 */
public class DeviceInfo {

    /**
     * Source of resources and the package manager for every getter except getPackageName; it is
     * held for the object's whole lifetime.
     */
    private Context mContext;
    /**
     * Appended directly after "android" by getClientSdk.
     */
    private String mSdkVersion;

    public DeviceInfo(Context context, String sdkVersion) {
        mContext = context;
        mSdkVersion = sdkVersion;
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * "tv", "tablet" or "phone".
     */
    public String getDeviceType() {
        Configuration conf = getConfiguration();
        // TV mode is checked before size, so a television that reports a large layout still reads
        // "tv".
        if ((conf.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
            return "tv";
        }
        // Only the size bits are kept; large and xlarge count as tablet, while small, normal and
        // undefined all fall through to phone.
        int size = conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return "tablet";
        }
        return "phone";
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getOsName() {
        return "android";
    }

    public String getCountry() {
        return getLocale().getCountry();
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getApiLevel() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public String getLanguage() {
        return getLocale().getLanguage();
    }

    /**
     * "small", "normal", "large", "xlarge" or "undefined".
     */
    public String getScreenSize() {
        // The same masked size bits as getDeviceType, but each size gets its own word.
        switch (getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }

    /**
     * "long", "normal" or "undefined".
     */
    public String getScreenFormat() {
        // Only the long-aspect bits are kept; a value with neither YES nor NO set reads
        // "undefined".
        switch (getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) {
            case Configuration.SCREENLAYOUT_LONG_YES:
                return "long";
            case Configuration.SCREENLAYOUT_LONG_NO:
                return "normal";
            default:
                return "undefined";
        }
    }

    /**
     * "low", "medium" or "high", from the density dpi.
     */
    public String getScreenDensity() {
        int dpi = getDisplayMetrics().densityDpi;
        // Cut points are the midpoints between the standard densities, (120 + 160) / 2 = 140 and
        // (160 + 240) / 2 = 200. So 130 dpi reads "low", 200 stays "medium" because the test is
        // strictly greater, and 320 reads "high".
        if (dpi < (DisplayMetrics.DENSITY_LOW + DisplayMetrics.DENSITY_MEDIUM) / 2) {
            return "low";
        }
        if (dpi > (DisplayMetrics.DENSITY_MEDIUM + DisplayMetrics.DENSITY_HIGH) / 2) {
            return "high";
        }
        return "medium";
    }

    public String getDisplayWidth() {
        return String.valueOf(getDisplayMetrics().widthPixels);
    }

    public String getDisplayHeight() {
        return String.valueOf(getDisplayMetrics().heightPixels);
    }

    public String getClientSdk() {
        // There is no separator, so a version "1.2" gives "android1.2".
        return "android" + mSdkVersion;
    }

    public String getHardwareName() {
        return Build.DISPLAY;
    }

    public String getABI() {
        // From API 21, SUPPORTED_ABIS lists ABIs in preference order and the first is used; an
        // empty array gives "". Older devices fall back to the single CPU_ABI value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        }
        return Build.CPU_ABI;
    }

    public String getBuildName() {
        return Build.ID;
    }

    /**
     * First install time of the app, or null when the package info cannot be read.
     */
    public String getAppInstallTime() {
        PackageInfo info = getPackageInfo();
        // A null PackageInfo is passed on as null instead of a formatted time.
        return info == null ? null : formatTime(info.firstInstallTime);
    }

    /**
     * Last update time of the app, or null when the package info cannot be read.
     */
    public String getAppUpdateTime() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : formatTime(info.lastUpdateTime);
    }

    private Configuration getConfiguration() {
        return mContext.getResources().getConfiguration();
    }

    private DisplayMetrics getDisplayMetrics() {
        return mContext.getResources().getDisplayMetrics();
    }

    private Locale getLocale() {
        // The primary locale from the configuration; both country and language are read from it.
        return getConfiguration().locale;
    }

    /**
     * Flags 0 ask for no extra package data; a lookup that fails returns null, which the time
     * getters hand back to their callers.
     */
    private PackageInfo getPackageInfo() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private String formatTime(long time) {
        // A new formatter is made on each call, since SimpleDateFormat instances are not safe to
        // share between threads. It uses the default time zone and keeps US digits; 0 ms in a UTC
        // zone gives "1970-01-01T00:00:00.000+0000".
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date(time));
    }
}

/*
 * Works out a country code for the device through one lazily created shared instance, and also
 * gives the locale language and a formatted timestamp. countryCode first checks location
 * permission and asks for it, together with audio recording, when neither fine nor coarse location
 * is granted. With permission it picks the GPS provider, or else the network provider, reads that
 * provider's last known fix and reverse-geocodes it to a country code. A missing permission,
 * provider, fix or geocoder result falls back to the country of the current resource locale.
 * showSingleChoiceDialog is a separate static prompt that leads to the location settings screen.
 */
package com.lantetia.tirisfirebasesdk.module.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * dec  获取定位信息
 **/
public class LocationManagerUtil {

    /**
     * Shared instance, set once by getIntance and never reset.
     */
    static LocationManagerUtil locationManagerUtil;

    public static LocationManagerUtil getIntance() {
        // The outer check skips the lock once the instance exists; the inner check under the class
        // lock stops two first callers from both constructing one.
        if (locationManagerUtil == null) {
            synchronized (LocationManagerUtil.class) {
                if (locationManagerUtil == null) {
                    locationManagerUtil = new LocationManagerUtil();
                }
            }
        }
        return locationManagerUtil;
    }

    private LocationManagerUtil() {

    }

    /**
     * Returns true when fine or coarse location is already granted. Otherwise it fires an
     * asynchronous request with request code 0 for coarse, fine location and audio recording, and
     * returns false. The user's answer arrives in the activity's permission callback, so this call
     * never waits for it.
     */
    public boolean requestPermissions(Activity activity) {
        //检查权限 ACCESS_COARSE_LOCATION 或者 ACCESS_FINE_LOCATION
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //申请权限
            //定位+语音
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.RECORD_AUDIO
                    }, 0);
            return false;
        } else {
            return true;
        }

    }

    /**
     * 获取国家代码，优先使用定位，失败时使用系统设置
     *
     * @param activity
     * @return
     */
    public String countryCode(Activity activity) {
        //1.获取地理管理者
        if (!requestPermissions(activity)) {
            // Without permission the locale country is returned at once; only a later call, made
            // after the grant, can use location.
            GCLogger.debug("getLocationAddress requestPermissions " + "");
            return getCountryZipCode(activity);
        }
        LocationManager lm = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            //2.获取位置信息提供者
            String provider;
            // getProviders(true) lists only enabled providers; GPS is preferred over network, and
            // with neither the locale country is used.
            List<String> providers = lm.getProviders(true);
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                //如果GPS可以用，使用GPS模式
                provider = LocationManager.GPS_PROVIDER;
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                //GPS模式不可用，使用网络模式
                provider = LocationManager.NETWORK_PROVIDER;
            } else {
                GCLogger.debug("getLocationAddress provider " + "");
                return getCountryZipCode(activity);
            }
            // Checks permission again right before reading location; if neither is granted,
            // another request is fired and the locale country is returned.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(activity);
                return getCountryZipCode(activity);
            }
            // The last known fix can be null when the provider has none; getLocationAddress then
            // falls back through its catch.
            Location l = lm.getLastKnownLocation(provider);
            return getLocationAddress(activity, l);

        } catch (Exception e) {
            // Any exception from the location service, including a security exception, also ends
            // in the locale country.
            GCLogger.debug("getLocationAddress " + e.getMessage());
            return getCountryZipCode(activity);
        }
    }

    /**
     * Static and independent of the instance. The same context builds the dialog and starts the
     * location source settings screen when the positive button is pressed.
     */
    public static void showSingleChoiceDialog(final Context context) {
        AlertDialog.Builder alertDialog = new
                AlertDialog.Builder(context);
        alertDialog.setTitle("prompt");
        alertDialog.setMessage("You need to enable positioning permissions, otherwise you will not be able to get an accurate payment page.");
        alertDialog.setPositiveButton("determine", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
            }
        });
        alertDialog.show();
    }


    /**
     * 获取本地国家区号
     *
     * @return
     */
    public String getCountryZipCode(Context context) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        Locale loc = conf.locale;
        // The country comes from the configuration's primary locale, e.g. "US" for en_US; a locale
        // without a country gives an empty string.
        return loc.getCountry();
    }

    public String getZonedDateTime() {
        // Zone offset comes first, e.g. "+0800", then date and time, then milliseconds padded to
        // four digits such as "0042". Uses the default locale and time zone.
        return new SimpleDateFormat("ZZZZ-yyyy-MM-dd HH:mm:ss-SSSS").format(new Date());
    }

    /**
     * Returns the locale language code such as "en".
     */
    public String getLanguage(Context context) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        Locale loc = conf.locale;
        String language = loc.getLanguage();
        GCLogger.debug("language = " + language);
        return language;
    }

    /**
     * 获取手机地区码
     *
     * @param context
     * @param l
     * @return
     */
    private String getLocationAddress(Context context, Location l) {
        //1.获取Geocoder
        Geocoder geocoder = new Geocoder(context, Locale.CHINESE);
        // The inner catch turns any Exception (a null fix, an empty result, an I/O failure) into
        // the locale country. The outer catch turns any other Throwable, such as an Error, into an
        // empty string.
        try {
            try {
                // At most one result is requested; an empty list makes get(0) throw, and the
                // exception is handled below.
                Address address = geocoder.getFromLocation(l.getLatitude(), l.getLongitude(), 1).get(0);
                GCLogger.debug("address = " + address.toString());
                return address.getCountryCode();
            } catch (Exception e) {
                e.printStackTrace();
                return getCountryZipCode(context);
            }
        } catch (Throwable e) {
            return "";
        }
    }
}

/*
 * Static lookups of device, network, app and locale facts, plus dp-to-px conversion; nothing is
 * cached, so each call reads the platform afresh. getMacAddress, getIMEI, getIPAddress and
 * getPackageVersion turn a thrown exception into an empty string. getUserAgent falls back to the
 * JVM's agent property.
 */
package com.telnodex.zyagcommonapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Device and app facts for the ad request, and unit helpers.
 */
class ZYAGCommonApiUtils {

    static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values: 25 dp at
        // density 1.5 is 37.5, plus 0.5 gives 38.
        return (int) (dpValue * scale + 0.5f);
    }

    static Point getScreenSize(Activity activity) {
        Point point = new Point();
        // getRealSize gives the whole display in pixels, including the areas taken by system bars.
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        return point;
    }

    /**
     * The raw density factor, the same one dip2px multiplies by.
     */
    static float getScreenDeny(Activity activity) {
        return activity.getResources().getDisplayMetrics().density;
    }

    /** The device's own IPv4 address, "" when it has none. */
    static String getIPAddress() {
        try {
            // Returns the first non-loopback IPv4 address in interface order and skips IPv6. Any
            // exception, such as a null interface list, ends in the empty string.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    static String getLanguage() {
        // Only the language code of the default locale, without its country.
        return Locale.getDefault().getLanguage();
    }

    /** 网络类型 0-无，1-wifi，2-2G，3-3G，4-4G */
    @SuppressLint("MissingPermission")
    static int GetNetype(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo needs the network-state permission; only lint's warning about it is
        // silenced.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // A connected network that is not Wi-Fi is classed by its subtype; any subtype not listed
        // here, including unknown ones, counts as 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 3;
        }
    }

    /** MCC and MNC of the SIM's operator, "" without a SIM. */
    static String getOperatorNum(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    static String getMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            // Any exception, such as a missing Wi-Fi permission, gives the empty string; a null
            // from the platform is returned as it is.
            return wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    static String getIMEI(Context context) {
        try {
            // Without the phone-state permission the platform throws, and the catch turns that
            // into the empty string.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static String getAndroidSystemVersionName() {
        return Build.VERSION.RELEASE;
    }

    static boolean isTabletDevice(Context context) {
        // Screen size classes are ordered numerically, so both large and xlarge layouts count as
        // tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    static String getPackageVersion(Activity activity) {
        try {
            // Reads the version name of this app's own package; if the package is not found, the
            // result is the empty string.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    static String getPackageDisplayName(Activity activity) {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    static String getDeviceModle() {
        return Build.MODEL;
    }

    static String getDeviceBrand() {
        return Build.BRAND;
    }

    static String getUserAgent(Context context) {
        String userAgent = null;
        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Prefers the WebView's default agent. If that throws or is null, the JVM's http.agent
        // property is used, or the empty string.
        return userAgent != null ? userAgent : System.getProperty("http.agent", "");
    }
}

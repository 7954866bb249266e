/*
 * Static helpers for device and app facts; the key passed to setZyKey is kept in one static field
 * shared by every caller.
 */
package com.telnodex.zyadaggregate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class ZYAGUtils
{
    private static String _zyKey;

    public static void setZyKey(String zyKey)
    {
        _zyKey = zyKey;
    }

    /**
     * The device symbol: the IMEI, or null where the app may not read it.
     */
    public static String getIMEI(Activity activity)
    {
        String imei = null;
        // Any exception, such as a SecurityException without READ_PHONE_STATE, is logged and gives
        // null; getDeviceId may also return null itself.
        try
        {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        }
        catch (Exception e)
        {
            ZYAdAggregate.getLogger().warning("IMEI unavailable: " + e.getLocalizedMessage());
        }
        return imei;
    }

    public static String getLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    public static String getVersion(Activity activity)
    {
        try
        {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // An empty string when the package is not found.
            return "";
        }
    }
}

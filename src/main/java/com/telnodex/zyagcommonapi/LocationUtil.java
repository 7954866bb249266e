/*
 * Fills the two static coordinates from the first enabled location provider that already has a
 * last known fix. Nothing here asks for a new fix, so when no provider has one the values stay as
 * they were.
 */
package com.telnodex.zyagcommonapi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, where the app may read it; 0 otherwise.
 */
class LocationUtil {
    static double latitude = 0;
    static double longitude = 0;

    static void initLocation(Activity activity) {
        // Only the coarse permission is checked; without it the method returns and the earlier
        // values, 0 until first set, are kept.
        if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists enabled providers only; the first one with a non-null fix wins
        // and ends the loop.
        for (String provider : lm.getProviders(true)) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                return;
            }
        }
    }
}

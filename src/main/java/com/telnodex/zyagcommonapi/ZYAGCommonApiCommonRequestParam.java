/*
 * Builds the request body for an ad fetch. toParamDict gathers device, network, screen, app and
 * location details into one JSON object, serializes it to a string under "mobileinfo", and wraps
 * it with "device" set to 2 and the stored symbol. The zone type passed to setZoneType decides the
 * ad type code and requested size, so it and setSymbol should be set before toParamDict is called.
 */
package com.telnodex.zyagcommonapi;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;

import org.json.JSONException;
import org.json.JSONObject;

class ZYAGCommonApiCommonRequestParam implements ZYAGCommonApiRequestParam {
    /**
     * A null or unlisted zone type makes toParamDict send adtype 0 with w and h both 0.
     */
    private ZYAGCommonApiAdZoneType _zoneType;
    private String _symbol;

    @Override
    public ZYAGCommonApiAdZoneType getZongType() {
        return this._zoneType;
    }
    public void setZoneType(ZYAGCommonApiAdZoneType value) {
        this._zoneType = value;
    }
    @Override
    public String getSymbol() {
        return this._symbol;
    }
    public void setSymbol(String value) {
        this._symbol = value;
    }

    /**
     * Every value is re-read on each call, so a change in orientation or network between calls
     * shows up in the next body.
     */
    @Override
    public JSONObject toParamDict(Activity activity) {
        // Runs before any field is read. The lat and lon put below are whatever the static
        // LocationUtil.latitude and longitude hold when the JSON is built.
        LocationUtil.initLocation(activity);
        int adtype = 0;
        int w = 0;
        int h = 0;
        if (_zoneType == ZYAGCommonApiAdZoneType.Banner) {
            adtype = 1;
            w = 320;
            h = 50;
        } else if (_zoneType == ZYAGCommonApiAdZoneType.Interstitial) {
            adtype = 2;
            w=480;
            h = 320;
        } else if (_zoneType == ZYAGCommonApiAdZoneType.Video) {
            // Video asks for the full screen: on a 1080 by 2340 screen, w is 1080 and h is 2340.
            adtype = 3;
            w = ZYAGCommonApiUtils.getScreenSize(activity).x;
            h = ZYAGCommonApiUtils.getScreenSize(activity).y;
        }

        String ip = ZYAGCommonApiUtils.getIPAddress();

        boolean isChinese = ZYAGCommonApiUtils.getLanguage().contains("zh");

        // Only landscape gives 1; portrait or any other configuration value leaves 0.
        int orientation = 0;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 1;
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 0;
        }

        //网络类型 1-wifi，2-2G，3-3G，4-4G
        int net_type = ZYAGCommonApiUtils.GetNetype(activity);
        // This remaps the utility's codes to the request's codes: 1 becomes 2, 2 becomes 3, 3
        // becomes 4, 4 becomes 5, and everything else becomes 0.
        if (net_type == 1) {
            net_type = 2;
        } else if (net_type == 2) {
            net_type = 3;
        } else if (net_type == 4) {
            net_type = 5;
        } else if (net_type == 3) {
            net_type = 4;
        } else {
            net_type = 0;
        }
        // The operator string is matched against fixed codes: three map to carrier 1, two to 2 and
        // two to 3, and any other value leaves 0.
        String operator = ZYAGCommonApiUtils.getOperatorNum(activity);
        int carrier = 0;
        if( operator.equals("46000") || operator.equals("46002") || operator.equals("46007") ) {
            //中国移动
            carrier = 1;
        }else if(operator.equals("46001") || operator.equals("46006")){
            //中国联通
            carrier = 2;
        }else if(operator.equals("46003") || operator.equals("46005")){
            //中国电信
            carrier = 3;
        }
        String mac = ZYAGCommonApiUtils.getMacAddress(activity);
        String imei = ZYAGCommonApiUtils.getIMEI(activity);
        String android_id = ZYAGCommonApiUtils.getAndroidID(activity);
        String osver = ZYAGCommonApiUtils.getAndroidSystemVersionName();
        boolean isTabletDevice = ZYAGCommonApiUtils.isTabletDevice(activity);
        int dt = isTabletDevice ? 1 : 0; //0手机 1 平板

        // Device width and height are sent as dvw and dvh for every zone type, separately from the
        // requested w and h.
        Point screenSize = ZYAGCommonApiUtils.getScreenSize(activity);

        // A JSONException here is only printed, so the puts made before it stay and the partial
        // object is still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("adtype", adtype);
            json.put("pack", activity.getPackageName());
            json.put("app_ver", ZYAGCommonApiUtils.getPackageVersion(activity));
            json.put("brd", ZYAGCommonApiUtils.getDeviceManufacturer());
            json.put("model", ZYAGCommonApiUtils.getDeviceModle());
            json.put("orientation", orientation);
            json.put("dvw", screenSize.x);
            json.put("dvh", screenSize.y);
            json.put("net", net_type);
            json.put("carrier", carrier);
            json.put("deny", ZYAGCommonApiUtils.getScreenDeny(activity));
            json.put("mac", mac);
            json.put("imei", imei);
            json.put("android_id", android_id);
            json.put("os_version", osver);
            json.put("device_type", dt);
            json.put("w", w);
            json.put("h", h);
            json.put("ip", ip);
            json.put("lat", LocationUtil.latitude);
            json.put("lon", LocationUtil.longitude);
            json.put("ua", ZYAGCommonApiUtils.getUserAgent(activity));
            json.put("app_name", ZYAGCommonApiUtils.getPackageDisplayName(activity));
            json.put("uid", "");
            json.put("vendor", ZYAGCommonApiUtils.getDeviceBrand());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject paramDict = new JSONObject();
        try {
            paramDict.put("device", 2);
            // Stored as a string, not as a nested object, so the server receives the device
            // details as escaped JSON text inside the outer body.
            paramDict.put("mobileinfo", json.toString());
            // A null _symbol makes put remove the key, so the body then has no "symbol" entry at
            // all.
            paramDict.put("symbol", _symbol);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return paramDict;
    }

}

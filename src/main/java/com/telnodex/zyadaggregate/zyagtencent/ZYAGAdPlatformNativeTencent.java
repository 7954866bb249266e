/*
 * Describes the native-express variant of the Tencent platform as a lazily created singleton. It
 * supplies the aggregate with its two adapter classes, one for banners and one for interstitials,
 * plus the fixed analytics name, version string, enum name and type id that identify this variant.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import com.telnodex.zyadaggregate.ZYAGAdPlatform;

import java.util.ArrayList;

public class ZYAGAdPlatformNativeTencent extends ZYAGAdPlatform {

    private static ZYAGAdPlatformNativeTencent _instance = null;
    private ZYAGAdPlatformNativeTencent() {}

    /**
     * Creates the single instance on first call and returns that same object afterwards.
     */
    public static ZYAGAdPlatformNativeTencent instance() {
        if (null == _instance) {
            _instance = new ZYAGAdPlatformNativeTencent();
        }
        return _instance;
    }

    @Override
    public ArrayList<Class> getAdapterClasses() {

        // A fresh list is built on every call, so a caller can change the returned list without
        // affecting later calls.
        ArrayList<Class> arr = new ArrayList<Class>();

        arr.add(ZYAGTencentNativeExpressBannerAdapter.class);
        arr.add(ZYAGTencentNativeExpressInterstitialAdapter.class);

        return arr;
    }

    public String analyticsName() {
        return "Tencent_nativeExpress";
    }

    public String sdkVersion() {

        return "4.90.960";
    }

    public String typeEnumName() {

        return "ZYAGAdPlatformTypeTencentNativeExpress";
    }

    @Override
    public int typeId() {
        return 15;
    }
}

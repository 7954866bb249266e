/*
 * Registers the common-API ad platform with the aggregator as a lazily created singleton. It
 * reports the SDK version, the banner, interstitial and video adapter classes the aggregator can
 * use, and the fixed analytics name, enum name and numeric type id that identify it.
 */
package com.telnodex.zyadaggregate.zyagcommonapi;

import com.telnodex.zyadaggregate.ZYAGAdPlatform;
import com.telnodex.zyagcommonapi.ZYAGCommonApiSDK;

import java.util.ArrayList;

public class ZYAGAdPlatformCommonApi extends ZYAGAdPlatform {

    private static ZYAGAdPlatformCommonApi _instance;
    public static ZYAGAdPlatformCommonApi instance() {
        if (_instance == null)
            _instance = new ZYAGAdPlatformCommonApi();
        return _instance;
    }

    private ZYAGAdPlatformCommonApi() { }

    public String sdkVersion() {
        return ZYAGCommonApiSDK.version;
    }

    /**
     * Builds a new list on each call, so a caller that changes the returned list does not affect
     * later results.
     */
    public ArrayList<Class> getAdapterClasses() {
        ArrayList<Class> adapterClasses = new ArrayList<>();

        adapterClasses.add(ZYAGCommonBannerAdapter.class);
        adapterClasses.add(ZYAGCommonInterstitialAdapter.class);
        adapterClasses.add(ZYAGCommonVideoAdapter.class);

        return adapterClasses;
    }

    public String analyticsName() {
        return "commonapi";
    }

    public String typeEnumName() {
        return "ZYAGAdPlatformTypeCommonApi";
    }

    public int typeId() { return 100; }

}

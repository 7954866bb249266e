/*
 * Describes the standard Tencent ad platform to the aggregate as a lazily created singleton. It
 * lists the four adapter classes (banner, interstitial, video and splash) and reports fixed
 * identifiers for analytics and typing. It also forwards a channel number to the Tencent SDK's
 * global settings.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import com.qq.e.comm.managers.setting.GlobalSetting;
import com.telnodex.zyadaggregate.ZYAGAdPlatform;

import java.util.ArrayList;

public class ZYAGAdPlatformTencent extends ZYAGAdPlatform {

    private static ZYAGAdPlatformTencent _instance = null;
    private ZYAGAdPlatformTencent() {}

    /**
     * Creates the single instance on first call; later calls return the same object.
     */
    public static ZYAGAdPlatformTencent instance() {
        if (null == _instance) {
            _instance = new ZYAGAdPlatformTencent();
        }
        return _instance;
    }

    @Override
    public String sdkVersion() {

        // The version is reported as a bare build number.
        return "980";
    }

    @Override
    public ArrayList<Class> getAdapterClasses() {

        // A new list is returned on each call, so callers can edit it freely.
        ArrayList<Class> arr = new ArrayList<Class>();

        arr.add(ZYAGTencentBannerAdapter.class);
        arr.add(ZYAGTencentInterstitialAdapter.class);
        arr.add(ZYAGTencentVideoAdapter.class);
        arr.add(ZYAGTencentSplashAdapter.class);

        return arr;
    }

    public void setChannel(int channel) {

        // GlobalSetting is process-wide SDK state, so the channel applies to every Tencent ad
        // created after this call, not just to this platform object.
        GlobalSetting.setChannel(channel);
    }

    public String analyticsName() {
        return "tencent";
    }

    public String typeEnumName() {

        return "ZYAGAdPlatformTypeTencent";
    }

    @Override
    public int typeId() {
        return 4;
    }
}

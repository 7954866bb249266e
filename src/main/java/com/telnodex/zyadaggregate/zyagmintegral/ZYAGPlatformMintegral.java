/*
 * Registers Mintegral as an aggregator platform through a lazily created singleton. It lists its
 * one video adapter class and reports fixed names, version and type id. It also runs the one-time
 * SDK initialization that the video adapter calls before loading.
 */
package com.telnodex.zyadaggregate.zyagmintegral;

import android.app.Activity;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.telnodex.zyadaggregate.ZYAGAdPlatform;

import java.util.ArrayList;
import java.util.Map;

public class ZYAGPlatformMintegral extends ZYAGAdPlatform {

    private static ZYAGPlatformMintegral _instance;
    /**
     * Public and static, so it is shared across the process. Once it is true, later initSdk calls
     * skip initialization, whatever appId they pass.
     */
    public static boolean isInitSdk = false;

    public static ZYAGPlatformMintegral instance() {
        if (_instance == null)
            _instance = new ZYAGPlatformMintegral();
        return _instance;
    }

    private ZYAGPlatformMintegral() {
    }

    public ArrayList<Class> getAdapterClasses() {
        ArrayList<Class> adapterClasses = new ArrayList<>();

        adapterClasses.add(ZYAGMintegralVideoAdapter.class);

        return adapterClasses;
    }

    public void initSdk(Activity activity, String appId) {
        if (!isInitSdk) {
            MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
            // The configuration map pairs the given appId with a fixed app key string, and that
            // map is then passed to init.
            Map<String, String> map = sdk.getMTGConfigurationMap(appId, "YOUR_MINTEGRAL_APP_KEY");
            sdk.init(map, activity);
            isInitSdk = true;
        }
    }

    public String analyticsName() {
        return "mintegral";
    }

    public String sdkVersion() {
        return "MAL_10.1.52";
    }

    public String typeEnumName() {
        return "ZYAGAdPlatformTypeMintegral";
    }

    public int typeId() {
        return 23;
    }

}

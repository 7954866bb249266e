/*
 * Lazily created singleton platform listing four adapter classes, from which
 * ZYAGAdPlatform.getAdapterClass takes the first one assignable to a zone's base type. initSdk
 * starts TTAdSdk and remembers the app id, so repeat calls with that id do nothing; get returns
 * the SDK's ad manager.
 */
package com.telnodex.zyadaggregate.zyagtoutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.telnodex.zyadaggregate.ZYAGAdPlatform;

import java.util.ArrayList;

/**
 * TouTiao platform: banner (from a native ad), splash, video and native adapters. The SDK is set
 * up once per app id.
 */
public class ZYAGAdPlatformTouTiao extends ZYAGAdPlatform {

    private static ZYAGAdPlatformTouTiao _instance;
    private String _initedAppId;

    private ZYAGAdPlatformTouTiao() {
    }

    /**
     * Created on the first call and kept for the life of the process.
     */
    public static ZYAGAdPlatformTouTiao instance() {
        if (_instance == null) {
            _instance = new ZYAGAdPlatformTouTiao();
        }
        return _instance;
    }

    @Override
    public ArrayList<Class> getAdapterClasses() {
        // A new list on every call; getAdapterClass returns the first match in this order.
        ArrayList<Class> arr = new ArrayList<Class>();
        arr.add(ZYAGTouTiaoNativeBannerAdapter.class);
        arr.add(ZYAGTouTiaoSplashAdapter.class);
        arr.add(ZYAGTouTiaoVideoAdapter.class);
        arr.add(ZYAGTouTiaoNativeAdapter.class);
        return arr;
    }

    public void initSdk(Context context, String appId) {
        // A different id initializes again; a null id never counts as done, so it initializes on
        // every call.
        if (appId != null && appId.equals(_initedAppId)) {
            return;
        }
        TTAdSdk.init(context, new TTAdConfig.Builder().appId(appId).build());
        _initedAppId = appId;
    }

    public TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public String analyticsName() {
        return "toutiao";
    }

    public String sdkVersion() {
        return "2.9.0.6";
    }

    public String typeEnumName() {
        return "ZYAGAdPlatformTypeTouTiao";
    }

    @Override
    public int typeId() {
        return 5;
    }
}

// Stand-in for the TouTiao (Pangle) ad SDK (not the ad service): called members only.
// init keeps the config; the ad manager exists only once the SDK is set up.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager manager;

    public static void init(Context context, TTAdConfig config) {
        manager = new TTAdManager(config);
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}

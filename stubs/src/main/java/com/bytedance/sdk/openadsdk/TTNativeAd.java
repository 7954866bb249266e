// Stand-in for the TouTiao (Pangle) ad SDK (not the ad service): called members only.
// A native ad opening a landing page. Its icon and image are files on the ad assets host; AQuery's
// HTTP client ignores the JVM's proxy settings, so where they point at the stand-in server, the
// URLs name that server's address and the host as the first path segment.
// Registering views shows the ad; a tap on a click view is a click.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TTNativeAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);
        void onAdCreativeClick(View view, TTNativeAd ad);
        void onAdShow(TTNativeAd ad);
    }

    private final String codeId;
    private final String appId;

    TTNativeAd(String codeId, String appId) {
        this.codeId = codeId;
        this.appId = appId;
    }

    private static String assetUrl(String path) {
        String proxyHost = System.getProperty("http.proxyHost");
        String host = proxyHost == null ? "" : proxyHost + ":" + System.getProperty("http.proxyPort") + "/";
        return "http://" + host + "ad-assets.example/" + path;
    }

    public String getTitle() {
        return "ad " + codeId;
    }

    public String getDescription() {
        return "ad " + codeId + " of app " + appId;
    }

    public TTImage getIcon() {
        return new TTImage(assetUrl("icon/" + codeId + ".png"));
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage(assetUrl("image/" + codeId + ".png")));
    }

    // 3: opens a landing page
    public int getInteractionType() {
        // Fixed for every ad, where the SDK's value varies per ad.
        return 3;
    }

    public void setActivityForDownloadApp(Activity activity) {
    }

    /**
     * The listener is dropped, so no download callback ever fires, unlike the SDK.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener) {
        registerViewForInteraction(container, Collections.singletonList(clickView), new ArrayList<View>(), null, listener);
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           View dislikeView, final AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(v, TTNativeAd.this);
                }
            });
        }
        for (View view : creativeViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdCreativeClick(v, TTNativeAd.this);
                }
            });
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(TTNativeAd.this);
            }
        });
    }
}

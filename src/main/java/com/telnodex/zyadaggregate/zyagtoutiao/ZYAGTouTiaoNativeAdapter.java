/*
 * Loads one native ad through the ad SDK and exposes its title, description, icon URL and image
 * URLs to the aggregate framework. loadAd initialises the shared platform singleton, creates a
 * loader and requests a single ad, which arrives later through onNativeAdLoad or onError. Both
 * callbacks report to the delegate. The stored nativeAd is the state that display and every getter
 * check: until it is set they log and return nothing. display registers the container with this
 * object as listener, so the SDK's show and click events are forwarded to the delegate.
 */
package com.telnodex.zyadaggregate.zyagtoutiao;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.telnodex.zyadaggregate.ZYAGAdPlatformNativeAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

import java.util.ArrayList;
import java.util.List;

public class ZYAGTouTiaoNativeAdapter extends ZYAGAdPlatformNativeAdapter implements TTAdNative.NativeAdListener,
        TTNativeAd.AdInteractionListener {

    private TTAdNative mTTAdNative;

    @Override
    public void loadAd() {
        // The SDK is initialised with the configured appId before get() is used, and this runs on
        // every load.
        ZYAGAdPlatformTouTiao.instance().initSdk(getContainerActivity().getApplicationContext(), getConfig().appId);
        mTTAdNative = ZYAGAdPlatformTouTiao.instance().get().createAdNative(getContainerActivity().getApplicationContext());

        // Asks for exactly one ad, which is why onNativeAdLoad reads only index 0.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(getConfig().zoneId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .setNativeAdType(2)
                .build();

        // The call returns at once; the result comes back through this object's NativeAdListener
        // methods.
        mTTAdNative.loadNativeAd(adSlot, this);
    }

    @Override
    public void display(ViewGroup container) {
        if (nativeAd == null) {
            Log.e("ZYAG", "nativeAd not loaded");
            return;
        }

        // The container is passed as both the root view and the clicked view, so a tap anywhere on
        // it counts; onAdShow and onAdClicked then notify the delegate.
        nativeAd.registerViewForInteraction(container, container, this);
    }

    @Override
    public boolean isAdAvailable() {
        return nativeAd != null;
    }

    @Override
    public void click() {

    }

    @Override
    public void showAd() {

    }

    @Override
    public void unload() {

    }

    @Override
    public String getAdTitle() {
        if (nativeAd == null) {
            Log.e("ZYAG", "nativeAd not loaded");
            return null;
        }

        return nativeAd.getTitle();
    }

    @Override
    public String getAdDescription() {
        if (nativeAd == null) {
            Log.e("ZYAG", "nativeAd not loaded");
            return null;
        }

        return nativeAd.getDescription();
    }

    @Override
    public String getIconUrl() {
        if (nativeAd == null) {
            Log.e("ZYAG", "nativeAd not loaded");
            return null;
        }

        // The icon is optional, so an ad without one yields null instead of throwing.
        return nativeAd.getIcon() == null ? null : nativeAd.getIcon().getImageUrl();
    }

    @Override
    public ArrayList<String> getImageUrls() {
        if (nativeAd == null) {
            Log.e("ZYAG", "nativeAd not loaded");
            return null;
        }

        // Builds a new list on each call, in the SDK's image order; an ad with no images gives an
        // empty list.
        ArrayList<String> urls = new ArrayList<>();
        for (TTImage image : nativeAd.getImageList()) {
            urls.add(image.getImageUrl());
        }
        return urls;
    }

    @Override
    public void complete() {
        super.complete();
    }

    @Override
    public void onError(int code, String message) {
        getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed, "load error : " + code + ", " + message);
    }

    /**
     * Set only in onNativeAdLoad; while it is null the ad counts as not loaded and isAdAvailable
     * returns false.
     */
    private TTNativeAd nativeAd;

    @Override
    public void onNativeAdLoad(List<TTNativeAd> ads) {
        // A null or empty result is reported as a platform failure, and the previously stored ad
        // is kept.
        if (ads == null || ads.isEmpty()) {
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed,
                    "on FeedAdLoaded: ad is null!");
            return;
        }
        nativeAd = ads.get(0);
        // The activity is handed to the ad so that download-type ads have an activity to start
        // from.
        nativeAd.setActivityForDownloadApp(getContainerActivity());
        getDelegate().onReceiveAd(this);
    }

    @Override
    public void onAdClicked(View view, TTNativeAd ad) {
        getDelegate().onClicked(this);
    }

    /**
     * Creative-button clicks are reported as the same click event as ordinary clicks.
     */
    @Override
    public void onAdCreativeClick(View view, TTNativeAd ad) {
        getDelegate().onClicked(this);
    }

    @Override
    public void onAdShow(TTNativeAd ad) {
        getDelegate().onDisplay(this);
    }
}

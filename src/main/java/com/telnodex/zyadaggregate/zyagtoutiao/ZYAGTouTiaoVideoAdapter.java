/*
 * Loads and plays a rewarded video through the ad SDK. loadAd checks the config, initialises the
 * shared SDK instance and requests an ad that matches the current screen orientation.
 * onRewardVideoAdLoad stores the ad, tells the delegate and attaches a listener that maps bar
 * clicks, close and skip to delegate calls. showAd plays the stored ad once and clears it, so
 * isAdAvailable returns false until the next load.
 */
package com.telnodex.zyadaggregate.zyagtoutiao;

import android.content.res.Configuration;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.telnodex.zyadaggregate.ZYAGAdPlatformVideoAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

public class ZYAGTouTiaoVideoAdapter extends ZYAGAdPlatformVideoAdapter implements TTAdNative.RewardVideoAdListener {

    private String TAG = "TouTiaoVideo";
    /**
     * Holds the ad between load and show; null means no ad is ready.
     */
    private TTRewardVideoAd mttRewardVideoAd;

    @Override
    public void loadAd() {

        if (getConfig() == null
                || getConfig().appId == null || getConfig().appId.isEmpty()
                || getConfig().zoneId == null || getConfig().zoneId.isEmpty()) {
            // Either id missing or empty is reported as AdZoneIdEmpty before the SDK is
            // initialised.
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        ZYAGAdPlatformTouTiao.instance().initSdk(getContainerActivity().getApplicationContext(), getConfig().appId);

        // Created from the application context and kept only for this request.
        TTAdNative adNative = ZYAGAdPlatformTouTiao.instance().get().createAdNative(getContainerActivity().getApplicationContext());

        // SDK orientation: 1 = vertical, 2 = horizontal
        int orientation = getContainerActivity().getResources().getConfiguration().orientation;
        // Any value other than portrait, landscape or undefined alike, maps to 2; for example
        // ORIENTATION_LANDSCAPE becomes 2.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 1;
        } else {
            orientation = 2;
        }
        //激励视频广告请求
        adNative.loadRewardVideoAd(new AdSlot.Builder()
                .setCodeId(getConfig().zoneId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币")
                .setRewardAmount(3)
                .setUserID("")
                .setMediaExtra("media_extra")
                .setOrientation(orientation)
                .build(), this);
    }

    @Override
    public void showAd() {
        if (mttRewardVideoAd != null) {
            mttRewardVideoAd.showRewardVideoAd(getContainerActivity());
            // Cleared straight after showing, so a second showAd does nothing until another ad
            // loads.
            mttRewardVideoAd = null;
        }
    }

    @Override
    public boolean isAdAvailable() {
        return mttRewardVideoAd != null;
    }

    @Override
    public void unload() {
        // Drops the stored ad reference so isAdAvailable returns false; nothing is sent to the
        // SDK.
        if (mttRewardVideoAd != null) {
            mttRewardVideoAd = null;
        }
    }

    @Override
    public void onError(int code, String message) {
        Log.i(TAG, "onError: " + message);
        getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed,
                "load error : " + code + ", " + message);
    }

    @Override
    public void onRewardVideoAdLoad(final TTRewardVideoAd ttRewardVideoAd) {
        Log.i(TAG, "rewardVideoAd loaded");

        getDelegate().onReceiveAd(this);

        // The reference is stored only after the delegate has been told that an ad was received.
        mttRewardVideoAd = ttRewardVideoAd;
        mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                Log.i(TAG, "rewardVideoAd show");

            }

            @Override
            public void onAdVideoBarClick() {
                Log.i(TAG, "rewardVideoAd bar click");

                // Only bar clicks are reported as clicks.
                getDelegate().onClicked(ZYAGTouTiaoVideoAdapter.this);
            }

            @Override
            public void onAdClose() {
                Log.i(TAG, "rewardVideoAd close");

                // Closing the video is reported as completion, whatever the reward outcome.
                getDelegate().onComplete(ZYAGTouTiaoVideoAdapter.this);
            }

            @Override
            public void onVideoComplete() {
                Log.i(TAG, "rewardVideoAd complete");
            }

            @Override
            public void onVideoError() {
                Log.i(TAG, "rewardVideoAd error");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

            }

            @Override
            public void onSkippedVideo() {
                // A skip goes to the delegate as onSkipped; the later close still sends
                // onComplete.
                getDelegate().onSkipped(ZYAGTouTiaoVideoAdapter.this);
            }
        });
    }


    @Override
    public void onRewardVideoCached() {
        // Caching is only logged; the ad counts as available from onRewardVideoAdLoad onward.
        Log.i(TAG, "rewardVideoAd video cache");

    }
}

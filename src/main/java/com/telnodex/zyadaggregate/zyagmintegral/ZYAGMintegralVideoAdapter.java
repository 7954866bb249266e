/*
 * Adapts the Mintegral reward-video handler to the aggregator's video adapter, with the adapter
 * acting as its own RewardVideoListener. loadAd checks the config, initializes the SDK once
 * through the platform singleton, then creates a handler for the zoneId, registers this listener
 * and starts loading. Listener callbacks update the adLoaded flag and pass load, click, close and
 * show-failure events to the aggregator's delegate; several callbacks only log.
 */
package com.telnodex.zyadaggregate.zyagmintegral;

import android.util.Log;

import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.telnodex.zyadaggregate.ZYAGAdPlatformVideoAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

public class ZYAGMintegralVideoAdapter extends ZYAGAdPlatformVideoAdapter implements RewardVideoListener {

    private String TAG = "Mintegral";
    private MTGRewardVideoHandler mMTGRewardVideoHandler;
    private String mRewardId = "1";
    /**
     * Set by onVideoLoadSuccess and cleared by load failure, close and unload; isAdAvailable
     * returns it.
     */
    private boolean adLoaded;

    @Override
    public void loadAd() {
        // Both appId, used for SDK init, and zoneId, used for the handler, are required. A null
        // config, or either value missing or empty, fails with AdZoneIdEmpty.
        if (getConfig() == null || getConfig().appId == null || getConfig().appId.isEmpty()
                || getConfig().zoneId == null || getConfig().zoneId.isEmpty()) {
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        // The SDK is initialized before the handler is created; initSdk does this work only on its
        // first call.
        ZYAGPlatformMintegral.instance().initSdk(getContainerActivity(), getConfig().appId);

        mMTGRewardVideoHandler = new MTGRewardVideoHandler(getContainerActivity(), getConfig().zoneId);
        mMTGRewardVideoHandler.setRewardVideoListener(this);
        mMTGRewardVideoHandler.playVideoMute(2);
        mMTGRewardVideoHandler.load();

    }

    @Override
    public void showAd() {
        // If the handler is not ready, nothing is shown and no delegate callback is sent.
        if (mMTGRewardVideoHandler.isReady()) {
            mMTGRewardVideoHandler.show(mRewardId);
        }
    }

    @Override
    public boolean isAdAvailable() {
        return adLoaded;
    }

    @Override
    public void unload() {
        adLoaded = false;
    }

    /**
     * This callback, not onLoadSuccess, marks the ad as available and notifies the delegate.
     */
    @Override
    public void onVideoLoadSuccess(String unitId) {
        Log.i(TAG, "onLoadSuccess:" + Thread.currentThread());
        adLoaded = true;
        getDelegate().onReceiveAd(this);
    }

    @Override
    public void onLoadSuccess(String unitId) {
        Log.i(TAG, "onLoadSuccess");
    }

    @Override
    public void onVideoLoadFail(String errorMsg) {
        Log.i(TAG, "广告加载失败" + errorMsg);
        adLoaded = false;
        getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed, "Render failed : " + errorMsg);
    }

    @Override
    public void onAdShow() {
    }

    /**
     * onComplete is sent only for a full view; a close before the end is a skip. Either way the
     * shown ad is used up.
     */
    @Override
    public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
        adLoaded = false;
        if (isCompleteView) {
            getDelegate().onComplete(this);
        } else {
            getDelegate().onSkipped(this);
        }
    }

    @Override
    public void onShowFail(String errorMsg) {
        Log.i(TAG, "onShowFail");
        getDelegate().onDisplayError(this);
    }

    @Override
    public void onVideoAdClicked(String unitId) {
        getDelegate().onClicked(this);
    }

    @Override
    public void onVideoComplete(String unitId) {

    }

    @Override
    public void onEndcardShow(String unitId) {
        Log.i(TAG, "onEndcardShow");
    }

}

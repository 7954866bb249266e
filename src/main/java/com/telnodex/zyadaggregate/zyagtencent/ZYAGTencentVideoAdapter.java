/*
 * Wraps the SDK's rewarded video. loadAd checks the config, then creates and loads a new video
 * object; onADLoad marks it loaded and tells the delegate. showAd plays it only if it is loaded,
 * not yet shown, and more than a second from expiry. Clicks, closes and errors go to the delegate,
 * while the other callbacks only log, including onReward, so no reward event reaches the delegate
 * here. unload clears the flag and drops the object.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import android.os.SystemClock;
import android.util.Log;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.telnodex.zyadaggregate.ZYAGAdPlatformVideoAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

public class ZYAGTencentVideoAdapter extends ZYAGAdPlatformVideoAdapter
        implements RewardVideoADListener {
    private static final String TAG = "ZYAGTencentVideoAdapter";

    /**
     * Set only in onADLoad and reset by loadAd and unload; it gates both showAd and isAdAvailable.
     */
    private boolean adLoaded;
    private RewardVideoAD rewardVideoAD;

    @Override
    public void loadAd() {
        if (getConfig() == null
                || getConfig().appId == null
                || getConfig().appId.isEmpty()
                || getConfig().zoneId == null
                || getConfig().zoneId.isEmpty()) {
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }
        // Reset before the new request so that an earlier load does not count for this one.
        this.adLoaded = false;
        this.rewardVideoAD = new RewardVideoAD(getContainerActivity(), getConfig().appId, getConfig().zoneId, this);
        this.rewardVideoAD.loadAD();
    }

    @Override
    public void showAd() {
        if (!this.adLoaded) {
            return;
        }
        if (this.rewardVideoAD == null) {
            return;
        }
        // A video that has already been shown counts as a display error and is not replayed.
        if (this.rewardVideoAD.hasShown()) {
            getDelegate().onDisplayError(this);
            return;
        }

        long delta = 1000;//给广告过期时间留出余量，单位ms
        // Compares against the SDK expiry on the elapsedRealtime clock; with an expiry at 100000
        // ms, showing is allowed only while elapsed time is below 99000 ms.
        boolean isVideoValid = SystemClock.elapsedRealtime() < (this.rewardVideoAD.getExpireTimestamp() - delta);

        if (isVideoValid) {
            this.rewardVideoAD.showAD();
        } else {
            getDelegate().onDisplayError(this);
        }
    }

    @Override
    public boolean isAdAvailable() {
        return this.adLoaded;
    }

    @Override
    public void unload() {
        this.adLoaded = false;
        if (this.rewardVideoAD != null) {
            // With adLoaded already false, showAd returns before touching the object until the
            // next successful load.
            this.rewardVideoAD = null;
        }
    }

    @Override
    public void onADLoad() {
        this.adLoaded = true;
        getDelegate().onReceiveAd(this);
    }

    // 广告物料缓存成功
    @Override
    public void onVideoCached() {
        Log.i(TAG, "onVideoCached");
    }

    @Override
    public void onADShow() {
        Log.i(TAG, "onADShow");
    }

    // 广告展示曝光回调
    @Override
    public void onADExpose() {
        Log.i(TAG, "onADExpose");
    }

    @Override
    public void onReward() {
        Log.i(TAG, "onReward");
    }

    @Override
    public void onADClick() {
        Log.i(TAG, "onADClick");
        getDelegate().onClicked(this);
    }

    @Override
    public void onVideoComplete() {
        Log.i(TAG, "onVideoComplete");
    }

    // 激励视频广告被关闭时的回调
    @Override
    public void onADClose() {
        Log.i(TAG, "onADClose");
        getDelegate().onComplete(this);
    }

    @Override
    public void onError(AdError adError) {
        getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed,
                adError.getErrorMsg() + adError.getErrorCode());
    }
}

/*
 * Shows a splash ad in a layout added over the host activity's content, with a two-second
 * fallback. loadAd checks the config, finds the layout and container by resource name, initialises
 * the SDK, starts a WeakHandler timer and requests the ad with the same timeout. Each SDK load
 * callback sets mHasLoaded. If the timer fires while the flag is still false, the delegate gets
 * onComplete. Skip, time-over, timeout and a resume after a pause also end in onComplete.
 */
package com.telnodex.zyadaggregate.zyagtoutiao;

import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.telnodex.zyadaggregate.ZYAGAdPlatformSplashAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

public class ZYAGTouTiaoSplashAdapter extends ZYAGAdPlatformSplashAdapter implements
        TTAdNative.SplashAdListener, WeakHandler.IHandler, TTSplashAd.AdInteractionListener {

    /**
     * In milliseconds; used both for the fallback message and as the SDK's load timeout.
     */
    private static final int AD_TIME_OUT = 2000;
    /**
     * Set by every SDK load callback; handleMsg reads it to decide whether the fallback still
     * applies.
     */
    private boolean mHasLoaded;
    private static final int MSG_GO_MAIN = 1;
    private static final String TAG = "ZYAG_WMSplash";

    /**
     * Delivers messages to handleMsg through the IHandler interface this class implements.
     */
    private final WeakHandler mHandler = new WeakHandler(this);
    private FrameLayout mSplashContainer;
    private TTAdNative mTTAdNative;
    /**
     * Set in onPause and never cleared, so each later onResume calls onComplete.
     */
    private boolean _paused = false;

    @Override
    public void loadAd() {
        if (getConfig() == null
                || getConfig().appId == null || getConfig().appId.isEmpty()
                || getConfig().zoneId == null || getConfig().zoneId.isEmpty()) {
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The layout is found by name at runtime, so the host app's resources must contain it;
        // getIdentifier returns 0 when the name is missing.
        int resourceId = getContainerActivity().getResources()
                .getIdentifier("activity_splash_wm", "layout",
                        getContainerActivity().getPackageName());

        View activitySplash = LayoutInflater.from(getContainerActivity()).inflate( resourceId, null);
        // Added on top of the activity's existing content and sized to fill it.
        getContainerActivity().addContentView(activitySplash, params);

        resourceId = getContainerActivity().getResources()
                .getIdentifier("splash_container_wm", "id",
                        getContainerActivity().getPackageName());

        mSplashContainer = (FrameLayout) getContainerActivity().findViewById(resourceId);

        ZYAGAdPlatformTouTiao.instance().initSdk(getContainerActivity().getApplicationContext(), getConfig().appId);

        mTTAdNative = ZYAGAdPlatformTouTiao.instance().get().createAdNative(getContainerActivity());
        // Starts the fallback before the request; if no load callback arrives within 2000 ms,
        // handleMsg completes the splash.
        mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);

        loadSplashAd();
    }

    private void loadSplashAd() {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(getConfig().zoneId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        // The SDK gets the same 2000 ms limit and may answer through onTimeout.
        mTTAdNative.loadSplashAd(adSlot, this, AD_TIME_OUT);
    }

    @Override
    public void unload() {
        // Clears the splash views but leaves the inflated layout in the activity.
        if (mSplashContainer != null)
            mSplashContainer.removeAllViews();
    }

    @Override
    public boolean isAdAvailable() {
        // Always false; the splash is shown as soon as it loads, not through showAd.
        return false;
    }

    @Override
    public void showAd() {

    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_GO_MAIN:
                // onSplashAdLoad removes the pending message. onError and onTimeout leave it in
                // place, so this flag stops a second onComplete.
                if (!mHasLoaded) {
                    getDelegate().onComplete(this);
                }
                break;
        }

    }

    @Override
    public void onError(int code, String message) {
        mHasLoaded = true;

        getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed, message);
    }

    @Override
    public void onTimeout() {
        mHasLoaded = true;

        getDelegate().onComplete(this);
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ad) {
        mHasLoaded = true;
        // Cancels the pending fallback message, since a load result has arrived.
        mHandler.removeCallbacksAndMessages(null);
        // A null ad returns here without notifying the delegate, after the flag is set and the
        // timer is cancelled.
        if (ad == null) {
            return;
        }

        View view = ad.getSplashView();
        mSplashContainer.removeAllViews();
        mSplashContainer.addView(view);
        // Routes click, skip and time-over events to this object's callbacks.
        ad.setSplashInteractionListener(this);

        getDelegate().onReceiveAd(this);
    }

    @Override
    public void onResume() {
        // Coming back after a pause is treated as the end of the splash.
        if (_paused) {
            getDelegate().onComplete(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        _paused = true;
    }

    @Override
    public void onAdClicked(View view, int type) {
        Log.d(TAG, "onAdClicked");
        getDelegate().onClicked(this);
    }

    @Override
    public void onAdShow(View view, int type) {
        Log.d(TAG, "onAdShow");

    }

    @Override
    public void onAdSkip() {
        Log.d(TAG, "onAdSkip");
        getDelegate().onComplete(this);
    }

    @Override
    public void onAdTimeOver() {
        Log.d(TAG, "onAdTimeOver");
        getDelegate().onComplete(this);
    }

}

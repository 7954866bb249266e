/*
 * Shows a splash ad by replacing the activity's content with a layout found by resource name and
 * handing its container and skip view to the SDK splash object, which fetches and shows in one
 * step. SDK callbacks then report to the delegate: presenting the ad hides the placeholder image,
 * each tick updates the skip countdown, and dismissal reports completion. A no-ad result reports
 * failure at once and a skip later, so the splash lasts at least two seconds from the fetch.
 * showAd is empty and isAdAvailable is always false, since showing happens inside loadAd.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.telnodex.zyadaggregate.ZYAGAdPlatformSplashAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

public class ZYAGTencentSplashAdapter extends ZYAGAdPlatformSplashAdapter
        implements SplashADListener{
    private SplashAD _splashAD;
    private ViewGroup container;
    private TextView skipView;
    private ImageView splashHolder;
    /**
     * Skip label; onADTick fills %d with the remaining whole seconds.
     */
    private static final String SKIP_TEXT = "点击跳过 %d";

    /**
     * Minimum splash time in milliseconds when no ad arrives.
     */
    private int minSplashTimeWhenNoAD = 2000;
    private long fetchSplashADTime = 0;
    /**
     * Bound to the main looper so the delayed skip runs on the UI thread; unload clears its
     * pending tasks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    @Override
    public void loadAd() {
        // A missing config or an empty app or zone id fails at once with AdZoneIdEmpty, and the
        // activity's content is left unchanged.
        if (getConfig() == null
                || getConfig().appId == null
                || getConfig().appId.isEmpty()
                || getConfig().zoneId == null
                || getConfig().zoneId.isEmpty()) {
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }
        // Replaces the activity's whole content view; the three views below are looked up by name
        // in this layout, and findViewById returns null for any id it lacks.
        getContainerActivity().setContentView(getContainerActivity().getResources().getIdentifier("activity_splash_gdt", "layout", getContainerActivity().getPackageName()));
        container = getContainerActivity().findViewById(getContainerActivity().getResources().getIdentifier("splash_container", "id", getContainerActivity().getPackageName()));
        skipView = getContainerActivity().findViewById(getContainerActivity().getResources().getIdentifier("skip_view", "id", getContainerActivity().getPackageName()));
        splashHolder = getContainerActivity().findViewById(getContainerActivity().getResources().getIdentifier("splash_holder", "id", getContainerActivity().getPackageName()));
        // Start time for the minimum-duration check in onNoAD.
        fetchSplashADTime = System.currentTimeMillis();
        _splashAD = new SplashAD(getContainerActivity(), skipView, getConfig().appId, getConfig().zoneId, this, 0);
        _splashAD.fetchAndShowIn(container);
    }

    @Override
    public void unload() {
        // Removes any delayed skip still pending, so it cannot reach the delegate after unload.
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onADDismissed() {
        getDelegate().onComplete(this);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onNoAD(AdError adError) {
        Log.i("ZYAG_GDTSplash",String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
        long alreadyDelayMills = System.currentTimeMillis() - fetchSplashADTime;//从拉广告开始到onNoAD已经消逝的时间
        // If onNoAD comes 500 ms after the fetch, the skip waits 1500 ms; at 2500 ms or later it
        // runs with no wait.
        long shouldDelayMills = alreadyDelayMills > minSplashTimeWhenNoAD ? 0 : minSplashTimeWhenNoAD - alreadyDelayMills;//为防止加载广告失败后立刻跳离开应用的问题，此处加入延时逻辑
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getDelegate().onSkipped(ZYAGTencentSplashAdapter.this);
            }
        }, shouldDelayMills);
        // The failure is reported at once, ahead of the delayed skip.
        getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed,
                String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
    }

    @Override
    public void onADPresent() {
        getDelegate().onReceiveAd(this);
        Log.i("ZYAG_GDTSplash", "SplashADPresent");
        // The placeholder image is hidden once the ad is on screen.
        splashHolder.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onADClicked() {
        Log.i("ZYAG_GDTSplash", "SplashADClicked");
        getDelegate().onClicked(this);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i("ZYAG_GDTSplash", "SplashADTick " + millisUntilFinished + "ms");
        // Rounds to the nearest second: 4400 ms shows 4 and 4600 ms shows 5.
        skipView.setText(String.format(SKIP_TEXT, Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onADExposure() {
        Log.i("ZYAG_GDTSplash", "SplashADExposure");
    }

    @Override
    public boolean isAdAvailable() {
        return false;
    }

    @Override
    public void showAd() {
    }

}

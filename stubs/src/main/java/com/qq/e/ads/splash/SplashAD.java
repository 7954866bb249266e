// Stand-in for the Tencent ad SDK (not the ad service): called members only.
// fetchAndShowIn shows a splash titled from the ids in the container, then ticks down and
// dismisses it, all on the main looper.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAD {
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;

    /**
     * Unlike the real ad, skipContainer and fetchDelay are ignored.
     */
    public SplashAD(Activity activity, View skipContainer, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                TextView ad = new TextView(activity);
                ad.setText("splash " + posId);
                container.addView(ad);
                listener.onADPresent();
                listener.onADExposure();
                listener.onADTick(1000);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onADTick(0);
                listener.onADDismissed();
            }
        }, 1000);
    }
}

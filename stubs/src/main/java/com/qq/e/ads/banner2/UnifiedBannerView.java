// Stand-in for the Tencent ad SDK (not the ad service): called members only.
// A load answers on the main looper with one banner whose text comes from the ids; a tap on it is
// a click.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;
    private final String text;

    public UnifiedBannerView(Activity activity, String appId, String posId, final UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
        this.text = "banner " + posId + " of " + appId;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
    }

    /**
     * Ignored, so the banner never reloads; the real view refreshes on this interval.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView ad = new TextView(getContext());
                ad.setText(text);
                addView(ad);
                listener.onADReceive();
                listener.onADExposure();
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}

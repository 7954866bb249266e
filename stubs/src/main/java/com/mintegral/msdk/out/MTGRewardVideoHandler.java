// Stand-in for the Mintegral ad SDK (not the ad service): called members only.
// A load answers on the main looper (failing before the SDK is set up); a show plays the video
// through to its end card and a complete close.
package com.mintegral.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MTGRewardVideoHandler {
    private final String unitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardVideoListener listener;
    private boolean ready;

    public MTGRewardVideoHandler(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    /**
     * The mute mode is ignored here; the real handler applies it to playback.
     */
    public void playVideoMute(int muteMode) {
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!MIntegralSDKFactory.getMIntegralSDK().isInited()) {
                    listener.onVideoLoadFail("sdk not initialized");
                    return;
                }
                ready = true;
                listener.onLoadSuccess(unitId);
                listener.onVideoLoadSuccess(unitId);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(final String rewardId) {
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
                listener.onVideoComplete(unitId);
                listener.onEndcardShow(unitId);
                listener.onAdClose(true, "reward " + rewardId, 1);
            }
        });
    }
}

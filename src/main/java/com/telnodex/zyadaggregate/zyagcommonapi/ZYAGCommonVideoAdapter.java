/*
 * Wraps the common-API video loader as a video adapter, following the interstitial adapter but
 * adding a skip event. loadAd builds a loader for the configured appId and starts a load. The
 * delegate sets _ready on success, clears it on failure, close or skip, and passes each event on
 * to the aggregator's delegate. showAd plays the video and unload releases the loader, both using
 * the loader from the latest loadAd.
 */
package com.telnodex.zyadaggregate.zyagcommonapi;

import com.telnodex.zyadaggregate.ZYAGAdPlatformVideoAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;
import com.telnodex.zyagcommonapi.ZYAGCommonApiVideoLoader;

public class ZYAGCommonVideoAdapter extends ZYAGAdPlatformVideoAdapter {

    /**
     * Holds readiness as last reported by the loader's callbacks; isAdAvailable returns it
     * unchanged.
     */
    private boolean _ready;
    private ZYAGCommonApiVideoLoader videoLoader;

    public void loadAd() {
        if (getConfig().appId == null || getConfig().appId.equals("")) {
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        videoLoader = new ZYAGCommonApiVideoLoader.Builder()
                .setSymbol(getConfig().appId)
                .build();
        videoLoader.loadVideo(getContainerActivity(), new ZYAGCommonApiVideoLoader.Delegate() {

            @Override
            public void onLoadVideoSuccess(ZYAGCommonApiVideoLoader videoLoader) {
                _ready = true;
                getDelegate().onReceiveAd(ZYAGCommonVideoAdapter.this);
            }

            @Override
            public void onLoadVideoFail(ZYAGCommonApiVideoLoader videoLoader, String errMessage) {
                _ready = false;
                getDelegate().onFailToReceiveAd(ZYAGCommonVideoAdapter.this, ZYAdAggregate.ErrorType.PlatformAdFailed, errMessage);
            }

            @Override
            public void onClick(ZYAGCommonApiVideoLoader videoLoader) {
                getDelegate().onClicked(ZYAGCommonVideoAdapter.this);
            }

            @Override
            public void onClose(ZYAGCommonApiVideoLoader videoLoader) {
                // A close is reported as completion and a skip as skipped. Both end the ad's
                // availability, so each clears _ready before notifying the delegate.
                _ready = false;
                getDelegate().onComplete(ZYAGCommonVideoAdapter.this);
            }

            @Override
            public void onSkip(ZYAGCommonApiVideoLoader videoLoader) {
                _ready = false;
                getDelegate().onSkipped(ZYAGCommonVideoAdapter.this);
            }

        });
    }

    public void showAd() {
        videoLoader.playVideo(getContainerActivity());
    }

    public boolean isAdAvailable() {
        return _ready;
    }

    public void unload() {
        videoLoader.unload();
    }

}

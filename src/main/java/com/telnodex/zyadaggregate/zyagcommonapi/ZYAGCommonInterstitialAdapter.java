/*
 * Wraps the common-API interstitial loader as an interstitial adapter. loadAd creates a new loader
 * for the configured appId and starts loading. The anonymous delegate sets _ready on success,
 * clears it on failure or close, and passes each event on to the aggregator's delegate.
 * isAdAvailable reports that flag, while showAd and unload act on the loader from the most recent
 * loadAd.
 */
package com.telnodex.zyadaggregate.zyagcommonapi;

import com.telnodex.zyadaggregate.ZYAGAdPlatformInterstitialAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;
import com.telnodex.zyagcommonapi.ZYAGCommonApiInterstitialLoader;

public class ZYAGCommonInterstitialAdapter extends ZYAGAdPlatformInterstitialAdapter {

    private ZYAGCommonApiInterstitialLoader interstitialLoader;
    /**
     * True only between a successful load and the next failure or close; showAd and unload do not
     * change it.
     */
    private boolean _ready;

    public void loadAd() {
        // A missing or empty appId is reported as AdZoneIdEmpty, and no load is started.
        if (getConfig().appId == null || getConfig().appId.equals("")) {
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        interstitialLoader = new ZYAGCommonApiInterstitialLoader.Builder()
                .setSymbol(getConfig().appId)
                .build();
        interstitialLoader.loadInterstitial(getContainerActivity(), new ZYAGCommonApiInterstitialLoader.Delegate() {
            @Override
            public void onLoadInterstitialSuccess(ZYAGCommonApiInterstitialLoader interstitialLoader) {
                _ready = true;
                getDelegate().onReceiveAd(ZYAGCommonInterstitialAdapter.this);
            }

            @Override
            public void onLoadInterstitialFail(ZYAGCommonApiInterstitialLoader interstitialLoader, String errMessage) {
                _ready = false;
                getDelegate().onFailToReceiveAd(ZYAGCommonInterstitialAdapter.this, ZYAdAggregate.ErrorType.PlatformAdFailed, errMessage);
            }

            @Override
            public void onClick(ZYAGCommonApiInterstitialLoader interstitialLoader) {
                getDelegate().onClicked(ZYAGCommonInterstitialAdapter.this);
            }

            @Override
            public void onClose(ZYAGCommonApiInterstitialLoader interstitialLoader) {
                // Closing uses up the interstitial, so availability is cleared before the
                // aggregator is told the ad completed.
                _ready = false;
                getDelegate().onComplete(ZYAGCommonInterstitialAdapter.this);
            }
        });
    }

    public void showAd() {
        interstitialLoader.present(getContainerActivity());
    }

    public boolean isAdAvailable() {
        return _ready;
    }

    public void unload() {
        interstitialLoader.unload();
    }

}

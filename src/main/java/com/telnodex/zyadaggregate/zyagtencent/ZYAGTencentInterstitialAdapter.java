/*
 * Wraps Tencent's unified interstitial ad for the aggregate. loadAd validates the config, destroys
 * any previous ad and starts a new load. The SDK callbacks then set or clear _ready, which is the
 * only thing isAdAvailable reports. A close notifies the delegate of completion, and unload closes
 * and destroys the ad.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.GDTLogger;
import com.telnodex.zyadaggregate.ZYAGAdPlatformInterstitialAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

public class ZYAGTencentInterstitialAdapter extends ZYAGAdPlatformInterstitialAdapter implements UnifiedInterstitialADListener {

    private UnifiedInterstitialAD _iad;
    /**
     * Set true only by onADReceive. It is cleared by loadAd, onNoAD, onADClosed and unload.
     */
    private boolean _ready;

    @Override
    public void loadAd() {

        // Reset before validation, so a failed or in-flight load never reports a stale ad as
        // available.
        this._ready = false;

        if (this.getConfig() == null || this.getConfig().appId == null || this.getConfig().appId.isEmpty() ||
                this.getConfig().zoneId == null || this.getConfig().zoneId.isEmpty())
        {
            this.getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        // Each load replaces the previous SDK object; the old one is destroyed first so its
        // resources are freed.
        if (this._iad != null) {
            this._iad.destroy();
        }
        this._iad = new UnifiedInterstitialAD(this.getContainerActivity(), this.getConfig().appId, this.getConfig().zoneId, this);
        this._iad.loadAD();
    }

    @Override
    public void showAd() {

        // Shows whatever ad object exists without checking _ready; callers are expected to consult
        // isAdAvailable first.
        if (this._iad!=null) {

            this._iad.show();
        }
    }

    @Override
    public boolean isAdAvailable() {

        return this._ready;
    }

    @Override
    public void unload() {

        this._ready = false;

        if (this._iad!=null) {

            // close then destroy, and the reference is dropped so that showAd becomes a no-op
            // afterwards.
            this._iad.close();
            this._iad.destroy();
            this._iad = null;
        }
    }

    //region "UnifiedInterstitialADListener"

    @Override
    public void onADReceive() {

        // Readiness is set before the delegate hears of it, so a delegate calling isAdAvailable
        // inside onReceiveAd sees true.
        this._ready = true;

        this.getDelegate().onReceiveAd(this);
    }

    @Override
    public void onNoAD(AdError adError) {

        this._ready = false;

        this.getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed, adError.getErrorMsg());
    }

    @Override
    public void onVideoCached() {
    }

    @Override
    public void onADOpened() {

        GDTLogger.i("ON InterstitialAD Opened");
    }

    @Override
    public void onADExposure() {

        GDTLogger.i("ON InterstitialAD Exposure");
    }

    @Override
    public void onADClicked() {

        GDTLogger.i("ON InterstitialAD Clicked");

        this.getDelegate().onClicked(this);
    }

    @Override
    public void onADLeftApplication() {

        GDTLogger.i("ON InterstitialAD LeftApplication");
    }

    @Override
    public void onADClosed() {

        GDTLogger.i("ON InterstitialAD Closed");

        // Closing consumes the ad, so availability drops before completion is reported.
        this._ready = false;

        this.getDelegate().onComplete(this);
    }

    //endregion
}

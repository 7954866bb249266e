/*
 * Adapts Tencent's unified banner view to the aggregate's banner adapter contract. loadAd
 * validates the app and zone ids, builds the view with this object as its listener and publishes
 * it through bannerView. The SDK then reports its outcome through the listener callbacks, which
 * are relayed to the delegate. unload destroys the view and clears bannerView so a later loadAd
 * can run again.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import android.view.View;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.GDTLogger;
import com.telnodex.zyadaggregate.ZYAGAdPlatformBannerAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

public class ZYAGTencentBannerAdapter extends ZYAGAdPlatformBannerAdapter implements UnifiedBannerADListener {

    private UnifiedBannerView banner;

    @Override
    public void loadAd() {

        // A non-null bannerView means a load already happened, so calls are ignored until unload
        // clears it.
        if (null != this.bannerView) { return; }

        // A missing config or an empty app id or zone id fails right away as AdZoneIdEmpty, and no
        // SDK object is created.
        if (this.getConfig() == null || this.getConfig().appId == null || this.getConfig().appId.isEmpty() ||
                this.getConfig().zoneId == null || this.getConfig().zoneId.isEmpty())
        {
            this.getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        this.banner = new UnifiedBannerView(this.getContainerActivity(), this.getConfig().appId, this.getConfig().zoneId, this);
        // Passing 0 turns off the SDK's own rotation, which leaves refreshing to the aggregate and
        // its minAutoRefreshInterval.
        this.banner.setRefresh(0);
        this.banner.loadAD();
        // bannerView is assigned after loadAD, so the container is published whether or not an ad
        // arrives.
        this.bannerView = this.banner;
    }

    @Override
    public void unload() {

        if (null != this.banner) {

            this.banner.destroy();
        }

        // Clearing bannerView is what lets the next loadAd pass its guard. The banner field keeps
        // pointing at the destroyed view until a new load replaces it.
        this.bannerView = null;
    }

    @Override
    public void onNoAD(AdError adError) {

        this.getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed, adError.getErrorMsg());
    }

    @Override
    public void onADReceive() {

        this.getDelegate().onReceiveAd(this);

        // Runs after the delegate is notified, and depends on bannerView still being set from
        // loadAd.
        this.bannerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onADExposure() {

        GDTLogger.i("On BannerAD Exposured");
    }

    @Override
    public void onADClosed() {

        GDTLogger.i("On BannerAD Closed");

        // A user close is reported to the delegate as a skip.
        this.getDelegate().onSkipped(this);
    }

    @Override
    public void onADClicked() {

        GDTLogger.i("On BannerAD Clicked");

        this.getDelegate().onClicked(this);
    }

    @Override
    public void onADLeftApplication() {

        GDTLogger.i("On BannerAD AdLeftApplication");
    }

    @Override
    public void onADOpenOverlay() {

        GDTLogger.i("On BannerAD AdOpenOverlay");
    }

    @Override
    public void onADCloseOverlay() {

        GDTLogger.i("On BannerAD AdCloseOverlay");
    }

    @Override
    public boolean autoRefreshStoppable() {
        return true;
    }

    @Override
    public float minAutoRefreshInterval() {
        return 30;
    }
}

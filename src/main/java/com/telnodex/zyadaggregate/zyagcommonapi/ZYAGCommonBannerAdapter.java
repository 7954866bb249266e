/*
 * Wraps the common-API banner loader as a banner adapter for the aggregator. loadAd builds a
 * loader keyed by the configured appId and starts a 320x50 load. It then wraps the loader's view
 * in a RelativeLayout, pinned bottom-centre, and stores that wrapper as bannerView. Load results,
 * clicks and closes arrive later through the anonymous delegate and are passed on to the
 * aggregator's delegate.
 */
package com.telnodex.zyadaggregate.zyagcommonapi;

import android.graphics.Point;
import android.widget.RelativeLayout;

import com.telnodex.zyadaggregate.ZYAGAdPlatformBannerAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;
import com.telnodex.zyagcommonapi.ZYAGCommonApiBannerLoader;

public class ZYAGCommonBannerAdapter extends ZYAGAdPlatformBannerAdapter {

    private ZYAGCommonApiBannerLoader bannerLoader;

    public void loadAd() {
        // Once bannerView is set, later calls return at once, so each adapter builds its banner at
        // most once.
        if (bannerView != null)
            return;

        // A null or empty appId fails with AdZoneIdEmpty before any loader or view is created.
        if (getConfig().appId == null || getConfig().appId.equals("")) {
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        RelativeLayout.LayoutParams bannerLayout;
        RelativeLayout wrappingView = new RelativeLayout(getContainerActivity());

        bannerLoader = new ZYAGCommonApiBannerLoader.Builder()
                .setSymbol(getConfig().appId)
                .build();
        bannerLoader.loadBanner(getContainerActivity(), new Point(320, 50), new ZYAGCommonApiBannerLoader.Delegate() {

            @Override
            public void onLoadBannerSuccess(ZYAGCommonApiBannerLoader bannerLoader) {
                getDelegate().onReceiveAd(ZYAGCommonBannerAdapter.this);
            }

            @Override
            public void onLoadBannerFail(ZYAGCommonApiBannerLoader bannerLoader, String errMessage) {
                getDelegate().onFailToReceiveAd(ZYAGCommonBannerAdapter.this, ZYAdAggregate.ErrorType.PlatformAdFailed, errMessage);
            }

            @Override
            public void onClick(ZYAGCommonApiBannerLoader bannerLoader) {
                getDelegate().onClicked(ZYAGCommonBannerAdapter.this);
            }

            @Override
            public void onClose(ZYAGCommonApiBannerLoader bannerLoader) {
                // The aggregator is told that a closed banner was skipped.
                getDelegate().onSkipped(ZYAGCommonBannerAdapter.this);
            }
        });

        int bannerWidth, bannerHeight;

        // The 320x50 size requested from the loader is in dp, but layout params take pixels; on a
        // screen with density 2.0 this gives 640x100.
        bannerWidth = toPixelUnits(320);
        bannerHeight = toPixelUnits(50);

        bannerLayout = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        bannerLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerLoader.getBannerView().setLayoutParams(bannerLayout);
        wrappingView.addView(bannerLoader.getBannerView());

        bannerView = wrappingView;
    }
    public void unload() {
        bannerLoader.unload();
    }

    /**
     * Multiplies dp by the screen density and rounds to the nearest pixel, so 50 dp at density 1.5
     * becomes 75 px.
     */
    private int toPixelUnits(int dipUnit) {
        float density = getContainerActivity().getResources().getDisplayMetrics().density;
        return Math.round(dipUnit * density);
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

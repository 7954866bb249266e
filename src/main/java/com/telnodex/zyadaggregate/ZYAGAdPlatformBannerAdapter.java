package com.telnodex.zyadaggregate;

import android.view.View;

/**
 * A banner adapter hands out its view in bannerView; the banner zone places and shows it.
 */
public abstract class ZYAGAdPlatformBannerAdapter extends ZYAGAdPlatformAdapter
{
    protected View bannerView;

    public abstract boolean autoRefreshStoppable();

    // 自动刷新最短间隔，单位秒
    public abstract float minAutoRefreshInterval();

    /**
     * Empty because the banner zone attaches bannerView itself.
     */
    @Override
    public void showAd()
    {
    }

    @Override
    public boolean isAdAvailable()
    {
        return bannerView != null;
    }
}

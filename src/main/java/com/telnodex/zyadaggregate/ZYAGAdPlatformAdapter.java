package com.telnodex.zyadaggregate;

import android.app.Activity;

/**
 * One platform's ad for one zone. The zone that creates it is its delegate.
 */
public abstract class ZYAGAdPlatformAdapter
{
    private ZYAGAdPlatformConfig _config;
    /**
     * Set by ZYAGAdZone.createAdapter. complete() and every event need it.
     */
    private ZYAGAdZone _delegate;
    /**
     * The zone's activity at creation time. Later changes on the zone do not reach the adapter.
     */
    private Activity _containerActivity;

    public ZYAGAdPlatformConfig getConfig()
    {
        return _config;
    }

    public void setConfig(ZYAGAdPlatformConfig config)
    {
        _config = config;
    }

    public ZYAGAdZone getDelegate()
    {
        return _delegate;
    }

    public void setDelegate(ZYAGAdZone delegate)
    {
        _delegate = delegate;
    }

    public Activity getContainerActivity()
    {
        return _containerActivity;
    }

    public void setContainerActivity(Activity containerActivity)
    {
        _containerActivity = containerActivity;
    }

    public abstract void loadAd();

    public abstract void showAd();

    public abstract boolean isAdAvailable();

    public abstract void unload();

    /**
     * The ad is used up: the zone hears of it as completed.
     */
    public void complete()
    {
        getDelegate().onComplete(this);
    }
}

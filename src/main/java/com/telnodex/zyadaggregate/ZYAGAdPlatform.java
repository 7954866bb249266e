package com.telnodex.zyadaggregate;

import android.app.Activity;

import java.util.ArrayList;

/**
 * An ad platform: its adapter classes, one a zone type, and the names it reports under.
 */
public abstract class ZYAGAdPlatform
{
    public abstract ArrayList<Class> getAdapterClasses();

    public abstract String analyticsName();

    public abstract String sdkVersion();

    public abstract String typeEnumName();

    public abstract int typeId();

    /**
     * The listed adapter class for the zone type, or null when the platform has none.
     */
    public Class getAdapterClass(ZYAdAggregate.ZoneType zoneType)
    {
        Class base = zoneType == ZYAdAggregate.ZoneType.Banner ? ZYAGAdPlatformBannerAdapter.class
                : zoneType == ZYAdAggregate.ZoneType.Interstitial ? ZYAGAdPlatformInterstitialAdapter.class
                : zoneType == ZYAdAggregate.ZoneType.Video ? ZYAGAdPlatformVideoAdapter.class
                : zoneType == ZYAdAggregate.ZoneType.Splash ? ZYAGAdPlatformSplashAdapter.class
                : ZYAGAdPlatformNativeAdapter.class;
        for (Class cls : getAdapterClasses())
        {
            if (base.isAssignableFrom(cls))
            {
                return cls;
            }
        }
        return null;
    }

    /**
     * A hook run when the platform is registered; by default it does nothing.
     */
    public void onRegisted(Activity activity)
    {
    }
}

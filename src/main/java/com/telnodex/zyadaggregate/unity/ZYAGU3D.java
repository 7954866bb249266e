/*
 * Exposes the ad aggregator to Unity scripts through static methods. init installs a delegate that
 * turns each aggregator event into a UnitySendMessage to one named GameObject, carrying the zone
 * name. Zone commands are posted to the Activity's UI thread, where each one looks up the zone by
 * name, casts it to the expected kind and returns quietly if the zone is missing or of another
 * kind. Call init first, then registerClasses, then the zone calls. The availability checks run at
 * once on the caller's thread and return a boolean.
 */
package com.telnodex.zyadaggregate.unity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.telnodex.zyadaggregate.IZYAdAggregateDelegate;
import com.telnodex.zyadaggregate.ZYAGAdPlatform;
import com.telnodex.zyadaggregate.ZYAGAdPlatformConfig;
import com.telnodex.zyadaggregate.ZYAGAdZoneBanner;
import com.telnodex.zyadaggregate.ZYAGAdZoneInterstitial;
import com.telnodex.zyadaggregate.ZYAGAdZoneVideo;
import com.telnodex.zyadaggregate.ZYAdAggregate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ZYAGU3D {
    static private String _callbackObjectName;

    /**
     * Every callback sends to whichever GameObject name init stored last, so events that arrive
     * before init go to a null name.
     */
    static private IZYAdAggregateDelegate _delegate = new IZYAdAggregateDelegate() {

        @Override
        public void onRefreshRemoteConfigSucccess() {
            UnityPlayer.UnitySendMessage(_callbackObjectName, "OnRefreshRemoteConfigSucccess", "");
        }

        @Override
        public void onRefreshRemoteConfigFailed(String error) {
            UnityPlayer.UnitySendMessage(_callbackObjectName, "OnRefreshRemoteConfigFailed", error);
        }

        @Override
        public void onAdDisplay(ZYAGAdPlatformConfig zyagAdPlatformConfig) {
            UnityPlayer.UnitySendMessage(_callbackObjectName, "OnAdDisplay", zyagAdPlatformConfig.zoneName);
        }

        @Override
        public void onAdRequest(ZYAGAdPlatformConfig zyagAdPlatformConfig) {
            UnityPlayer.UnitySendMessage(_callbackObjectName, "OnAdRequest", zyagAdPlatformConfig.zoneName);
        }

        @Override
        public void onAdComplete(ZYAGAdPlatformConfig zyagAdPlatformConfig) {
            // The Unity receiver must define methods whose names match these strings exactly,
            // including the lower-case initial used here and in the two callbacks that follow.
            UnityPlayer.UnitySendMessage(_callbackObjectName, "onAdComplete", zyagAdPlatformConfig.zoneName);
        }

        @Override
        public void onAdDisplayError(ZYAGAdPlatformConfig zyagAdPlatformConfig) {
            UnityPlayer.UnitySendMessage(_callbackObjectName, "onAdDisplayError", zyagAdPlatformConfig.zoneName);
        }

        @Override
        public void onAdSkipped(ZYAGAdPlatformConfig zyagAdPlatformConfig) {
            UnityPlayer.UnitySendMessage(_callbackObjectName, "onAdSkipped", zyagAdPlatformConfig.zoneName);
        }

        @Override
        public void onAdReceived(ZYAGAdPlatformConfig adPlatformConfig) {
            UnityPlayer.UnitySendMessage(_callbackObjectName, "OnAdReceived", adPlatformConfig.zoneName);
        }

        @Override
        public void onAdClick(ZYAGAdPlatformConfig adPlatformConfig) {
            UnityPlayer.UnitySendMessage(_callbackObjectName, "OnAdClicked", adPlatformConfig.zoneName);
        }

        @Override
        public void onFailToReceiveAd(ZYAGAdPlatformConfig adPlatformConfig, ZYAdAggregate.ErrorType errorType) {
            // Only the zone name reaches Unity; the errorType argument is not sent.
            UnityPlayer.UnitySendMessage(_callbackObjectName, "OnFailToReceiveAd", adPlatformConfig.zoneName);
        }
    };

    /**
     * Passes Unity's current Activity to the aggregator, stores the GameObject that will receive
     * callbacks and installs the shared delegate.
     */
    static public void init(String appKey, String gameObjectName) {
        ZYAdAggregate.instance().init(UnityPlayer.currentActivity, appKey);
        _callbackObjectName = gameObjectName;
        ZYAdAggregate.instance().delegate = _delegate;
    }



    /**
     * Takes a comma-separated list of fully qualified class names, each of which must have a
     * public static no-argument instance() method that returns a ZYAGAdPlatform. Names are not
     * trimmed, so "a.B, c.D" looks up " c.D" and fails. A class that cannot be loaded, or that
     * lacks an accessible instance(), is printed and skipped, and the loop moves on to the next
     * name.
     */
    static public void registerClasses(String classNames) {
        final String[] platformClassNames = classNames.split(",");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < platformClassNames.length; i++) {


                    try {
                        Class<?> c = Class.forName(platformClassNames[i]);
                        Method method = c.getMethod("instance");
                        // Passing the Class object as the receiver has no effect, because
                        // reflection ignores the receiver for static methods.
                        ZYAGAdPlatform platform = (ZYAGAdPlatform)method.invoke(c);
                        ZYAdAggregate.instance().registerPlatform(platform, UnityPlayer.currentActivity);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Takes zone types as comma-separated integers, such as "1,3", and maps each one through
     * ZoneType.valueOfInt before refreshing them all in one call. The split runs on the caller's
     * thread and the parsing runs on the UI thread. An empty string splits to a single "" entry,
     * and that entry makes parseInt throw a NumberFormatException, as does any non-numeric entry.
     */
    static public void refreshRemoteConfigs(final String zoneTypes) {
        final String[] zoneTypeStrings = zoneTypes.split(",");


        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZYAdAggregate.ZoneType types[] = new ZYAdAggregate.ZoneType[zoneTypeStrings.length];

                for (int i = 0; i < zoneTypeStrings.length; i++) {
                    int t = Integer.parseInt(zoneTypeStrings[i]);
                    types[i] = ZYAdAggregate.ZoneType.valueOfInt(t);
                }

                ZYAdAggregate.instance().refreshRemoteConfig(types);
            }
        });
    }

    /**
     * Adds 0.5 before truncating so the result is rounded. For example, 50 dp at density 1.5 gives
     * 75.5, which truncates to 75 px, and 320 dp at density 2.0 gives 640 px.
     */
    static private int dp2px(Activity context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Sets the container Activity and a bottom-centred size on the banner zone, then starts
     * loading it.
     */
    static public void initBanner(final String zoneName) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZYAGAdZoneBanner zone = null;

                try {
                    zone = (ZYAGAdZoneBanner) ZYAdAggregate.instance().getAdZoneByName(zoneName);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    return;
                }

                if (zone == null) {
                    return;
                }

                zone.setContainerActivity(UnityPlayer.currentActivity);
                ZYAdAggregate.getLogger().log(String.format("\u521d\u59cb\u5316\u5e7f\u544a\u4f4d%s", zoneName));

                int width = 0;
                int height = 0;

                if (UnityPlayer.currentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    Point point = new Point();
                    UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getSize(point);

                    width = point.x;
                    // In portrait the banner spans the full screen width and keeps a 320:50 shape.
                    // For example, a width of 1080 px gives a height of 1080/6.4 = 168.75,
                    // truncated to 168 px.
                    height = (int)(point.x/6.4);
                }
                else if (UnityPlayer.currentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    // In landscape the banner is a fixed 320x50 dp, converted to pixels for this
                    // screen's density.
                    width = dp2px(UnityPlayer.currentActivity, 320);
                    height = dp2px(UnityPlayer.currentActivity, 50);
                }
                // If the orientation is neither portrait nor landscape, width and height are still
                // 0 here.
                FrameLayout.LayoutParams bannerViewLayoutParams = new FrameLayout.LayoutParams(width, height);

                bannerViewLayoutParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;

                zone.setBannerViewLayoutParams(bannerViewLayoutParams);

                zone.loadAd();
            }
        });
    }

    /**
     * Posts showAd for the named banner zone to the UI thread and logs the zone name first.
     */
    static public void showBannner(final String zoneName) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZYAdAggregate.getLogger().log(String.format("\u5c55\u793a\u5e7f\u544a\u4f4d%s", zoneName));

                ZYAGAdZoneBanner zone = null;

                try {
                    zone = (ZYAGAdZoneBanner) ZYAdAggregate.instance().getAdZoneByName(zoneName);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    return;
                }


                if (zone == null) {
                    return;
                }
                zone.showAd();
            }
        });
    }

    /**
     * Posts hideAd for the named banner zone to the UI thread; a missing zone, or one that is not
     * a banner, is ignored.
     */
    static public void hideBanner(final String zoneName) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZYAdAggregate.getLogger().log(String.format("\u9690\u85cf\u5e7f\u544a\u4f4d%s", zoneName));

                ZYAGAdZoneBanner zone = null;

                try {
                    zone = (ZYAGAdZoneBanner) ZYAdAggregate.instance().getAdZoneByName(zoneName);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    return;
                }

                if (zone == null) {
                    return;
                }
                zone.hideAd();
            }
        });
    }

    /**
     * Passes the auto-refresh flag on to the named banner zone from the UI thread.
     */
    static public void setBannerAutoRefresh(final String zoneName, final boolean autoRefresh) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZYAGAdZoneBanner zone = null;

                try {
                    zone = (ZYAGAdZoneBanner) ZYAdAggregate.instance().getAdZoneByName(zoneName);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    return;
                }

                if (zone == null) {
                    return;
                }

                zone.setAutoRefresh(autoRefresh);
            }
        });
    }

    /**
     * Asks the named banner zone to refresh at once, on the UI thread.
     */
    static public void bannerManualRefresh(final String zoneName) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZYAGAdZoneBanner zone = null;

                try {
                    zone = (ZYAGAdZoneBanner) ZYAdAggregate.instance().getAdZoneByName(zoneName);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    return;
                }

                if (zone == null) {
                    return;
                }

                zone.manualRefresh();
            }
        });
    }

    /**
     * Attaches Unity's current Activity to the interstitial zone before loadAd, so the zone has a
     * container to load into.
     */
    static public void initInterstitial(final String zoneName) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZYAdAggregate.getLogger().log(String.format("\u521d\u59cb\u5316\u5e7f\u544a\u4f4d%s", zoneName));

                ZYAGAdZoneInterstitial zone = null;
                try {
                    zone = (ZYAGAdZoneInterstitial) ZYAdAggregate.instance().getAdZoneByName(zoneName);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    return;
                }


                if (zone == null) {
                    return;
                }

                zone.setContainerActivity(UnityPlayer.currentActivity);
                zone.loadAd();
            }
        });

    }

    /**
     * Shows the named interstitial on the UI thread; whether an ad is ready is left to the zone.
     */
    static public void showInterstitial(final String zoneName) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZYAdAggregate.getLogger().log(String.format("\u5c55\u793a\u5e7f\u544a\u4f4d%s", zoneName));

                ZYAGAdZoneInterstitial zone = null;
                try {
                    zone = (ZYAGAdZoneInterstitial) ZYAdAggregate.instance().getAdZoneByName(zoneName);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    return;
                }


                if (zone == null) {
                    return;
                }
                zone.showAd();
            }
        });
    }

    /**
     * Runs on the caller's thread instead of being posted to the UI thread, so it can return a
     * result at once. It returns false when no zone has this name or when the zone is not an
     * interstitial.
     */
    static public boolean isInterstitialAvalible(String zoneName) {
        ZYAGAdZoneInterstitial zone = null;

        try {
            zone = (ZYAGAdZoneInterstitial) ZYAdAggregate.instance().getAdZoneByName(zoneName);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return false;
        }

        if (zone == null) {
            return false;
        }

        return zone.isAdAvailable();
    }

    /**
     * Like initInterstitial, this sets the container Activity and then loads a video zone on the
     * UI thread.
     */
    static public void initVideo(final String zoneName) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZYAdAggregate.getLogger().log(String.format("\u521d\u59cb\u5316\u5e7f\u544a\u4f4d%s", zoneName));

                ZYAGAdZoneVideo zone = null;
                try {
                    zone = (ZYAGAdZoneVideo) ZYAdAggregate.instance().getAdZoneByName(zoneName);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    return;
                }

                if (zone == null) {
                    return;
                }

                zone.setContainerActivity(UnityPlayer.currentActivity);
                zone.loadAd();
            }
        });
    }

    /**
     * Shows the named video zone on the UI thread after logging its name.
     */
    static public void showVideo(final String zoneName) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZYAdAggregate.getLogger().log(String.format("\u5c55\u793a\u5e7f\u544a\u4f4d%s", zoneName));

                ZYAGAdZoneVideo zone = null;

                try {
                    zone = (ZYAGAdZoneVideo) ZYAdAggregate.instance().getAdZoneByName(zoneName);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    return;
                }

                if (zone == null) {
                    return;
                }

                zone.showAd();
            }
        });
    }

    /**
     * Runs on the caller's thread and returns false for a missing zone or one that is not a video
     * zone; otherwise it returns the zone's own isAdAvailable.
     */
    static public boolean isVideoAvalible(String zoneName) {
        ZYAGAdZoneVideo zone = null;
        try {
            zone = (ZYAGAdZoneVideo)ZYAdAggregate.instance().getAdZoneByName(zoneName);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return false;
        }

        if (zone == null) {
            return false;
        }

        return zone.isAdAvailable();
    }

    static public void loadNative(String nativeName) {

    }

    static public void displayNative(String nativeName) {

    }

    static public void displayNative(String nativeName, float x, float y, float width, float height) {

    }

    static public void getNativeTitle(String nativeName) {

    }

    static public void getNativeDesc(String nativeName) {

    }

    static public void getNativeIcon(String nativeName) {

    }

    static public void clickNative(String nativeName) {

    }
}

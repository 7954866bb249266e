/*
 * Runs a zone's waterfall: loadAd copies and sorts the zone's platform configs by priority, and
 * loadAdAgainByPriority always asks the head of that list, so a subclass's loadAd(config) must
 * remove the entry it asks for progress to be made, as ZYAGAdZoneBanner does. Adapters report back
 * through the on* methods, which forward to ZYAdAggregate's delegate when one is set and send
 * analytics for load success, load failure, display and click. A main-looper timer turns a request
 * with no answer within TIMEOUT_MILLIS into a TimeOut failure. unload stops that timer and
 * releases all three adapter slots.
 */
package com.telnodex.zyadaggregate;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * An ad zone: asks its platforms one by one in priority order and passes each adapter's events on
 * to the aggregate's delegate and analytics.
 */
public abstract class ZYAGAdZone
{
    // 单个平台请求超时，单位毫秒
    public static final long TIMEOUT_MILLIS = 10000;

    /**
     * Must be set before loadAd, which reads its platformConfigs.
     */
    public ZYAGAdZoneConfig zoneConfig;

    /**
     * The current round's untried platforms; empty means the round is over.
     */
    protected ArrayList<ZYAGAdPlatformConfig> _platformConfigsSortByPreority = new ArrayList<>();
    protected ZYAGAdPlatformAdapter _requestingAdapter;
    protected ZYAGAdPlatformAdapter _nextPlatformAdapter;
    protected ZYAGAdPlatformAdapter _currentPlatformAdapter;

    private Activity _containerActivity;
    private ZYAGAdPlatformConfig _requestingConfig;
    private final Handler _timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Reports a timeout for whatever adapter is requesting when it fires; ZYAGAdZoneBanner's guard
     * accepts it because the two are then the same.
     */
    private final Runnable _timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onFailToReceiveAd(_requestingAdapter, ZYAdAggregate.ErrorType.TimeOut);
        }
    };

    public abstract boolean isAdAvailable();

    /**
     * Asks the platform of this config, once any pending request has ended.
     */
    protected abstract void loadAd(ZYAGAdPlatformConfig config);

    public abstract void showAd();

    public void setContainerActivity(Activity activity)
    {
        _containerActivity = activity;
    }

    public Activity getContainerActivity()
    {
        return _containerActivity;
    }

    /**
     * Starts a new round over all the zone's platforms, by priority.
     */
    public void loadAd()
    {
        // A copy, so sorting and removing entries never change zoneConfig's list. The sort is
        // stable: priorities 2, 0, 2 are tried as 0, then the first 2, then the second 2.
        _platformConfigsSortByPreority = new ArrayList<>(zoneConfig.platformConfigs);
        Collections.sort(_platformConfigsSortByPreority, new Comparator<ZYAGAdPlatformConfig>() {
            @Override
            public int compare(ZYAGAdPlatformConfig a, ZYAGAdPlatformConfig b) {
                return Integer.compare(a.priority, b.priority);
            }
        });
        loadAdAgainByPriority();
    }

    /**
     * Asks the next platform not yet tried in this round.
     */
    protected void loadAdAgainByPriority()
    {
        // With nothing left nothing is asked and no callback follows, so a round that runs out
        // ends silently.
        if (!_platformConfigsSortByPreority.isEmpty())
        {
            loadAd(_platformConfigsSortByPreority.get(0));
        }
    }

    protected boolean networkReachable()
    {
        // Needs a container activity set first. An absent active network counts as unreachable.
        ConnectivityManager cm = (ConnectivityManager) _containerActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    protected void startTimeoutTimer()
    {
        // Removing first keeps a single pending timeout and restarts the full 10 seconds.
        _timeoutHandler.removeCallbacks(_timeoutRunnable);
        _timeoutHandler.postDelayed(_timeoutRunnable, TIMEOUT_MILLIS);
    }

    protected void stopTimeoutTimer()
    {
        _timeoutHandler.removeCallbacks(_timeoutRunnable);
    }

    public ZYAGAdPlatformAdapter createAdapter(ZYAGAdPlatformConfig platformConfig)
    {
        // Recorded before creation so that, if no adapter can be built, the failure can still be
        // reported with this config.
        _requestingConfig = platformConfig;
        ZYAGAdPlatformAdapter adapter = ZYAdAggregate.instance().createPlatformAdapter(platformConfig);
        // When no adapter comes back, no delegate or activity is set and the null is returned for
        // the caller to handle.
        if (adapter != null)
        {
            adapter.setDelegate(this);
            adapter.setContainerActivity(_containerActivity);
        }
        return adapter;
    }

    // 无法创建适配器时(未知平台)用请求时的配置上报
    private ZYAGAdPlatformConfig configOf(ZYAGAdPlatformAdapter adapter)
    {
        return adapter != null ? adapter.getConfig() : _requestingConfig;
    }

    private IZYAdAggregateDelegate delegate()
    {
        return ZYAdAggregate.instance().delegate;
    }

    public void onReceiveAd(ZYAGAdPlatformAdapter adapter)
    {
        if (delegate() != null)
            delegate().onAdReceived(adapter.getConfig());
        ZYAdAggregate.instance().sendAnalyticsEvent(adapter.getConfig(), ZYAdAggregate.AnalyticsEventType.LoadAdSuccess);
    }

    public void onFailToReceiveAd(ZYAGAdPlatformAdapter adapter, ZYAdAggregate.ErrorType errorType)
    {
        onFailToReceiveAd(adapter, errorType, null);
    }

    public void onFailToReceiveAd(ZYAGAdPlatformAdapter adapter, ZYAdAggregate.ErrorType errorType, String errorString)
    {
        ZYAGAdPlatformConfig config = configOf(adapter);
        // The config must not be null here, so a failure reported before any request was made
        // throws.
        ZYAdAggregate.getLogger().error(String.format("%s %s: %s %s", config.zoneName, config, errorType, errorString));
        if (delegate() != null)
            delegate().onFailToReceiveAd(config, errorType);
        ZYAdAggregate.instance().sendAnalyticsEvent(config, ZYAdAggregate.AnalyticsEventType.LoadAdFailed);
    }

    public void onDisplay(ZYAGAdPlatformAdapter adapter)
    {
        if (delegate() != null)
            delegate().onAdDisplay(adapter.getConfig());
        ZYAdAggregate.instance().sendAnalyticsEvent(adapter.getConfig(), ZYAdAggregate.AnalyticsEventType.AdDisplayed);
    }

    /**
     * Display errors, skips and completions reach only the delegate; unlike display and click,
     * they send no analytics event.
     */
    public void onDisplayError(ZYAGAdPlatformAdapter adapter)
    {
        if (delegate() != null)
            delegate().onAdDisplayError(adapter.getConfig());
    }

    public void onClicked(ZYAGAdPlatformAdapter adapter)
    {
        if (delegate() != null)
            delegate().onAdClick(adapter.getConfig());
        ZYAdAggregate.instance().sendAnalyticsEvent(adapter.getConfig(), ZYAdAggregate.AnalyticsEventType.AdClicked);
    }

    public void onSkipped(ZYAGAdPlatformAdapter adapter)
    {
        if (delegate() != null)
            delegate().onAdSkipped(adapter.getConfig());
    }

    public void onComplete(ZYAGAdPlatformAdapter adapter)
    {
        if (delegate() != null)
            delegate().onAdComplete(adapter.getConfig());
    }

    /**
     * Stops the pending request and lets go of every adapter the zone holds.
     */
    public void unload()
    {
        stopTimeoutTimer();
        _platformConfigsSortByPreority.clear();
        // All three slots are released, null ones skipped; an adapter held in two slots is
        // unloaded twice.
        for (ZYAGAdPlatformAdapter adapter : new ZYAGAdPlatformAdapter[]{_requestingAdapter, _nextPlatformAdapter, _currentPlatformAdapter})
        {
            if (adapter != null)
                adapter.unload();
        }
        // Clearing the slots makes later callbacks from the released adapters fail the banner
        // zone's match against the requesting adapter.
        _requestingAdapter = null;
        _nextPlatformAdapter = null;
        _currentPlatformAdapter = null;
    }
}

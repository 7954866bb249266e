/*
 * Keeps at most one banner request in flight and one received banner; a newly received banner
 * replaces and unloads the old one, and is attached to the container activity only while the zone
 * is showing. Each success schedules a ZYTimer task that, after the adapter's
 * minAutoRefreshInterval, posts manualRefresh to the main thread to start a new round. Hiding
 * pauses that timer when the adapter allows it and showing resumes it. A failed request unloads
 * its adapter and asks the next platform 100 ms later.
 */
package com.telnodex.zyadaggregate;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.TimerTask;

/**
 * 横幅广告区域: the received banner view is placed in the container activity with the given
 * layout params, and reloads itself after the adapter's refresh interval.
 */
public class ZYAGAdZoneBanner extends ZYAGAdZone
{
    /**
     * Used for every attach, so it should be set before the banner is first shown.
     */
    private FrameLayout.LayoutParams _bannerViewLayoutParams;
    /**
     * Remembers the caller's show or hide even before any banner exists, so a banner that arrives
     * later appears at once.
     */
    private boolean _showing = false;
    private boolean _autoRefresh = true;
    /**
     * Whether a refresh task is pending and whether the timer is paused; cancelRefresh clears
     * both.
     */
    private boolean _refreshScheduled = false;
    private boolean _refreshPaused = false;
    private final ZYTimer _refreshTimer = new ZYTimer();
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

    public void setBannerViewLayoutParams(FrameLayout.LayoutParams layoutParams)
    {
        _bannerViewLayoutParams = layoutParams;
    }

    @Override
    public boolean isAdAvailable()
    {
        return _currentPlatformAdapter != null;
    }

    @Override
    protected void loadAd(ZYAGAdPlatformConfig config)
    {
        // Without a network nothing starts, no callback is made and the config stays in the list,
        // so this round stops until loadAd is called again.
        if(!networkReachable())
            return;

        // A request already in flight wins; the config is not removed and can be asked later.
        if (_requestingAdapter != null)
        {
            return;
        }

        //移除掉当前请求的config
        _platformConfigsSortByPreority.remove(config);

        // Started before the adapter exists; the failure path below stops it again when no adapter
        // can be made.
        startTimeoutTimer();

        if(ZYAdAggregate.instance().delegate!=null)
            ZYAdAggregate.instance().delegate.onAdRequest(config);

        _requestingAdapter = createAdapter(config);

        // With no adapter, _requestingAdapter is null, so the failure passes the null match in
        // onFailToReceiveAd and the next platform is tried.
        if (_requestingAdapter == null)
        {
            onFailToReceiveAd(null, ZYAdAggregate.ErrorType.UnrecognizedPlatform);
            return;
        }
        _requestingAdapter.loadAd();
    }

    @Override
    public void onReceiveAd(ZYAGAdPlatformAdapter adapter)
    {
        // Drops callbacks from adapters that are no longer the request, such as one that already
        // timed out.
        if (adapter != _requestingAdapter)
        {
            return;
        }

        // The request ends before the swap, so the next loadAd is free to start.
        stopTimeoutTimer();
        _requestingAdapter = null;

        // 新广告替换正在展示的广告
        if (_currentPlatformAdapter != null)
        {
            // Detached before unload so the old view leaves the screen.
            detach(_currentPlatformAdapter);
            _currentPlatformAdapter.unload();
        }
        _currentPlatformAdapter = adapter;

        super.onReceiveAd(adapter);

        // While hidden the new banner is kept but not attached; showAd attaches it later.
        if (_showing)
        {
            attach(adapter);
            onDisplay(adapter);
        }
        // Each success replaces any earlier refresh with a full new interval.
        scheduleRefresh();
    }

    @Override
    public void onFailToReceiveAd(ZYAGAdPlatformAdapter adapter, ZYAdAggregate.ErrorType errorType, String errorString)
    {
        // The same guard: once a timeout has cleared the request, a late failure from that adapter
        // is ignored.
        if (adapter != _requestingAdapter)
        {
            return;
        }

        // Reported first, while the adapter still holds its config.
        super.onFailToReceiveAd(adapter, errorType, errorString);

        stopTimeoutTimer();

        if (_requestingAdapter != null)
        {
            _requestingAdapter.unload();
            _requestingAdapter = null;
        }

        // 延迟0.1秒
        _mainHandler.postDelayed(new Runnable() {
            public void run() {
                loadAdAgainByPriority();
            }
        }, 100);
    }

    @Override
    public void onSkipped(ZYAGAdPlatformAdapter adapter)
    {
        super.onSkipped(adapter);

        // Only a skip of the banner in use hides it, which also sets the zone to hidden until the
        // next showAd.
        if (adapter == _currentPlatformAdapter)
        {
            hideAd();
        }
    }

    @Override
    public void showAd()
    {
        _showing = true;
        // Resumes a refresh that hideAd paused.
        if (_refreshPaused)
        {
            _refreshPaused = false;
            _refreshTimer.resume();
        }
        // Attach skips a view already in place, but display is reported on every call, so repeated
        // showAd calls report repeated displays.
        if (_currentPlatformAdapter != null)
        {
            attach(_currentPlatformAdapter);
            onDisplay(_currentPlatformAdapter);
        }
    }

    public void hideAd()
    {
        _showing = false;
        if (_currentPlatformAdapter == null)
        {
            return;
        }
        detach(_currentPlatformAdapter);
        // Pauses only when a refresh is pending, not already paused, and the adapter allows it;
        // otherwise refresh keeps running while hidden.
        if (_refreshScheduled && !_refreshPaused && ((ZYAGAdPlatformBannerAdapter) _currentPlatformAdapter).autoRefreshStoppable())
        {
            _refreshPaused = true;
            _refreshTimer.pause();
        }
    }

    /**
     * Turning it on schedules a fresh full interval if a banner exists; turning it off cancels any
     * pending refresh.
     */
    public void setAutoRefresh(boolean autoRefresh)
    {
        _autoRefresh = autoRefresh;
        if (autoRefresh)
        {
            scheduleRefresh();
        }
        else
        {
            cancelRefresh();
        }
    }

    /**
     * Starts a new round from the top priority; the current banner stays until a replacement
     * arrives.
     */
    public void manualRefresh()
    {
        cancelRefresh();
        loadAd();
    }

    @Override
    public void unload()
    {
        // Cancelled first so no refresh can start a load after the zone is unloaded.
        cancelRefresh();
        if (_currentPlatformAdapter != null)
        {
            detach(_currentPlatformAdapter);
        }
        super.unload();
    }

    private void scheduleRefresh()
    {
        if (!_autoRefresh || _currentPlatformAdapter == null)
        {
            return;
        }
        cancelRefresh();
        // Seconds to milliseconds, truncated: 30.0 gives 30000 and 0.0005 gives 0.
        long interval = (long) (((ZYAGAdPlatformBannerAdapter) _currentPlatformAdapter).minAutoRefreshInterval() * 1000);
        _refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Posted to the main handler so manualRefresh and its view changes run on the main
                // thread, whatever thread runs the timer task.
                _mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        manualRefresh();
                    }
                });
            }
        }, interval);
        _refreshScheduled = true;
    }

    // A timer cancelled while paused keeps its task, so nothing resumes it unless one is scheduled again.
    private void cancelRefresh()
    {
        _refreshTimer.cancel();
        _refreshScheduled = false;
        _refreshPaused = false;
    }

    private void attach(ZYAGAdPlatformAdapter adapter)
    {
        View view = ((ZYAGAdPlatformBannerAdapter) adapter).bannerView;
        // A view with a parent is not added again, which addContentView would reject with
        // IllegalStateException.
        if (view != null && view.getParent() == null)
        {
            getContainerActivity().addContentView(view, _bannerViewLayoutParams);
        }
    }

    private void detach(ZYAGAdPlatformAdapter adapter)
    {
        View view = ((ZYAGAdPlatformBannerAdapter) adapter).bannerView;
        // Removes the view from whatever parent holds it.
        if (view != null && view.getParent() != null)
        {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}

/*
 * Keeps one video ad preloaded in _nextPlatformAdapter while another may be playing in
 * _currentPlatformAdapter. loadAd drops the chosen config from the priority list, starts the
 * timeout timer and asks a fresh adapter to load; success parks it as the next ad, failure unloads
 * it and retries by priority after 100 ms. showAd promotes the parked adapter, and completion, a
 * display error or a skip each unload the current adapter and start a new preload. Pause, resume
 * and back-press events are forwarded to the current adapter cast as a video adapter.
 */
package com.telnodex.zyadaggregate;

import android.os.Handler;

/**
 * 视频广告区域(单个)
 */
public class ZYAGAdZoneVideo extends ZYAGAdZone
{
    @Override
    public boolean isAdAvailable()
    {
        return _nextPlatformAdapter!=null && _nextPlatformAdapter.isAdAvailable();
    }

    @Override
    protected void loadAd(ZYAGAdPlatformConfig config)
    {
        if(!networkReachable())
            return;

        // Only one request may be in flight; extra calls return without touching the config list.
        if (_requestingAdapter != null)
        {
            return;
        }

        //移除掉当前请求的config
        _platformConfigsSortByPreority.remove(config);

        startTimeoutTimer();

        if(ZYAdAggregate.instance().delegate!=null)
            ZYAdAggregate.instance().delegate.onAdRequest(config);

        _requestingAdapter = createAdapter(config);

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
        // The identity check drops callbacks from adapters that are no longer the requester.
        if( adapter != _requestingAdapter )
        {
            return;
        }

        stopTimeoutTimer();
        _requestingAdapter = null;

        _nextPlatformAdapter = adapter;

        super.onReceiveAd(adapter);
    }

    @Override
    public void onComplete(ZYAGAdPlatformAdapter adapter)
    {
        if( adapter != _currentPlatformAdapter )
        {
            return;
        }

        super.onComplete(adapter);

        if(_currentPlatformAdapter!=null)
            _currentPlatformAdapter.unload();

        _currentPlatformAdapter = null;

        // Starts the next preload through the base class's no-argument loadAd once playback has
        // finished.
        loadAd();
    }

    @Override
    public void onDisplayError(ZYAGAdPlatformAdapter adapter)
    {
        if (adapter != _currentPlatformAdapter)
        {
            return;
        }

        // A display error is treated like completion: the adapter is unloaded and a replacement is
        // loaded.
        super.onDisplayError(adapter);

        if (_currentPlatformAdapter != null)
            _currentPlatformAdapter.unload();
        _currentPlatformAdapter = null;

        loadAd();
    }

    @Override
    public void onSkipped(ZYAGAdPlatformAdapter adapter)
    {
        // super.onSkipped runs before the identity check, so the base class is told of a skip from
        // any adapter, while only the current one is unloaded here.
        super.onSkipped(adapter);

        if (adapter != _currentPlatformAdapter)
        {
            return;
        }

        if (_currentPlatformAdapter != null)
            _currentPlatformAdapter.unload();
        _currentPlatformAdapter = null;

        loadAd();
    }

    @Override
    public void onFailToReceiveAd(final ZYAGAdPlatformAdapter adapter, ZYAdAggregate.ErrorType errorType, String errorString)
    {
        if( adapter != _requestingAdapter )
        {
            return;
        }

        super.onFailToReceiveAd(adapter, errorType, errorString);

        stopTimeoutTimer();

        if (_requestingAdapter != null)
        {
            _requestingAdapter.unload();
            _requestingAdapter = null;
        }

        // 延迟0.1秒
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadAdAgainByPriority();
            }
        }, 100);
    }

    public void showAd()
    {
        if(!isAdAvailable())
            return;

        _currentPlatformAdapter = _nextPlatformAdapter;

        // onDisplay is reported before the next slot is cleared and playback starts, so
        // isAdAvailable is already false when the adapter shows.
        onDisplay(_currentPlatformAdapter);
        _nextPlatformAdapter = null;
        _currentPlatformAdapter.showAd();
    }

    public boolean isAdShowing()
    {
        // True from showAd until the current adapter completes, fails to display or is skipped.
        return _currentPlatformAdapter!=null;
    }

    public void onPause()
    {
        // The cast requires the current adapter to be a video adapter; with no ad playing these
        // forwarders do nothing.
        if (_currentPlatformAdapter != null)
            ((ZYAGAdPlatformVideoAdapter) _currentPlatformAdapter).onPause();
    }

    public void onResume()
    {
        if (_currentPlatformAdapter != null)
            ((ZYAGAdPlatformVideoAdapter) _currentPlatformAdapter).onResume();
    }

    public void onBackPressed()
    {
        if (_currentPlatformAdapter != null)
            ((ZYAGAdPlatformVideoAdapter) _currentPlatformAdapter).onBackPressed();
    }
}

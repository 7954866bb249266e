/*
 * Loads native ads one request at a time and hands each loaded adapter to the delegate instead of
 * showing it, so isAdAvailable is always false and showAd only logs. Every adapter handed over
 * stays in _receivedAdapters until it reports completion, when it is unloaded and removed. A
 * failure unloads the requester, tells the delegate once no configs remain in the priority list,
 * and retries by priority after 100 ms. unload completes each held adapter in turn and clears the
 * delegate.
 */
package com.telnodex.zyadaggregate;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

public class ZYAGAdZoneNative extends ZYAGAdZone
{
    /**
     * Receives each loaded native adapter, or the error string once the last config has failed.
     */
    public interface IZYAGAdZoneNativeCallback
    {
        void onLoadSuccess(ZYAGAdPlatformNativeAdapter adapter);
        void onLoadFail(String error);
    }
    public IZYAGAdZoneNativeCallback delegate;

    @Override
    public boolean isAdAvailable()
    {
        return false;
    }

    @Override
    protected void loadAd(ZYAGAdPlatformConfig config)
    {
        if(!networkReachable())
            return;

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

    /**
     * Adapters given to the delegate and not yet completed; membership decides which onComplete
     * calls are honoured.
     */
    private ArrayList<ZYAGAdPlatformNativeAdapter> _receivedAdapters = new ArrayList<>();

    @Override
    public void onReceiveAd(ZYAGAdPlatformAdapter adapter)
    {
        if( adapter != _requestingAdapter )
        {
            return;
        }

        stopTimeoutTimer();
        _requestingAdapter = null;

        // The cast requires that a native zone's configs create native adapters.
        _receivedAdapters.add((ZYAGAdPlatformNativeAdapter)adapter);

        if(this.delegate!=null)
            this.delegate.onLoadSuccess((ZYAGAdPlatformNativeAdapter)adapter);

        super.onReceiveAd(adapter);
    }

    @Override
    public void onComplete(ZYAGAdPlatformAdapter adapter)
    {
        // Unlike the single-slot zones, any held adapter is accepted here, so several native ads
        // can be live at once.
        if( !_receivedAdapters.contains(adapter) )
        {
            return;
        }

        super.onComplete(adapter);

        if(adapter!=null)
            adapter.unload();

        _receivedAdapters.remove(adapter);
    }

    @Override
    public void onFailToReceiveAd(ZYAGAdPlatformAdapter adapter, ZYAdAggregate.ErrorType errorType, String errorString)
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

        // loadAd removes each config as it is tried, so an empty list means every config has now
        // failed; the delayed retry below is scheduled regardless.
        if(_platformConfigsSortByPreority.size()<=0)
        {
            if(this.delegate!=null)
                this.delegate.onLoadFail(errorString);
        }

        // 延迟0.1秒
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadAdAgainByPriority();
            }
        }, 100);
    }

    public void unload()
    {
        super.unload();

        if(_receivedAdapters!=null)
        {
            // The loop ends only if each complete() call leads back to onComplete, which removes
            // that adapter from the list.
            while (_receivedAdapters.size()>0)
            {
                _receivedAdapters.get(0).complete();
            }
        }

        delegate = null;
    }

    @Override
    public void showAd()
    {
        Log.e("ZYAG","Native Zone no need to call showAd method");
    }
}

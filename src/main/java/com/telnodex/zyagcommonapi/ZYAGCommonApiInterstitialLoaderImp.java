/*
 * Runs one interstitial cycle on top of the shared loader. loadInterstitial requests an
 * Interstitial ad and turns its resource into a view, and present shows that view once; taps and
 * closes reach the delegate. After a present, loading again needs unload first, because _hasLoaded
 * stays set.
 */
package com.telnodex.zyagcommonapi;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Loads one interstitial ad; present shows it over the activity, dimmed behind, with a close
 * button.
 */
class ZYAGCommonApiInterstitialLoaderImp extends ZYAGCommonApiLoaderImp implements ZYAGCommonApiInterstitialLoader {
    private ZYAGCommonApiInterstitialLoader.Delegate _delegate;

    ZYAGCommonApiInterstitialLoaderImp(String symbol) {
        super(symbol);
    }

    @Override
    public void loadInterstitial(Activity activity, ZYAGCommonApiInterstitialLoader.Delegate delegate) {
        // Returns with no callback while a request is in flight, or after one has finished and the
        // loader has not been unloaded.
        if (_hasLoaded) {
            return;
        }
        _delegate = delegate;

        requestAd(activity, ZYAGCommonApiAdZoneType.Interstitial, new ZYAGCommonApiRequest.Callback() {
            @Override
            public void callback(String error, ZYAGCommonApiResponseParam responseParam) {
                if (error != null) {
                    _delegate.onLoadInterstitialFail(ZYAGCommonApiInterstitialLoaderImp.this, error);
                    return;
                }

                // A resource that gives no interstitial view, or no resource at all, fails with a
                // fixed message even though the request itself succeeded.
                _view = _resource == null ? null : _resource.toInterstitialView(ZYAGCommonApiInterstitialLoaderImp.this);
                if (_view == null) {
                    _delegate.onLoadInterstitialFail(ZYAGCommonApiInterstitialLoaderImp.this, "不支持此素材类型");
                    return;
                }
                // The loader becomes the view's delegate so its taps and display reach the
                // reporter and the action.
                _view.setDelegate(ZYAGCommonApiInterstitialLoaderImp.this);

                _isReady = true;
                _delegate.onLoadInterstitialSuccess(ZYAGCommonApiInterstitialLoaderImp.this);
            }
        });
    }

    @Override
    public void present(Activity activity) {
        if (!_isReady) {
            return;
        }
        // Cleared first, so a second present does nothing until another load.
        _isReady = false;

        // The ad sits centered at 300 by 250 dp, for example 600 by 500 px at density 2, on a
        // semi-transparent black layer.
        showLayer(activity, Color.parseColor("#99000000"), new FrameLayout.LayoutParams(ZYAGCommonApiUtils.dip2px(activity, 300),
                ZYAGCommonApiUtils.dip2px(activity, 250), Gravity.CENTER), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeLayer();
                _delegate.onClose(ZYAGCommonApiInterstitialLoaderImp.this);
            }
        });
    }

    @Override
    public void onViewClicked(ZYAGCommonApiView view, Point point) {
        super.onViewClicked(view, point);
        _delegate.onClick(this);
    }
}

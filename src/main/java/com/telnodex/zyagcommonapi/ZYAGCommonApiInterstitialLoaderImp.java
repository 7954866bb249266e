package com.telnodex.zyagcommonapi;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Loads one interstitial ad; present shows it over the activity, dimmed behind, with a close
 * button.
 */
class ZYAGCommonApiInterstitialLoaderImp extends ZYAGCommonApiLoaderImp implements ZYAGCommonApiInterstitialLoader {
    private ZYAGCommonApiInterstitialLoader.Delegate _delegate;
    private FrameLayout _layer;

    ZYAGCommonApiInterstitialLoaderImp(String symbol) {
        super(symbol);
    }

    @Override
    public void unload() {
        super.unload();
        removeLayer();
    }

    private void removeLayer() {
        if (_layer != null && _layer.getParent() != null) {
            ((ViewGroup) _layer.getParent()).removeView(_layer);
        }
        _layer = null;
    }

    @Override
    public void loadInterstitial(Activity activity, ZYAGCommonApiInterstitialLoader.Delegate delegate) {
        if (_hasLoaded) {
            return;
        }

        _delegate = delegate;
        _hasLoaded = true;
        _activity = activity;

        ZYAGCommonApiRequestParam requestParam = _adapter.createRequestParamWithZoneType(ZYAGCommonApiAdZoneType.Interstitial, _symbol);
        new ZYAGCommonApiRequest().request(this, requestParam, new ZYAGCommonApiRequest.Callback() {
            @Override
            public void callback(String error, ZYAGCommonApiResponseParam responseParam) {
                if (error != null) {
                    _isReady = false;
                    _delegate.onLoadInterstitialFail(ZYAGCommonApiInterstitialLoaderImp.this, error);
                    Log.e("ZYAGCommonApi", "error: " + error);
                    return;
                }

                _action = _adapter.createActionWithResponseParam(responseParam);
                _resource = _adapter.createResourceWithResponseParam(responseParam);
                _reporter = _adapter.createReporterWithResponseParam(responseParam);

                _view = _resource == null ? null : _resource.toInterstitialView(ZYAGCommonApiInterstitialLoaderImp.this);
                if (_view == null) {
                    _delegate.onLoadInterstitialFail(ZYAGCommonApiInterstitialLoaderImp.this, "不支持此素材类型");
                    return;
                }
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
        _isReady = false;

        _layer = new FrameLayout(activity);
        _layer.setBackgroundColor(Color.parseColor("#99000000"));
        _layer.setClickable(true);
        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(ZYAGCommonApiUtils.dip2px(activity, 300),
                ZYAGCommonApiUtils.dip2px(activity, 250), Gravity.CENTER);
        _layer.addView(_view, adLayoutParams);

        Button closeBtn = new Button(activity);
        closeBtn.setBackgroundResource(activity.getResources().getIdentifier("close_button", "drawable", activity.getPackageName()));
        FrameLayout.LayoutParams closeBtnLayoutParams = new FrameLayout.LayoutParams(ZYAGCommonApiUtils.dip2px(activity, 30),
                ZYAGCommonApiUtils.dip2px(activity, 30), Gravity.TOP | Gravity.END);
        _layer.addView(closeBtn, closeBtnLayoutParams);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeLayer();
                _delegate.onClose(ZYAGCommonApiInterstitialLoaderImp.this);
            }
        });

        activity.addContentView(_layer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onViewClicked(ZYAGCommonApiView view, Point point) {
        super.onViewClicked(view, point);
        _delegate.onClick(this);
    }
}

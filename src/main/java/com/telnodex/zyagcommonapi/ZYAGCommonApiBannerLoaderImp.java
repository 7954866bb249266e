/*
 * Loads one banner ad per instance. loadBanner builds a request parameter through the inherited
 * adapter and sends it; on reply the response becomes an action, a resource and a reporter. The
 * resource's banner view and a small close button are then wrapped in a FrameLayout, which
 * getBannerView returns. The delegate hears about failure, success, clicks forwarded from the ad
 * view, and close taps; fields such as _hasLoaded, _isReady, _activity and _view are inherited
 * state shared with the base loader.
 */
package com.telnodex.zyagcommonapi;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

class ZYAGCommonApiBannerLoaderImp extends ZYAGCommonApiLoaderImp implements ZYAGCommonApiBannerLoader {
    private ZYAGCommonApiBannerLoader.Delegate _delegate;

    private FrameLayout _bannerView;
    private Button _bannerCloseBtn;

    ZYAGCommonApiBannerLoaderImp(String symbol) {
        super(symbol);
    }

    /********** Public **********/

    @Override
    public View getBannerView() {
        // Null before loadBanner and after unload; the frame exists as soon as loadBanner runs,
        // but it holds the ad only after a successful reply.
        return _bannerView;
    }

    @Override
    public void unload() {
        // Base teardown runs first; then the frame is emptied and detached from whatever parent
        // the host added it to, so it no longer shows.
        super.unload();
        // 需要移除bannerView的View
        if (_bannerView != null) {
            _bannerView.removeAllViews();
            if (_bannerView.getParent() != null) {
                ((ViewGroup) _bannerView.getParent()).removeView(_bannerView);
            }
            _bannerView = null;
        }

    }

    /********** ZYAGCommonApiBannerLoader **********/

    @Override
    public void loadBanner(final Activity activity, Point size, ZYAGCommonApiBannerLoader.Delegate bannerLoaderDelegate) {
        // A loader serves a single load; once the flag is set, a second call returns without
        // touching the delegate.
        if (_hasLoaded) {
            return;
        }

        // The delegate is stored before the request so the asynchronous callback and the click
        // listeners can reach it.
        _delegate = bannerLoaderDelegate;
        _hasLoaded = true;

        _activity = activity;

        ZYAGCommonApiRequest request = new ZYAGCommonApiRequest();
        // The request parameter is built from the Banner zone type plus the symbol.
        ZYAGCommonApiRequestParam requestParam = _adapter.createRequestParamWithZoneType(ZYAGCommonApiAdZoneType.Banner, _symbol);

        // The frame and the close button are created before the reply arrives, so while the
        // request is pending getBannerView returns an empty, visible frame.
        _bannerView = new FrameLayout(activity);
        _bannerView.setVisibility(View.VISIBLE);
        _bannerCloseBtn = new Button(activity);

        request.request(this, requestParam, new ZYAGCommonApiRequest.Callback() {
            @Override
            public void callback(String error, ZYAGCommonApiResponseParam responseParam) {
                // On a request error the loader is marked not ready, and the delegate, if there is
                // one, gets the error text.
                if (error != null) {
                    _isReady = false;
                    if (_delegate != null) {
                        _delegate.onLoadBannerFail(ZYAGCommonApiBannerLoaderImp.this, error);
                    }
                    Log.e("ZYAGCommonApi", "error: " + error);
                    return;
                }

                // All three objects come from the same response; a null action or reporter does
                // not stop the load, but a null resource ends it.
                _action = _adapter.createActionWithResponseParam(responseParam);
                _resource = _adapter.createResourceWithResponseParam(responseParam);
                _reporter = _adapter.createReporterWithResponseParam(responseParam);

                // The resource is null when the first ad's inventory type has no matching resource
                // or the reply holds no ads.
                if (_resource == null) {
                    _delegate.onLoadBannerFail(ZYAGCommonApiBannerLoaderImp.this, "不支持此素材类型");
                    return;
                }

                // The resource builds its own banner view; null means it has no banner form.
                _view = _resource.toBannerView(ZYAGCommonApiBannerLoaderImp.this);
                if (_view == null) {
                    _delegate.onLoadBannerFail(ZYAGCommonApiBannerLoaderImp.this, "不支持此素材类型");
                    return;
                }
                // The loader receives the view's events, which is how onViewClicked below is
                // reached.
                _view.setDelegate(ZYAGCommonApiBannerLoaderImp.this);

                // The ad fills the whole frame; the close button is added after it, so it sits on
                // top, because FrameLayout draws later children above earlier ones.
                FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                _bannerView.addView(_view, adViewLayoutParams);

                //关闭按钮

                FrameLayout.LayoutParams closeBtlayoutParams = new FrameLayout.LayoutParams(ZYAGCommonApiUtils.dip2px(activity, 16),
                        ZYAGCommonApiUtils.dip2px(activity, 16));
                // The button is 16dp square, converted to pixels for the activity's density; its
                // image is looked up by name in the host app's drawables, and with id 0 the button
                // has no background image.
                _bannerCloseBtn.setBackgroundResource(activity.getResources().getIdentifier("close_button", "drawable",
                        activity.getPackageName()));
                // Anchors the button to the top corner on the layout's end side, which is the
                // right side in left-to-right layouts.
                closeBtlayoutParams.gravity = Gravity.TOP | Gravity.END;
                _bannerView.addView(_bannerCloseBtn, closeBtlayoutParams);
                _bannerCloseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Closing only hides the frame; it stays attached to its parent until
                            // unload removes it.
                            _bannerView.setVisibility(View.GONE);
                            _delegate.onClose(ZYAGCommonApiBannerLoaderImp.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // _isReady is already true by the time the delegate is told about success.
                _isReady = true;
                if (_delegate != null) {
                    _delegate.onLoadBannerSuccess(ZYAGCommonApiBannerLoaderImp.this);
                }
            }
        });
    }

    /********** ZYAGCommonApiView Delegate **********/

    @Override
    public void onViewClicked(ZYAGCommonApiView view, Point point) {
        // Base click handling runs first, then the delegate gets onClick.
        super.onViewClicked(view, point);

        if (_delegate != null) {
            _delegate.onClick(this);
        }
    }

}

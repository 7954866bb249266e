/*
 * Base for ad loaders. requestAd records the activity and asks the server through
 * ZYAGCommonApiRequest; on success the adapter builds the action, resource and reporter, and the
 * subclass turns the resource into a view. showLayer and removeLayer put that view over the
 * activity and take it off. As the view's delegate the loader passes taps and displays to the
 * reporter and action, and as the download callback it forwards download steps to the reporter.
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

/**
 * What every loader shares: the ad's parts once loaded, the view's clicks and display, and the
 * download steps, each passed to the action and the reporter.
 */
abstract class ZYAGCommonApiLoaderImp implements ZYAGCommonApiLoader, ZYAGCommonApiView.Delegate, ZYAGCommonApiDownloadCallback {
    String _symbol;
    Activity _activity;
    ZYAGCommonApiAdapter _adapter;
    /**
     * Set as soon as a request starts and cleared only by unload; the subclasses' load methods
     * return early while it is set.
     */
    boolean _hasLoaded;
    /**
     * Set by a subclass once a usable ad has arrived, and cleared when it is shown, on a failed
     * request or by unload; it gates showing.
     */
    boolean _isReady;
    ZYAGCommonApiAction _action;
    ZYAGCommonApiResource _resource;
    ZYAGCommonApiReporter _reporter;
    ZYAGCommonApiView _view;
    private FrameLayout _layer;

    ZYAGCommonApiLoaderImp(String symbol) {
        _symbol = symbol;
        // The adapter is fetched once, when the loader is built, and is used for every later
        // request it makes.
        _adapter = ZYAGCommonApiAdapterManager.getInstance().getCurrentAdapter();
    }

    Activity getActivity() {
        return _activity;
    }

    @Override
    public void unload() {
        if (_view != null && _view.getParent() != null) {
            ((ViewGroup) _view.getParent()).removeView(_view);
        }
        _view = null;
        _isReady = false;
        _hasLoaded = false;
        removeLayer();
    }

    /**
     * Requests an ad of the zone type for the activity; an answer gives the ad's action, resource
     * and reporter. The callback then gets null, or the error.
     */
    void requestAd(Activity activity, ZYAGCommonApiAdZoneType zoneType, final ZYAGCommonApiRequest.Callback callback) {
        // _hasLoaded is set before the network call, so a second load during this one returns
        // early. _activity must be set first, because the request reads it through getActivity for
        // the body, the User-Agent and the main-thread answer.
        _hasLoaded = true;
        _activity = activity;
        ZYAGCommonApiRequestParam requestParam = _adapter.createRequestParamWithZoneType(zoneType, _symbol);
        new ZYAGCommonApiRequest().request(this, requestParam, new ZYAGCommonApiRequest.Callback() {
            @Override
            public void callback(String error, ZYAGCommonApiResponseParam responseParam) {
                if (error != null) {
                    _isReady = false;
                    Log.e("ZYAGCommonApi", "error: " + error);
                } else {
                    // On an error the three parts keep whatever values they had, which is null
                    // before the first success.
                    _action = _adapter.createActionWithResponseParam(responseParam);
                    _resource = _adapter.createResourceWithResponseParam(responseParam);
                    _reporter = _adapter.createReporterWithResponseParam(responseParam);
                }
                // Runs after the parts are set, on the main thread where the request answers, so
                // the subclass can read _resource at once.
                callback.callback(error, responseParam);
            }
        });
    }

    /**
     * Shows the ad full screen over the activity, on the given background, with a close button.
     */
    void showLayer(Activity activity, int backgroundColor, FrameLayout.LayoutParams adLayoutParams, View.OnClickListener onClose) {
        _layer = new FrameLayout(activity);
        _layer.setBackgroundColor(backgroundColor);
        // A clickable layer takes the touches that miss the ad, so they don't reach the activity's
        // views underneath.
        _layer.setClickable(true);
        _layer.addView(_view, adLayoutParams);

        Button closeBtn = new Button(activity);
        // The drawable is looked up by the name close_button in the app's own resources; when
        // there is none, the id is 0 and the button has no background.
        closeBtn.setBackgroundResource(activity.getResources().getIdentifier("close_button", "drawable", activity.getPackageName()));
        FrameLayout.LayoutParams closeBtnLayoutParams = new FrameLayout.LayoutParams(ZYAGCommonApiUtils.dip2px(activity, 30),
                ZYAGCommonApiUtils.dip2px(activity, 30), Gravity.TOP | Gravity.END);
        _layer.addView(closeBtn, closeBtnLayoutParams);
        closeBtn.setOnClickListener(onClose);

        activity.addContentView(_layer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    void removeLayer() {
        if (_layer != null && _layer.getParent() != null) {
            ((ViewGroup) _layer.getParent()).removeView(_layer);
        }
        _layer = null;
    }

    /********** ZYAGCommonApiView Delegate **********/

    @Override
    public void onViewClicked(ZYAGCommonApiView view, Point point) {
        // The reporter hears of the click before the action runs; each is skipped when the
        // response left it null.
        if (_reporter != null) {
            _reporter.onClick(point, this);
        }
        if (_action != null) {
            _action.onClick(point, this);
        }
    }

    @Override
    public void onViewDisplayed(ZYAGCommonApiView view) {
        if (_reporter != null) {
            _reporter.onDisplay(0, this);
        }
    }

    /********** ZYAGCommonApiDownloadCallback **********/

    @Override
    public void onDownloadStart() {
        _reporter.onDownloadBegin(this);
    }

    @Override
    public void onDownloadCompleted() {
        _reporter.onDownloadSuccess(this);
    }

    @Override
    public void onInstalledCompleted() {
        _reporter.onInstallSuccess(this);
    }

    @Override
    public void onRunCompleted() {
        // Opening the downloaded app is only logged; the reporter is not told.
        Log.d("ZYAGCommonApi", "downloaded app opened");
    }
}

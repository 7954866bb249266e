package com.telnodex.zyagcommonapi;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.ViewGroup;

/**
 * What every loader shares: the ad's parts once loaded, the view's clicks and display, and the
 * download steps, each passed to the action and the reporter.
 */
abstract class ZYAGCommonApiLoaderImp implements ZYAGCommonApiLoader, ZYAGCommonApiView.Delegate, ZYAGCommonApiDownloadCallback {
    String _symbol;
    Activity _activity;
    ZYAGCommonApiAdapter _adapter;
    boolean _hasLoaded;
    boolean _isReady;
    ZYAGCommonApiAction _action;
    ZYAGCommonApiResource _resource;
    ZYAGCommonApiReporter _reporter;
    ZYAGCommonApiView _view;

    ZYAGCommonApiLoaderImp(String symbol) {
        _symbol = symbol;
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
    }

    /********** ZYAGCommonApiView Delegate **********/

    @Override
    public void onViewClicked(ZYAGCommonApiView view, Point point) {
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
        Log.d("ZYAGCommonApi", "downloaded app opened");
    }
}

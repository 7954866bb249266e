/*
 * Shows a splash ad as soon as one loads, then opens _nextActivityClass and finishes the container
 * activity. Unlike the other zones it does no network check before loading and never retries: a
 * failed load goes straight to the next activity. _canJump links navigation to the activity
 * lifecycle, so a completion that arrives while the activity is paused is held back and carried
 * out by onResume.
 */
package com.telnodex.zyadaggregate;

import android.content.Intent;

public class ZYAGAdZoneSplash extends ZYAGAdZone {

    private Class _nextActivityClass;
    /**
     * False between onPause and onResume or the next completion; while false, a completion only
     * resets it instead of navigating.
     */
    private boolean _canJump = true;

    @Override
    public boolean isAdAvailable() {
        return false; // 开屏广告 不需要调用 showAd
    }

    @Override
    protected void loadAd(ZYAGAdPlatformConfig config) {
        if (_requestingAdapter != null) {
            return;
        }

        //移除掉当前请求的config
        _platformConfigsSortByPreority.remove(config);

        startTimeoutTimer();

        if (ZYAdAggregate.instance().delegate != null)
            ZYAdAggregate.instance().delegate.onAdRequest(config);

        _requestingAdapter = createAdapter(config);

        if (_requestingAdapter == null) {
            onFailToReceiveAd(null, ZYAdAggregate.ErrorType.UnrecognizedPlatform);
            return;
        }
        _requestingAdapter.loadAd();
    }

    @Override
    public void showAd() {
    }

    @Override
    public void onReceiveAd(ZYAGAdPlatformAdapter adapter) {
        if (adapter != _requestingAdapter) {
            return;
        }

        stopTimeoutTimer();
        _requestingAdapter = null;

        super.onReceiveAd(adapter);
        // There is no separate showAd step: the loaded adapter becomes current and onDisplay is
        // reported immediately.
        _currentPlatformAdapter = adapter;

        onDisplay(_currentPlatformAdapter);
    }
    // 广告结束后，若开屏界面未被暂停(用户未离开splash页面)，则跳转到下一个画面
    @Override
    public void onComplete(ZYAGAdPlatformAdapter adapter) {
        if (adapter == null) {
            return;
        }
        if (adapter != _currentPlatformAdapter) {
            return;
        }
        // Trace: onPause sets false; the ad completes while paused, so this resets it to true and
        // returns; onResume then sees true and calls onComplete again, which now navigates.
        if (!_canJump) {
            _canJump = true;
            return;
        }

        super.onComplete(adapter);

        if (_currentPlatformAdapter != null) {
            _currentPlatformAdapter.unload();
        }

        _currentPlatformAdapter = null;

        Intent intent = new Intent();
        // setNextActivityClass must be called before the ad completes or fails, because its class
        // is the Intent target.
        intent.setClass(getContainerActivity(), _nextActivityClass);
        getContainerActivity().startActivity(intent);
        getContainerActivity().finish();
    }

    @Override
    public void onFailToReceiveAd(ZYAGAdPlatformAdapter adapter, ZYAdAggregate.ErrorType errorType, String errorString) {
        if (adapter != _requestingAdapter) {
            return;
        }

        super.onFailToReceiveAd(adapter, errorType, errorString);

        stopTimeoutTimer();

        if (_requestingAdapter != null) {
            _requestingAdapter.unload();
            _requestingAdapter = null;
        }

        // Any load failure, even with configs left in the list, ends the splash by opening the
        // next activity.
        Intent intent = new Intent();
        intent.setClass(getContainerActivity(), _nextActivityClass);
        getContainerActivity().startActivity(intent);
        getContainerActivity().finish();
    }

    @Override
    public ZYAGAdPlatformAdapter createAdapter(ZYAGAdPlatformConfig platformConfig) {
        return super.createAdapter(platformConfig);
    }

    public void onPause() {
        _canJump = false;
        // The cast requires the current adapter to be a splash adapter.
        if (_currentPlatformAdapter != null) {
            ((ZYAGAdPlatformSplashAdapter) _currentPlatformAdapter).onPause();
        }
    }

    public void onResume() {
        if (_canJump) {
            // With no current adapter this call returns at once through onComplete's null check.
            onComplete(_currentPlatformAdapter);
        }

        _canJump = true;
        if (_currentPlatformAdapter != null) {
            ((ZYAGAdPlatformSplashAdapter) _currentPlatformAdapter).onResume();
        }
    }

    public void setNextActivityClass(Class nextActivityClass) {
        _nextActivityClass = nextActivityClass;
    }

    public Class getNextActivityClass() {
        return _nextActivityClass;
    }

}

package com.telnodex.zyagcommonapi;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Loads one video ad; playVideo plays it full screen. Its end closes it (onClose); the close button
 * before the end skips it (onSkip).
 */
class ZYAGCommonApiVideoLoaderImp extends ZYAGCommonApiLoaderImp implements ZYAGCommonApiVideoLoader {
    private ZYAGCommonApiVideoLoader.Delegate _delegate;
    private FrameLayout _layer;

    ZYAGCommonApiVideoLoaderImp(String symbol) {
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
    public void loadVideo(Activity activity, ZYAGCommonApiVideoLoader.Delegate delegate) {
        if (_hasLoaded) {
            return;
        }

        _delegate = delegate;
        _hasLoaded = true;
        _activity = activity;

        ZYAGCommonApiRequestParam requestParam = _adapter.createRequestParamWithZoneType(ZYAGCommonApiAdZoneType.Video, _symbol);
        new ZYAGCommonApiRequest().request(this, requestParam, new ZYAGCommonApiRequest.Callback() {
            @Override
            public void callback(String error, ZYAGCommonApiResponseParam responseParam) {
                if (error != null) {
                    _isReady = false;
                    _delegate.onLoadVideoFail(ZYAGCommonApiVideoLoaderImp.this, error);
                    Log.e("ZYAGCommonApi", "error: " + error);
                    return;
                }

                _action = _adapter.createActionWithResponseParam(responseParam);
                _resource = _adapter.createResourceWithResponseParam(responseParam);
                _reporter = _adapter.createReporterWithResponseParam(responseParam);

                if (!(_resource instanceof ZYAGCommonApiCommonResourceVideo) || ((ZYAGCommonApiCommonResourceVideo) _resource).getVideoUrl() == null) {
                    _delegate.onLoadVideoFail(ZYAGCommonApiVideoLoaderImp.this, "不支持此素材类型");
                    return;
                }

                _isReady = true;
                _delegate.onLoadVideoSuccess(ZYAGCommonApiVideoLoaderImp.this);
            }
        });
    }

    @Override
    public void playVideo(Activity activity) {
        if (!_isReady) {
            return;
        }
        _isReady = false;

        _layer = new FrameLayout(activity);
        _layer.setBackgroundColor(Color.BLACK);
        _layer.setClickable(true);

        _view = new ZYAGCommonApiView(activity);
        _view.setBackgroundColor(Color.BLACK);
        _view.setDelegate(this);
        VideoView videoView = new VideoView(activity);
        _view.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _layer.addView(_view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                _reporter.onVideoComplete(ZYAGCommonApiVideoLoaderImp.this);
                removeLayer();
                _delegate.onClose(ZYAGCommonApiVideoLoaderImp.this);
            }
        });

        Button closeBtn = new Button(activity);
        closeBtn.setBackgroundResource(activity.getResources().getIdentifier("close_button", "drawable", activity.getPackageName()));
        FrameLayout.LayoutParams closeBtnLayoutParams = new FrameLayout.LayoutParams(ZYAGCommonApiUtils.dip2px(activity, 30),
                ZYAGCommonApiUtils.dip2px(activity, 30), Gravity.TOP | Gravity.END);
        _layer.addView(closeBtn, closeBtnLayoutParams);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeLayer();
                _delegate.onSkip(ZYAGCommonApiVideoLoaderImp.this);
            }
        });

        activity.addContentView(_layer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        videoView.setVideoURI(Uri.parse(((ZYAGCommonApiCommonResourceVideo) _resource).getVideoUrl()));
        videoView.start();
    }

    @Override
    public void onViewClicked(ZYAGCommonApiView view, Point point) {
        super.onViewClicked(view, point);
        _delegate.onClick(this);
    }
}

/*
 * Runs one video ad cycle on top of the shared loader. loadVideo accepts only a video resource
 * that has a URL. playVideo builds a black full-screen view holding a VideoView, shows it through
 * showLayer and starts playback. The delegate hears of load results, taps, the end of playback and
 * skipping.
 */
package com.telnodex.zyagcommonapi;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Loads one video ad; playVideo plays it full screen. Its end closes it (onClose); the close button
 * before the end skips it (onSkip).
 */
class ZYAGCommonApiVideoLoaderImp extends ZYAGCommonApiLoaderImp implements ZYAGCommonApiVideoLoader {
    private ZYAGCommonApiVideoLoader.Delegate _delegate;

    ZYAGCommonApiVideoLoaderImp(String symbol) {
        super(symbol);
    }

    @Override
    public void loadVideo(Activity activity, ZYAGCommonApiVideoLoader.Delegate delegate) {
        if (_hasLoaded) {
            return;
        }
        _delegate = delegate;

        requestAd(activity, ZYAGCommonApiAdZoneType.Video, new ZYAGCommonApiRequest.Callback() {
            @Override
            public void callback(String error, ZYAGCommonApiResponseParam responseParam) {
                if (error != null) {
                    _delegate.onLoadVideoFail(ZYAGCommonApiVideoLoaderImp.this, error);
                    return;
                }

                // The request can succeed and still fail here: any other resource type, or a video
                // object without a url, gives a fixed failure message.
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
        // Cleared first, so each load allows one play.
        _isReady = false;

        _view = new ZYAGCommonApiView(activity);
        _view.setBackgroundColor(Color.BLACK);
        // As delegate, the loader gets the tap and the display report once showLayer attaches the
        // view.
        _view.setDelegate(this);
        VideoView videoView = new VideoView(activity);
        _view.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The completion is reported before the layer is removed, and only then is the
                // delegate told.
                _reporter.onVideoComplete(ZYAGCommonApiVideoLoaderImp.this);
                removeLayer();
                _delegate.onClose(ZYAGCommonApiVideoLoaderImp.this);
            }
        });

        showLayer(activity, Color.BLACK, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing the close button before the end removes the layer with no
                // video-complete report.
                removeLayer();
                _delegate.onSkip(ZYAGCommonApiVideoLoaderImp.this);
            }
        });
        // The cast holds because _isReady is only set after loadVideo checked the resource's type
        // and URL; the view is already on screen when playback starts.
        videoView.setVideoURI(Uri.parse(((ZYAGCommonApiCommonResourceVideo) _resource).getVideoUrl()));
        videoView.start();
    }

    @Override
    public void onViewClicked(ZYAGCommonApiView view, Point point) {
        super.onViewClicked(view, point);
        _delegate.onClick(this);
    }
}

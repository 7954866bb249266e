/*
 * Shows a dialog-style interstitial inside the host activity. loadAd checks the config, builds a
 * transparent full-screen overlay around a 352x198 dp ad box, adds the overlay hidden to the
 * activity, and asks the SDK express ad object for one ad. The SDK callbacks drive the rest:
 * onADLoaded marks the adapter ready, tells the delegate and puts the first returned ad view into
 * the box to render. onRenderSuccess adds a close button whose click, handled in onClick, reports
 * completion and hides the overlay. showAd only makes the prepared overlay visible, and unload
 * resets the shared SDK object, ad view, overlay and ready flag.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;
import com.telnodex.zyadaggregate.ZYAGAdPlatformInterstitialAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

import java.util.List;

/**
 * One instance serves as both the SDK's express ad listener and the close button's click listener,
 * so every callback lands on the same fields.
 */
public class ZYAGTencentNativeExpressInterstitialAdapter extends ZYAGAdPlatformInterstitialAdapter implements View.OnClickListener, NativeExpressAD.NativeExpressADListener {
    private NativeExpressAD nativeInterExpressAD;//插屏广告
    private NativeExpressADView nativeInterExpressADView;

    private String TAG="ExpressInterstitial_GDT";
    private RelativeLayout interstitialLayout;
    private ViewGroup interstitial_container;

    /**
     * Read by isAdAvailable; set in onADLoaded and cleared by onNoAD, onRenderFail and unload.
     */
    private boolean _ready =false;
    @Override
    public void loadAd() {
        // A missing config or an empty app or zone id fails at once with AdZoneIdEmpty, before any
        // view is built.
        if (getConfig() == null
                || getConfig().appId == null
                || getConfig().appId.isEmpty()
                || getConfig().zoneId == null
                || getConfig().zoneId.isEmpty()) {
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        // A full-screen transparent layer that is clickable and focusable, so touches outside the
        // ad box land on it rather than on the activity beneath while the overlay shows.
        RelativeLayout.LayoutParams adsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        adsLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adsLayoutParams.addRule(RelativeLayout.END_OF);
        RelativeLayout adsLayout = new RelativeLayout(getContainerActivity());
        adsLayout.setBackgroundColor(Color.parseColor("#00000000"));
        adsLayout.setClickable(true);
        adsLayout.setFocusable(true);
        adsLayout.setLayoutParams(adsLayoutParams);

        // The ad box size is converted from dp to pixels; at density 2.0, 352 dp becomes 704 px
        // and 198 dp becomes 396 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dip2px(getContainerActivity(),352), dip2px(getContainerActivity(),198));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.addRule(RelativeLayout.END_OF);

        interstitial_container = new RelativeLayout(getContainerActivity());
        interstitial_container.setBackgroundColor(Color.parseColor("#00000000"));
        interstitial_container.setLayoutParams(layoutParams);

        // Initializer interstitial.
        if (null == nativeInterExpressAD) {
            // The SDK object is created once per load; unload drops it, so the next loadAd asks
            // for a new ad.
            try {
                // This adapter is passed as the listener, so the result comes back through onNoAD
                // or onADLoaded.
                nativeInterExpressAD = new NativeExpressAD(getContainerActivity(), getMyADSize(), getConfig().appId, getConfig().zoneId, this);
                //视频参数：
                nativeInterExpressAD.setVideoOption(new VideoOption.Builder()
                        .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)// WIFI 环境下可以自动播放视频
                        .setAutoPlayMuted(true) // 自动播放时为静音
                        .build());
                // Requests a single ad, which matches onADLoaded reading only the first list
                // entry.
                nativeInterExpressAD.loadAD(1);
            } catch (NumberFormatException e) {
                Log.w("GDT_ExpressBanner", "ad size invalid.");
            }
        }

        interstitialLayout = new RelativeLayout(getContainerActivity());
        //add to Viewgroup
        RelativeLayout.LayoutParams interstitialLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        interstitialLayout.setLayoutParams(interstitialLayoutParams);
        interstitialLayout.setBackgroundColor(Color.parseColor("#00000000"));
        RelativeLayout.LayoutParams contentViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // A new overlay is added to the activity on every loadAd call. It stays GONE until showAd,
        // and unload removes it.
        getContainerActivity().addContentView(interstitialLayout, contentViewParams);

        // adsLayout is added first, so the ad box is drawn above it.
        interstitialLayout.addView(adsLayout);
        interstitialLayout.addView(interstitial_container);
        // The overlay stays hidden even if the ad loads and renders into it before showAd is
        // called.
        interstitialLayout.setVisibility(View.GONE);

    }

    @Override
    public void showAd() {
        if (interstitialLayout != null){
            // Only visibility changes here, and _ready is not consulted; before any loadAd the
            // layout is null and nothing happens.
            interstitialLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean isAdAvailable() {
        // This turns true in onADLoaded, which runs before render, so it can be true while
        // rendering is still pending; a failed render turns it false.
        return _ready;
    }

    @Override
    public void unload() {
        // Destroying the view and dropping the SDK object lets the null check in loadAd create a
        // new one; the overlay is removed only while it is still attached.
        _ready = false;
        if (nativeInterExpressADView != null){
            nativeInterExpressADView.destroy();
        }
        nativeInterExpressAD = null;
        if (interstitialLayout != null && interstitialLayout.getParent() != null) {
            ((ViewGroup) interstitialLayout.getParent()).removeView(interstitialLayout);
        }

    }

    @Override
    public void onNoAD(AdError adError) {
        _ready =false;
        // Every no-ad result is reported as TimeOut, carrying the SDK's message, whatever the
        // error code.
        getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.TimeOut,adError.getErrorMsg());
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // Success reaches the delegate before the ad view is added or rendered.
        _ready =true;
        getDelegate().onReceiveAd(this);
        Log.i(TAG, "onADLoaded: " + list.size());
        // 释放前一个展示的NativeExpressADView的资源
        if (nativeInterExpressADView != null) {
            nativeInterExpressADView.destroy();
        }

        if (interstitial_container.getVisibility() != View.VISIBLE) {
            interstitial_container.setVisibility(View.VISIBLE);
        }

        // Clears the previous ad view and any close button left from an earlier render.
        if (interstitial_container.getChildCount() > 0) {
            interstitial_container.removeAllViews();
        }

        // The list is taken to hold at least one view, since exactly one ad was requested.
        nativeInterExpressADView = list.get(0);
        Log.i(TAG, "onADLoaded, video info: " + getAdInfo(nativeInterExpressADView));
        if (nativeInterExpressADView.getBoundData().getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            // Only video ads get the media listener, whose callbacks just log playback events.
            nativeInterExpressADView.setMediaListener(mediaListener);
        }

        if(interstitial_container != null) {
            interstitial_container.addView(nativeInterExpressADView);
            // The render result arrives later at onRenderSuccess or onRenderFail.
            nativeInterExpressADView.render();
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onRenderFail");
        // Nothing is sent to the delegate here and the view stays in the box; only isAdAvailable
        // changes.
        _ready = false;
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onRenderSuccess");
        ImageView closeButton = new ImageView(getContainerActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dip2px(getContainerActivity(),35),dip2px(getContainerActivity(),35));
        // The 316 dp left margin plus the 35 dp width ends at 351 dp, just inside the 352 dp box
        // width, which places the button at the box's top-right.
        layoutParams.setMargins(dip2px(getContainerActivity(),316),dip2px(getContainerActivity(),1),0,0);
        // The drawable is found by name at run time; getIdentifier returns 0 when the host app has
        // no drawable called close_button.
        int resId = getContainerActivity().getResources().getIdentifier("close_button", "drawable", getContainerActivity().getPackageName());
        closeButton.setBackgroundResource(resId);
        layoutParams.gravity = Gravity.END|Gravity.TOP;
        interstitial_container.addView(closeButton, layoutParams);
        // A click goes to onClick, which closes the overlay.
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADClicked");
        getDelegate().onClicked(this);
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADClosed");
        // An SDK-side close is reported as completion, the same as the close button.
        getDelegate().onComplete(this);
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADCloseOverlay");
    }

    /**
     * Attached only to video ads in onADLoaded; every callback only logs.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoInit: "
                    + getVideoInfo(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoLoading");
        }

        @Override
        public void onVideoCached(NativeExpressADView nativeExpressADView) {
        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long videoDuration) {
            Log.i(TAG, "onVideoReady");
        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoStart: "
                    + getVideoInfo(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoPause: "
                    + getVideoInfo(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoComplete: "
                    + getVideoInfo(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
            Log.i(TAG, "onVideoError");
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
            Log.i(TAG, "onVideoPageClose");
        }

    };


    private ADSize getMyADSize() {
        return new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
    }

    /**
     * Builds a log-only summary of title, description and pattern type, adding player state for
     * video ads; returns null when no data is bound.
     */
    private String getAdInfo(NativeExpressADView nativeExpressADView) {
        AdData adData = nativeExpressADView.getBoundData();
        if (adData != null) {
            StringBuilder infoBuilder = new StringBuilder();
            infoBuilder.append("title:").append(adData.getTitle()).append(",")
                    .append("desc:").append(adData.getDesc()).append(",")
                    .append("patternType:").append(adData.getAdPatternType());
            if (adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                infoBuilder.append(", video info: ")
                        .append(getVideoInfo(adData.getProperty(AdData.VideoPlayer.class)));
            }
            return infoBuilder.toString();
        }
        return null;
    }

    /**
     * A null player gives null, which the callers' string concatenation prints as "null".
     */
    private String getVideoInfo(AdData.VideoPlayer videoPlayer) {
        if (videoPlayer != null) {
            return "{state:" + videoPlayer.getVideoState()
                    + ",duration:" + videoPlayer.getDuration()
                    + ",position:" + videoPlayer.getCurrentPosition() + '}';
        }
        return null;
    }


    @Override
    public void onClick(View v) {
        try {
            // Completion is reported before the views are cleared, and any exception is printed
            // and then ignored.
            getDelegate().onComplete(this);
            if (interstitial_container != null) {
                if (interstitial_container.getChildCount() > 0) {
                    interstitial_container.removeAllViews();
                    // The overlay is hidden only when the box had children, and it stays attached
                    // until unload.
                    interstitialLayout.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 35 dp at density 1.5 gives 52.5
        // + 0.5 = 53 px.
        return (int) (dpValue * scale + 0.5f);
    }
}

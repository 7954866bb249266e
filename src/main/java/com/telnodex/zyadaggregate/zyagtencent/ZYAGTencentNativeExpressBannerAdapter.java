/*
 * Shows a Tencent native-express ad as a banner inside a 52 dp RelativeLayout pinned to the bottom
 * of its parent. loadAd validates the config, requests one ad and publishes the container through
 * bannerView. onADLoaded swaps the new ad view into that container and renders it. A successful
 * render adds a close button that reports a skip. The ad info and video helpers only build log
 * text. unload destroys the current ad view and clears the loader and container reference, so the
 * next loadAd starts over.
 */
package com.telnodex.zyadaggregate.zyagtencent;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;
import com.telnodex.zyadaggregate.ZYAGAdPlatformBannerAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

import java.util.List;

public class ZYAGTencentNativeExpressBannerAdapter extends ZYAGAdPlatformBannerAdapter implements
        NativeExpressAD.NativeExpressADListener {

    private String TAG = "ExpressBanner_GDT";
    /**
     * Created once per load cycle; loadAd only builds it while it is null, and unload nulls it.
     */
    private NativeExpressAD nativeExpressAD;
    /**
     * The ad view currently placed in the container; it is destroyed before being replaced.
     */
    private NativeExpressADView nativeExpressADView;
    /**
     * The container returned as bannerView; ad views and the close button are added to it.
     */
    private ViewGroup viewGroup;

    @Override
    public void onNoAD(AdError adError) {

        // Every SDK no-ad result is reported under the TimeOut error type, with the SDK message
        // attached.
        this.getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.TimeOut, adError.getErrorMsg());
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {

        // The delegate is told of success before the view is placed and rendered, so this happens
        // even if rendering later fails.
        this.getDelegate().onReceiveAd(this);

        Log.i(TAG, "onADLoaded: " + adList.size());
        // 释放前一个展示的NativeExpressADView的资源
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }

        if (viewGroup.getVisibility() != View.VISIBLE) {
            viewGroup.setVisibility(View.VISIBLE);
        }
        // Clearing the container also removes any close button added by an earlier render.
        if (viewGroup.getChildCount() > 0) {
            viewGroup.removeAllViews();
        }
        // Only the first view is used, matching the single ad requested by loadAD(1).
        nativeExpressADView = adList.get(0);
        Log.i(TAG, "onADLoaded, video info: " + getAdInfo(nativeExpressADView));
        // Only video ads get the media listener, which just logs playback events.
        if (nativeExpressADView.getBoundData().getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            nativeExpressADView.setMediaListener(mediaListener);
        }
        viewGroup.addView(nativeExpressADView);
        // Rendering is asynchronous in effect: the result comes back through onRenderSuccess or
        // onRenderFail.
        nativeExpressADView.render();
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {

        Log.i(TAG, "onRenderFail");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {

        Log.i(TAG, "onRenderSuccess");

        // The close button is added only after a successful render, as a 16 dp square.
        Button bclose = new Button(this.getContainerActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dip2px(getContainerActivity(), 16), dip2px
                (getContainerActivity(), 16));
        // The drawable is looked up by name at run time. If no close_button drawable exists,
        // getIdentifier yields 0 and the button is left without a background.
        bclose.setBackgroundResource(getContainerActivity().getResources().getIdentifier("close_button", "drawable",
                getContainerActivity().getPackageName()));
        lp.gravity = Gravity.END|Gravity.TOP;
        this.viewGroup.addView(bclose, lp);
        bclose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Exceptions thrown by the delegate are caught and printed, so a tap cannot crash
                // the click handler.
                try {

                    getDelegate().onSkipped(ZYAGTencentNativeExpressBannerAdapter.this);

                } catch (Exception ex) { ex.printStackTrace(); }

            }
        });
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {

        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {

        Log.i(TAG, "onADClicked");

        this.getDelegate().onClicked(this);
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {

        Log.i(TAG, "onADClosed");

        // An SDK-initiated close is treated the same as the custom close button: both report a
        // skip.
        this.getDelegate().onSkipped(this);
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {

        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {

        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {

        Log.i(TAG, "onADCloseOverlay");
    }

    @Override
    public void loadAd() {

        // An existing container means a load already ran, so repeated calls return until
        // unload clears bannerView.
        if (null != this.bannerView) { return; }

        if (this.getConfig() == null || this.getConfig().appId == null || this.getConfig().appId.isEmpty() ||
                this.getConfig().zoneId == null || this.getConfig().zoneId.isEmpty())
        {
            this.getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        // The loader is built and the request issued only on the first load after construction or
        // unload.
        if (nativeExpressAD == null) {
            try {
                nativeExpressAD = new NativeExpressAD(getContainerActivity(), getMyADSize(), this.getConfig().appId, this.getConfig().zoneId, this);
                // Video creatives autoplay only on Wi-Fi and start muted.
                nativeExpressAD.setVideoOption(new VideoOption.Builder()
                        .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                        .setAutoPlayMuted(true)
                        .build());
                nativeExpressAD.loadAD(1);

            } catch (NumberFormatException e) {
                Log.w("GDT_ExpressBanner", "ad size invalid.");
            }
        }

        // Full-width container 52 dp tall, pinned to the parent's bottom and centred horizontally.
        // For example, at a density of 2.0 that is (int)(52*2+0.5) = 104 px.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, dip2px(getContainerActivity(), 52));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // A new container is created on each successful load. onADLoaded relies on it, so the ad
        // must arrive after this assignment.
        viewGroup = new RelativeLayout(getContainerActivity());
        viewGroup.setLayoutParams(lp);

        this.bannerView = viewGroup;
    }

    @Override
    public void unload() {

        // Destroys the shown ad view but leaves the viewGroup field in place; only bannerView is
        // cleared.
        if (null != this.nativeExpressADView) {

            this.nativeExpressADView.destroy();
        }
        this.nativeExpressAD = null;
        this.bannerView = null;
    }

    private ADSize getMyADSize() {

        // Full width with height chosen by the SDK, which suits the fixed-height container.
        return new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
    }

    /**
     * Builds a log line such as "title:X,desc:Y,patternType:N", with video details appended for
     * video ads. It returns null when the view has no bound data.
     */
    private String getAdInfo(NativeExpressADView nativeExpressADView) {
        AdData adData = nativeExpressADView.getBoundData();
        if (adData != null) {
            StringBuilder infoBuilder = new StringBuilder();

            //广告的标题
            infoBuilder.append("title:");
            infoBuilder.append(adData.getTitle());
            infoBuilder.append(",");

            //广告的描述文本
            infoBuilder.append("desc:");
            infoBuilder.append(adData.getDesc());
            infoBuilder.append(",");

            //广告的样式
            infoBuilder.append("patternType:");
            infoBuilder.append(adData.getAdPatternType());
            if (adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                //广告的样式为视频
                infoBuilder.append(", video info: ");
                AdData.VideoPlayer videoPlayer = adData.getProperty(AdData.VideoPlayer.class);
                infoBuilder.append(getVideoInfo(videoPlayer));
            }
            return infoBuilder.toString();
        }
        return null;
    }

    /**
     * Formats as "{state:S,duration:D,position:P}". A null player yields null, which then appears
     * as "null" in the log text.
     */
    private String getVideoInfo(AdData.VideoPlayer videoPlayer) {
        if (videoPlayer != null) {
            StringBuilder videoInfoBuilder = new StringBuilder();
            //视频的状态
            videoInfoBuilder.append("{");
            videoInfoBuilder.append("state:");
            videoInfoBuilder.append(videoPlayer.getVideoState());
            videoInfoBuilder.append(",");
            //视频的长度
            videoInfoBuilder.append("duration:");
            videoInfoBuilder.append(videoPlayer.getDuration());
            videoInfoBuilder.append(",");
            //视频的播放位置
            videoInfoBuilder.append("position:");
            videoInfoBuilder.append(videoPlayer.getCurrentPosition());
            videoInfoBuilder.append("}");
            return videoInfoBuilder.toString();
        }
        return null;
    }


    /**
     * Attached only to video ads; each callback only writes to the log.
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
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError error) {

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

        @Override
        public void onVideoCached(NativeExpressADView adView) {
        }
    };

    /**
     * Converts dp to px, rounding to nearest by adding 0.5 before truncation. For example, 16 dp
     * at density 2.0 gives (int)(32.5) = 32, and at density 1.5 gives (int)(24.5) = 24.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public boolean autoRefreshStoppable() {
        // Lets the aggregate pause this banner's automatic refresh.
        return true;
    }

    @Override
    public float minAutoRefreshInterval() {
        // Smallest refresh interval the aggregate may use for this banner.
        return 30;
    }
}

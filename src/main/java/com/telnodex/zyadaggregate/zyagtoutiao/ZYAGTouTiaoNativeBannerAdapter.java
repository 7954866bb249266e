/*
 * Shows a native ad as a banner inside a FrameLayout that this adapter creates and hands to the
 * framework as bannerView. loadAd checks the config, creates the container, initialises the SDK
 * and requests one ad. bannerView is set at once, before any ad arrives, and later calls to loadAd
 * return early while it is set. When the ad loads, onNativeAdLoad inflates a layout and swaps it
 * into the container. setAdData then fills in the text, icon, creative button and dislike control
 * and registers the views for SDK clicks. The download listener and setAdData share
 * mCreativeButton, which the listener relabels as a download makes progress.
 */
package com.telnodex.zyadaggregate.zyagtoutiao;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.telnodex.zyadaggregate.ZYAGAdPlatformBannerAdapter;
import com.telnodex.zyadaggregate.ZYAdAggregate;

import java.util.ArrayList;
import java.util.List;

public class ZYAGTouTiaoNativeBannerAdapter extends ZYAGAdPlatformBannerAdapter implements TTAdNative.NativeAdListener {
    private String TAG = "TouTiaoNativeanner";
    /**
     * The wrapper returned as bannerView; its single child is replaced each time an ad loads.
     */
    private FrameLayout mBannerContainer;
    private TTAdNative mTTAdNative;
    private AQuery mAQuery;
    /**
     * Points at the creative button of the layout now shown. It is cleared in onNativeAdLoad and
     * set again in setAdData, so the download callbacks check it for null.
     */
    private Button mCreativeButton;
    private ImageView imgDislike;

    /**
     * Turns each download state into a button label and writes nothing when no button is bound.
     */
    private final TTAppDownloadListener mDownloadListener = new TTAppDownloadListener() {
        @Override
        public void onIdle() {
            if (mCreativeButton != null) {
                mCreativeButton.setText("开始下载");
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName,
                                     String appName) {
            if (mCreativeButton != null) {
                // A total of zero or less would divide by zero, so 0 percent is shown instead.
                if (totalBytes <= 0L) {
                    mCreativeButton.setText("下载中 percent: 0");
                } else {
                    // The arithmetic is done in long; for example 250 of 1000 bytes gives 25000 /
                    // 1000 = 25, and 999 of 1000 truncates to 99.
                    mCreativeButton.setText("下载中 percent: " + (currBytes * 100 / totalBytes));
                }
            }
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                                     String appName) {
            if (mCreativeButton != null) {
                if (totalBytes <= 0L) {
                    mCreativeButton.setText("下载暂停 percent: 0");
                } else {
                    mCreativeButton.setText("下载暂停 percent: " + (currBytes * 100 / totalBytes));
                }
            }
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                                     String appName) {
            if (mCreativeButton != null) {
                mCreativeButton.setText("重新下载");
            }
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (mCreativeButton != null) {
                mCreativeButton.setText("点击打开");
            }
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (mCreativeButton != null) {
                mCreativeButton.setText("点击安装");
            }
        }
    };

    @Override
    public void loadAd() {
        // A non-null bannerView means a load has already started. A second call sends no request,
        // and unload does not reset bannerView.
        if (bannerView != null) {
            return;
        }

        // Both ids are required; a missing or empty one is reported as AdZoneIdEmpty before the
        // SDK is touched.
        if (getConfig() == null
                || getConfig().appId == null || getConfig().appId.isEmpty()
                || getConfig().zoneId == null || getConfig().zoneId.isEmpty()) {
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.AdZoneIdEmpty);
            return;
        }

        // The container exists before the request, so it can be published as bannerView in the
        // same call, before the ad arrives.
        mBannerContainer = new FrameLayout(getContainerActivity());
        mAQuery = new AQuery(getContainerActivity());

        ZYAGAdPlatformTouTiao.instance().initSdk(getContainerActivity().getApplicationContext(), getConfig().appId);

        mTTAdNative = ZYAGAdPlatformTouTiao.instance().get().createAdNative(getContainerActivity());

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(getConfig().zoneId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 257)
                .setNativeAdType(5)
                .setAdCount(1)
                .build();

        // Asks for a single ad; the result arrives asynchronously in onNativeAdLoad or onError.
        mTTAdNative.loadNativeAd(adSlot, this);

        // The framework receives an empty container now, and the ad view is added to it later.
        bannerView = mBannerContainer;
    }

    @Override
    public boolean autoRefreshStoppable() {
        return true;
    }

    @Override
    public float minAutoRefreshInterval() {
        // Reports 30 as the shortest auto-refresh interval the framework may use for this banner.
        return 30f;
    }

    @Override
    public void unload() {
        // Only the loader reference is dropped; bannerView and the container keep their current
        // content.
        if (mTTAdNative != null) {
            mTTAdNative = null;
        }
    }

    @Override
    public void onError(int code, String message) {
        Log.i(TAG, "onError: load error : " + code + ", " + message);
        getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed,
                "load error : " + code + ", " + message);
    }

    @Override
    public void onNativeAdLoad(List<TTNativeAd> ads) {
        // Only the first ad is used. A null or empty result, or a null first entry, is reported as
        // a failure.
        if (ads == null || ads.isEmpty() || ads.get(0) == null) {
            getDelegate().onFailToReceiveAd(this, ZYAdAggregate.ErrorType.PlatformAdFailed,
                    "on NativeAdLoad: ad is null!");
            return;
        }
        // The container is passed for layout parameters but the view is not attached (false), so
        // it is added by hand after the old content is removed.
        View adView = LayoutInflater.from(getContainerActivity()).inflate(R.layout.activity_native_banner_wm, mBannerContainer, false);
        if (adView == null) {
            return;
        }
        // Clears the previous layout's button before setAdData binds the new one.
        if (mCreativeButton != null) {
            mCreativeButton = null;
        }
        // The delegate is told first; the view is filled in later during this same call.
        getDelegate().onReceiveAd(this);

        // Keeps at most one ad view in the container.
        mBannerContainer.removeAllViews();
        mBannerContainer.addView(adView);
        setAdData(adView, ads.get(0));
    }

    /**
     * Assumes the inflated layout holds every id looked up here, because each view found is used
     * without a null check.
     */
    private void setAdData(View adView, TTNativeAd ad) {
        TextView tvTitle = (TextView) adView.findViewById(R.id.tv_native_ad_title);
        tvTitle.setText(ad.getTitle());
        TextView tvDesc = (TextView) adView.findViewById(R.id.tv_native_ad_desc);
        tvDesc.setText(ad.getDescription());
        imgDislike = (ImageView) adView.findViewById(R.id.img_native_dislike);
        // Must come after imgDislike is assigned, since bindCloseAction attaches its listener to
        // that view.
        bindCloseAction();
        //可选，下载图标
        TTImage icon = ad.getIcon();
        // The icon is optional; when it is null or invalid, the icon view keeps whatever the
        // layout shows.
        if (icon != null && icon.isValid()) {
            ImageOptions options = new ImageOptions();
            mAQuery.id(adView.findViewById(R.id.iv_native_icon))
                    .image(icon.getImageUrl(), options);
        }

        mCreativeButton = (Button) adView.findViewById(R.id.btn_native_creative);
        int interactionType = ad.getInteractionType();
        // The interaction type picks the button: type 4 gets the activity and the download
        // listener so the label tracks download progress, type 5 and types 2 and 3 get fixed
        // labels, and any other type hides the button.
        switch (interactionType) {
            case 4:
                ad.setActivityForDownloadApp(getContainerActivity());
                mCreativeButton.setVisibility(View.VISIBLE);
                ad.setDownloadListener(mDownloadListener); // 注册下载监听器
                break;
            case 5:
                mCreativeButton.setVisibility(View.VISIBLE);
                mCreativeButton.setText("立即拨打");
                break;
            case 2:
            case 3:
                mCreativeButton.setVisibility(View.VISIBLE);
                mCreativeButton.setText("查看详情");
                break;
            default:
                mCreativeButton.setVisibility(View.GONE);
        }

        // The whole ad view is the click area and the creative button the creative area; the SDK
        // also gets the dislike image.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(adView);
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(mCreativeButton);
        ad.registerViewForInteraction((ViewGroup) adView, clickViewList, creativeViewList, imgDislike, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                // Ordinary and creative clicks both reach the delegate as one kind of click.
                if (ad != null) {
                    getDelegate().onClicked(ZYAGTouTiaoNativeBannerAdapter.this);
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    getDelegate().onClicked(ZYAGTouTiaoNativeBannerAdapter.this);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                // A show is only logged; the delegate gets no display callback here.
                if (ad != null) {
                    Log.i(TAG, "广告" + ad.getTitle() + "展示");
                }
            }
        });
    }

    private void bindCloseAction() {
        // A tap on the dislike image is reported to the delegate as a skip.
        imgDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDelegate().onSkipped(ZYAGTouTiaoNativeBannerAdapter.this);
            }
        });
    }
}

/*
 * Robolectric tests of the TouTiao and Mintegral adapters registered alongside the Tencent ones.
 * The stubs/www config supplies zones such as banner_toutiao, video_mintegral and native_main,
 * unless a test serves its own config. Each test follows an ad from load to display, click and
 * close through Unity messages, server requests and view lookups. To inject empty answers, early
 * closes and show failures, a test calls SDK listener methods on the zone's adapter directly.
 */
package com.telnodex.zyadaggregate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gartetra.mjsdkplugin.MainActivity;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.mintegral.msdk.out.RewardVideoListener;
import com.telnodex.zyadaggregate.unity.ZYAGU3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TouTiaoMintegralTest extends AggregatorTestBase {
    /**
     * The Tencent classes plus the TouTiao and Mintegral platforms, as one comma list for
     * registerClasses.
     */
    private static final String ALL = TENCENT + ",com.telnodex.zyadaggregate.zyagtoutiao.ZYAGAdPlatformTouTiao,"
            + "com.telnodex.zyadaggregate.zyagmintegral.ZYAGPlatformMintegral";

    @Test
    public void touTiaoNativeBannerFillsItsLayoutAndLoadsTheIcon() throws Exception {
        startAggregator(ALL);
        ZYAGU3D.initBanner("banner_toutiao");
        ZYAGU3D.showBannner("banner_toutiao");
        waitFor(() -> unity("OnAdDisplay(banner_toutiao)") == 1);
        View banner = ((ZYAGAdPlatformBannerAdapter) ZYAdAggregate.instance().getAdZoneByName("banner_toutiao")._currentPlatformAdapter).bannerView;
        // The native banner uses the TouTiao library's layout, so its views are found through that
        // library's R ids; the title comes from the served ad for zone id tt-banner.
        TextView title = banner.findViewById(com.telnodex.zyadaggregate.zyagtoutiao.R.id.tv_native_ad_title);
        assertEquals("ad tt-banner", title.getText().toString());
        // The icon must be fetched exactly once through the server, from the ad-assets path.
        waitFor(() -> requests("/ad-assets.example/icon/tt-banner.png") == 1);
        ((View) title.getParent().getParent()).performClick();
        assertEquals(1, unity("OnAdClicked(banner_toutiao)"));
        // The dislike image reports onAdSkipped.
        banner.findViewById(com.telnodex.zyadaggregate.zyagtoutiao.R.id.img_native_dislike).performClick();
        assertEquals(1, unity("onAdSkipped(banner_toutiao)"));
    }

    @Test
    public void touTiaoNativeBannerAnsweredWithNoAdFails() throws Exception {
        startAggregator(ALL);
        ZYAGU3D.initBanner("banner_toutiao");
        ZYAGAdZone zone = ZYAdAggregate.instance().getAdZoneByName("banner_toutiao");
        ((TTAdNative.NativeAdListener) zone._requestingAdapter).onNativeAdLoad(new ArrayList<>());
        // An empty list delivered through the success callback must count as a failure to receive.
        assertEquals(1, unity("OnFailToReceiveAd(banner_toutiao)"));
    }

    @Test
    public void touTiaoVideoPlaysToItsCloseAndReloads() throws Exception {
        // Only platform 5 with zone id tt-video serves zone video.
        serveConfig(config(3, pf("video", "Video", 5, "tt-video", 1)));
        startAggregator(ALL);
        ZYAGU3D.initVideo("video");
        waitFor(() -> ZYAGU3D.isVideoAvalible("video"));
        ZYAGU3D.showVideo("video");
        waitFor(() -> unity("onAdComplete(video)") == 1);
        // After completing, the zone loads again, so a second OnAdReceived must follow.
        waitFor(() -> unity("OnAdReceived(video)") == 2);
    }

    @Test
    public void mintegralVideoCompletesOnlyWhenWatchedToTheEnd() throws Exception {
        startAggregator(ALL);
        ZYAGU3D.initVideo("video_mintegral");
        waitFor(() -> ZYAGU3D.isVideoAvalible("video_mintegral"));
        ZYAGAdZone zone = ZYAdAggregate.instance().getAdZoneByName("video_mintegral");
        RewardVideoListener ad = (RewardVideoListener) zone._nextPlatformAdapter;
        ZYAGU3D.showVideo("video_mintegral");
        // Closing with false as the first argument reports onAdSkipped, not onAdComplete.
        ad.onAdClose(false, "reward", 1);
        assertEquals(1, unity("onAdSkipped(video_mintegral)"));
        waitFor(() -> ZYAGU3D.isVideoAvalible("video_mintegral"));
        // Read again after the reload so the show failure goes to the adapter the zone now has
        // queued.
        ad = (RewardVideoListener) zone._nextPlatformAdapter;
        ZYAGU3D.showVideo("video_mintegral");
        ad.onShowFail("not ready");
        // A show failure reports onAdDisplayError, and the zone must become available again
        // afterwards.
        assertEquals(1, unity("onAdDisplayError(video_mintegral)"));
        waitFor(() -> ZYAGU3D.isVideoAvalible("video_mintegral"));
        ZYAGU3D.showVideo("video_mintegral");
        // A show with no injected callback is expected to run to completion.
        waitFor(() -> unity("onAdComplete(video_mintegral)") == 1);
    }

    @Test
    public void touTiaoSplashEndsOnceAndTheFallbackAddsNothing() throws Exception {
        serveConfig(config(3, pf("splash", "Splash", 5, "tt-splash", 1)));
        startAggregator(ALL);
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        ZYAGAdZoneSplash zone = (ZYAGAdZoneSplash) ZYAdAggregate.instance().getAdZoneByName("splash");
        zone.setContainerActivity(splash);
        zone.setNextActivityClass(MainActivity.class);
        zone.loadAd();
        waitFor(() -> unity("OnAdDisplay(splash)") == 1);
        // 3 s of looper time lets the splash end and any later fallback run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        assertEquals(1, unity("onAdComplete(splash)"));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A second started activity would mean the fallback also launched MainActivity; none may
        // follow the first.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void nativeZoneGivesTextsDisplaysAndUnloads() throws Exception {
        startAggregator(ALL);
        ZYAGAdZoneNative zone = (ZYAGAdZoneNative) ZYAdAggregate.instance().getAdZoneByName("native_main");
        // A one-slot array lets the anonymous callback hand the loaded adapter back to the test.
        final ZYAGAdPlatformNativeAdapter[] loaded = new ZYAGAdPlatformNativeAdapter[1];
        zone.delegate = new ZYAGAdZoneNative.IZYAGAdZoneNativeCallback() {
            public void onLoadSuccess(ZYAGAdPlatformNativeAdapter adapter) { loaded[0] = adapter; }
            public void onLoadFail(String error) { }
        };
        zone.setContainerActivity(activity);
        zone.loadAd();
        waitFor(() -> loaded[0] != null);
        // Title, description, icon and a single image URL come from the served ad for zone id
        // tt-native.
        assertEquals("ad tt-native", loaded[0].getAdTitle());
        assertEquals("ad tt-native of app 5001121", loaded[0].getAdDescription());
        assertTrue(loaded[0].getIconUrl().endsWith("/ad-assets.example/icon/tt-native.png"));
        assertEquals(1, loaded[0].getImageUrls().size());
        FrameLayout container = new FrameLayout(activity);
        // Displaying into any ViewGroup is expected to report OnAdDisplay and to make clicks on
        // that container report OnAdClicked.
        loaded[0].display(container);
        waitFor(() -> unity("OnAdDisplay(native_main)") == 1);
        container.performClick();
        assertEquals(1, unity("OnAdClicked(native_main)"));

        zone.loadAd();
        waitFor(() -> unity("OnAdReceived(native_main)") == 2);
        zone.unload();
        // After the second load and the unload, two onAdComplete messages are expected in total.
        assertEquals(2, unity("onAdComplete(native_main)"));
    }

    @Test
    public void missingIdsReportAdZoneIdEmptyAndTheZoneMovesOn() throws Exception {
        // Video entries by priority: platforms 23 and 5 have empty zone ids and each report
        // OnFailToReceiveAd, then platform 4 loads. The splash entry is also empty, which makes
        // three AdZoneIdEmpty lines under tag ZYAG.
        serveConfig(config(3, pf("video", "Video", 23, "", 1), pf("video", "Video", 5, "", 2), pf("video", "Video", 4, "gdt-video", 3),
                pf("splash", "Splash", 5, "", 1)));
        startAggregator(ALL);
        ZYAGU3D.initVideo("video");
        waitFor(() -> ZYAGU3D.isVideoAvalible("video"));
        assertEquals(2, unity("OnFailToReceiveAd(video)"));
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        ZYAGAdZoneSplash zone = (ZYAGAdZoneSplash) ZYAdAggregate.instance().getAdZoneByName("splash");
        zone.setContainerActivity(splash);
        zone.setNextActivityClass(MainActivity.class);
        zone.loadAd();
        // Checked without any looper run: with an empty zone id, loadAd starts the next activity
        // at once.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        int empty = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZYAG")) {
            if (item.msg.contains("AdZoneIdEmpty")) empty++;
        }
        assertEquals(3, empty);
    }
}

/*
 * Robolectric tests of the Tencent platform adapters, driven through ZYAGU3D after registering the
 * TENCENT classes. They check how express banners, express interstitials and splash ads display,
 * react to clicks and close, by looking at Unity messages and at the views added to the activity
 * or splash container. Where a test needs an SDK callback, it casts the zone's adapter to the SDK
 * listener type and calls that method directly.
 */
package com.telnodex.zyadaggregate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartetra.mjsdkplugin.MainActivity;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.telnodex.zyadaggregate.unity.ZYAGU3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TencentAdaptersTest extends AggregatorTestBase {

    @Test
    public void expressBannerRendersWithACloseButton() throws Exception {
        // Only platform 15 serves zone banner, and version 3 makes this config replace the saved
        // one.
        serveConfig(config(3, pf("banner", "Banner", 15, "gdt-express-banner", 1)));
        startAggregator(TENCENT);
        ZYAGU3D.initBanner("banner");
        ZYAGU3D.showBannner("banner");
        waitFor(() -> unity("OnAdDisplay(banner)") == 1);
        ViewGroup banner = (ViewGroup) ((ZYAGAdPlatformBannerAdapter) ZYAdAggregate.instance().getAdZoneByName("banner")._currentPlatformAdapter).bannerView;
        // Two children are expected once rendering is done: the ad at index 0, which reports
        // clicks, and a close control at index 1, which reports onAdSkipped.
        waitFor(() -> banner.getChildCount() == 2);
        banner.getChildAt(0).performClick();
        assertEquals(1, unity("OnAdClicked(banner)"));
        banner.getChildAt(1).performClick();
        assertEquals(1, unity("onAdSkipped(banner)"));
    }

    @Test
    public void expressInterstitialShowsAndClosesOnItsButton() throws Exception {
        // No config is served here, so interstitial_main comes from the stubs/www config, which is
        // expected to choose platform 15.
        startAggregator(TENCENT);
        ZYAGU3D.initInterstitial("interstitial_main");
        waitFor(() -> ZYAGU3D.isInterstitialAvalible("interstitial_main"));
        ZYAGAdZone zone = ZYAdAggregate.instance().getAdZoneByName("interstitial_main");
        assertEquals(15, zone._nextPlatformAdapter.getConfig().platformId);
        ZYAGU3D.showInterstitial("interstitial_main");
        waitFor(() -> unity("OnAdDisplay(interstitial_main)") == 1);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The interstitial layer is expected to be the last child added to the content view, with
        // its second child being the box that holds the ad.
        ViewGroup layer = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ViewGroup box = (ViewGroup) layer.getChildAt(1);
        assertEquals(View.VISIBLE, layer.getVisibility());
        waitFor(() -> box.getChildCount() == 2);
        // After rendering, the box is expected to hold an ImageView close button as its second
        // child.
        assertTrue(box.getChildAt(1) instanceof ImageView);
        box.getChildAt(1).performClick();
        assertEquals(1, unity("onAdComplete(interstitial_main)"));
        // Clicking close reports onAdComplete and sets the layer to GONE instead of removing it.
        assertEquals(View.GONE, layer.getVisibility());
    }

    @Test
    public void expressInterstitialWhoseRenderFailedIsNotOffered() throws Exception {
        startAggregator(TENCENT);
        ZYAGU3D.initInterstitial("interstitial_main");
        waitFor(() -> ZYAGU3D.isInterstitialAvalible("interstitial_main"));
        ZYAGAdZone zone = ZYAdAggregate.instance().getAdZoneByName("interstitial_main");
        ((NativeExpressAD.NativeExpressADListener) zone._nextPlatformAdapter).onRenderFail(null);
        // A render failure after a successful load must withdraw availability.
        assertFalse(ZYAGU3D.isInterstitialAvalible("interstitial_main"));
    }

    @Test
    public void splashShowsInTheContainerThenStartsTheNextActivity() throws Exception {
        startAggregator(TENCENT);
        // A plain Activity acts as the splash screen; the zone needs both the container activity
        // and the class to start next before loadAd.
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        ZYAGAdZoneSplash zone = (ZYAGAdZoneSplash) ZYAdAggregate.instance().getAdZoneByName("splash_main");
        zone.setContainerActivity(splash);
        zone.setNextActivityClass(MainActivity.class);
        zone.loadAd();
        waitFor(() -> unity("OnAdDisplay(splash_main)") == 1);
        int container = splash.getResources().getIdentifier("splash_container", "id", splash.getPackageName());
        // splash_container is looked up by name at runtime, and the ad view is expected to be its
        // only child.
        assertEquals(1, ((ViewGroup) splash.findViewById(container)).getChildCount());
        // The splash activity must finish by itself, start MainActivity and report onAdComplete
        // once.
        waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, unity("onAdComplete(splash_main)"));
    }
}

/*
 * Robolectric tests of the aggregator through its Unity entry points in ZYAGU3D. They cover config
 * refresh (request parameters, failures, the version rule and throttling), the region check,
 * platform registration, and each zone type from load through show, close and reload. They also
 * cover fallback between platforms by priority and after a timeout. Analytics pings are checked as
 * request lines on the server, and a few tests reach internals directly: ZYTimer, the aggregator's
 * OkHttp connection pool, and SilentPlatform, whose adapter never answers.
 */
package com.telnodex.zyadaggregate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.telnodex.zyadaggregate.unity.ZYAGU3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ZYAGU3DTest extends AggregatorTestBase {

    @Test
    public void initChecksRegionAndLoadsTheSavedConfig() throws Exception {
        startAggregator(TENCENT);
        // After a normal start the region check is expected to pass.
        waitFor(() -> ZYAdAggregate.instance().isIncludeProvince());

        resetAggregator();
        // On a fresh aggregator with another province set, init alone must build banner_main from
        // the saved config before any refresh.
        ZYAdAggregate.instance().setIncludeProvince("杭州市");
        ZYAGU3D.init("zykey", "AdHost");
        assertNotNull(ZYAdAggregate.instance().getAdZoneByName("banner_main"));
        waitFor(() -> requests("whois.pconline.com.cn") == 2);
        // Real time for the answer to the second lookup to be handled after its request is seen,
        // so that the flag is final when checked.
        Thread.sleep(200);
        assertFalse(ZYAdAggregate.instance().isIncludeProvince());
    }

    @Test
    public void registerClassesSkipsUnknownNames() throws Exception {
        ZYAGU3D.init("zykey", "AdHost");
        ZYAGU3D.registerClasses("com.example.Missing," + TENCENT);
        // The unknown name is skipped instead of failing, so both Tencent platforms still
        // register, under ids 4 and 15.
        assertEquals(4, ZYAdAggregate.instance().getPlatformById(4).typeId());
        assertEquals(15, ZYAdAggregate.instance().getPlatformById(15).typeId());
    }

    @Test
    public void refreshRequestsDecryptsSavesAndBuildsZones() throws Exception {
        startAggregator(TENCENT);
        assertEquals(1, unity("OnRefreshRemoteConfigSucccess()"));
        // The request must go out exactly once and carry the key as z and the device id as s.
        assertEquals(1, requests("GET http://adconfig.example:8080/ZYConvergeServer/app/v1/gp/GetPolymerizationInfo?z=zykey&s=860000000000001&l=2&d=3&p=31&si=1.0.0&v=0"));
        assertTrue(ZYAdAggregate.instance().getAdZoneByName("video_main") instanceof ZYAGAdZoneVideo);
        // The stubs/www answer is expected to build video_main as a video zone and to store config
        // version 2.
        assertEquals(2, ZYAdAggregate.instance().getLocalGlobalConfig().configVersion);
    }

    @Test
    public void secondRefreshWithinOneSecondIsDelayedNotLost() throws Exception {
        startAggregator(TENCENT);
        ZYAGU3D.refreshRemoteConfigs("2");
        // A second refresh right after the first must not be sent at once.
        shadowOf(Looper.getMainLooper()).idle();
        // Real time for a request sent by mistake to reach the server before asserting that there
        // is only one.
        Thread.sleep(200);
        assertEquals(1, requests("GetPolymerizationInfo"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of looper time the delayed refresh is sent, carrying its own argument as
        // p=2.
        waitFor(() -> requests("GetPolymerizationInfo") == 2);
        assertEquals(1, requests("&p=2&"));
    }

    @Test
    public void failedRefreshReportsAndKeepsTheLocalConfig() throws Exception {
        startAggregator(TENCENT);
        resetAggregator();
        // A non-zero code must report the server's message, while the zones from the saved config
        // remain.
        serveConfig("{\"code\":5,\"message\":\"bad key\"}");
        startAggregator(TENCENT);
        assertEquals(1, unity("OnRefreshRemoteConfigFailed(response error : bad key)"));
        assertNotNull(ZYAdAggregate.instance().getAdZoneByName("banner_main"));

        resetAggregator();
        // An unencrypted answer must report an error that starts with the fixed key hint, and the
        // saved zones again remain.
        serveConfig("not encrypted");
        startAggregator(TENCENT);
        assertEquals(1, unity("OnRefreshRemoteConfigFailed(response error : 请检查ZYKey"));
        assertNotNull(ZYAdAggregate.instance().getAdZoneByName("banner_main"));

        resetAggregator();
        // Without phone-state permission there is no device symbol, and the refresh must fail with
        // that reason.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        startAggregator(TENCENT);
        assertEquals(1, unity("OnRefreshRemoteConfigFailed(device symbol is null)"));
    }

    @Test
    public void configNotNewerThanTheSavedOneKeepsTheSavedZones() throws Exception {
        startAggregator(TENCENT);
        resetAggregator();
        // The saved config is version 2, so a version 2 answer is still reported as success, but
        // its zones are not used.
        serveConfig(config(2, pf("other_zone", "Banner", 4, "z", 1)));
        startAggregator(TENCENT);
        assertEquals(2, unity("OnRefreshRemoteConfigSucccess"));
        assertNull(ZYAdAggregate.instance().getAdZoneByName("other_zone"));
        assertNotNull(ZYAdAggregate.instance().getAdZoneByName("banner_main"));
    }

    @Test
    public void bannerLoadsShowsHidesRefreshesAndPingsAnalytics() throws Exception {
        startAggregator(TENCENT);
        ZYAGU3D.initBanner("banner_main");
        waitFor(() -> unity("OnAdReceived(banner_main)") == 1);
        ZYAGU3D.showBannner("banner_main");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, unity("OnAdDisplay(banner_main)"));
        View banner = ((ZYAGAdPlatformBannerAdapter) zone("banner_main")._currentPlatformAdapter).bannerView;
        // A shown banner is expected to hang directly on the activity's content view, and hiding
        // it detaches it.
        assertSame(activity.findViewById(android.R.id.content), banner.getParent());
        banner.performClick();
        assertEquals(1, unity("OnAdClicked(banner_main)"));
        ZYAGU3D.hideBanner("banner_main");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(banner.getParent());

        // With auto refresh off, only the manual refresh loads a second ad.
        ZYAGU3D.setBannerAutoRefresh("banner_main", false);
        ZYAGU3D.bannerManualRefresh("banner_main");
        waitFor(() -> unity("OnAdReceived(banner_main)") == 2);
        String ping = "http://analytics.example/ZYConvergeServer/app/v1/gs/collectStatisticsInfo?zn=zykey&ud=860000000000001&lg=2&dv=3&pt=1&pf=4&st=";
        // Each analytics ping goes to the du host from the config, with st differing by event:
        // st=1 with pd=b1 is expected twice, once per load, and st=3 and st=4 once each.
        waitFor(() -> requests(ping + "1&si=1.0.0&pd=b1") == 2 && requests(ping + "3&") == 1 && requests(ping + "4&") == 1);
    }

    @Test
    public void bannerHiddenAndShownWithNoRefreshDueResumesNoRefresh() throws Exception {
        serveConfig(config(3, pf("banner_a", "Banner", 4, "gdt-banner-a", 1), pf("banner_b", "Banner", 4, "gdt-banner-b", 1)));
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects any exception thrown on other threads, which would not otherwise fail the test;
        // the previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            startAggregator(TENCENT);
            // auto refresh turned off while the refresh is paused
            ZYAGU3D.initBanner("banner_b");
            ZYAGU3D.showBannner("banner_b");
            waitFor(() -> unity("OnAdDisplay(banner_b)") == 1);
            ZYAGU3D.hideBanner("banner_b");
            ZYAGU3D.setBannerAutoRefresh("banner_b", false);
            ZYAGU3D.showBannner("banner_b");
            ZYAGU3D.hideBanner("banner_b");
            ZYAGU3D.showBannner("banner_b");
            // hidden and shown while a refresh by hand loads
            ZYAGU3D.initBanner("banner_a");
            ZYAGU3D.showBannner("banner_a");
            waitFor(() -> unity("OnAdDisplay(banner_a)") == 1);
            ZYAGU3D.bannerManualRefresh("banner_a");
            ZYAGU3D.hideBanner("banner_a");
            ZYAGU3D.showBannner("banner_a");
            // banner_a, shown with auto refresh on, reloads 30 s after its new ad; banner_b, due earlier, does not
            for (int i = 0; i < 400 && unity("OnAdRequest(banner_a)") < 3; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals(3, unity("OnAdRequest(banner_a)"));
            // banner_b, with auto refresh off, must never ask again, and no uncaught exception may
            // have occurred.
            assertEquals(1, unity("OnAdRequest(banner_b)"));
            assertEquals(new ArrayList<Throwable>(), uncaught);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    private ZYAGAdZone zone(String name) {
        return ZYAdAggregate.instance().getAdZoneByName(name);
    }

    @Test
    public void interstitialShowsAndReloadsAfterClose() throws Exception {
        serveConfig(config(3, pf("inter", "Interstitial", 4, "gdt-interstitial", 1)));
        startAggregator(TENCENT);
        // The zone is not available before initInterstitial loads it.
        assertFalse(ZYAGU3D.isInterstitialAvalible("inter"));
        ZYAGU3D.initInterstitial("inter");
        waitFor(() -> ZYAGU3D.isInterstitialAvalible("inter"));
        ZYAGU3D.showInterstitial("inter");
        waitFor(() -> unity("onAdComplete(inter)") == 1);
        assertEquals(1, unity("OnAdDisplay(inter)"));
        // After closing, the zone reloads, so a second OnAdReceived must follow.
        waitFor(() -> unity("OnAdReceived(inter)") == 2);
    }

    @Test
    public void videoShowsCompletesAndReloads() throws Exception {
        startAggregator(TENCENT);
        ZYAGU3D.initVideo("video_main");
        waitFor(() -> ZYAGU3D.isVideoAvalible("video_main"));
        ZYAGU3D.showVideo("video_main");
        waitFor(() -> unity("onAdComplete(video_main)") == 1);
        assertEquals(1, unity("OnAdDisplay(video_main)"));
        waitFor(() -> unity("OnAdReceived(video_main)") == 2);
        // The analytics ping pt=3&pf=4&st=3 is expected exactly once for this video.
        waitFor(() -> requests("pt=3&pf=4&st=3") == 1);
    }

    @Test
    public void zoneNameOfAnotherTypeGivesFalse() throws Exception {
        startAggregator(TENCENT);
        ZYAGU3D.initVideo("video_main");
        waitFor(() -> ZYAGU3D.isVideoAvalible("video_main"));
        // Availability checks answer false for a zone of another type or an unknown name.
        assertFalse(ZYAGU3D.isInterstitialAvalible("video_main"));
        assertFalse(ZYAGU3D.isVideoAvalible("banner_main"));
        assertFalse(ZYAGU3D.isVideoAvalible("no_such_zone"));
    }

    @Test
    public void failingPlatformsHandOverByPriority() throws Exception {
        // By priority: platform 99, which is not registered, then platform 15 with an empty zone
        // id, then platform 4. That gives three requests and two failures, with platform 4 left as
        // the next adapter; each failure sends an st=2 ping for its platform.
        serveConfig(config(3,
                pf("inter", "Interstitial", 4, "gdt-interstitial", 3),
                pf("inter", "Interstitial", 99, "unknown", 1),
                pf("inter", "Interstitial", 15, "", 2)));
        startAggregator(TENCENT);
        ZYAGU3D.initInterstitial("inter");
        waitFor(() -> ZYAGU3D.isInterstitialAvalible("inter"));
        assertEquals(3, unity("OnAdRequest(inter)"));
        assertEquals(2, unity("OnFailToReceiveAd(inter)"));
        assertEquals(4, ZYAdAggregate.instance().getAdZoneByName("inter")._nextPlatformAdapter.getConfig().platformId);
        waitFor(() -> requests("pt=2&pf=99&st=2") == 1 && requests("pt=2&pf=15&st=2") == 1);
    }

    /** A platform whose SDK never answers. */
    public static class SilentPlatform extends ZYAGAdPlatform {
        /**
         * loadAd returns without any callback, so only the zone's timeout can move on to the next
         * platform.
         */
        public static class SilentAdapter extends ZYAGAdPlatformInterstitialAdapter {
            public void loadAd() {}
            public void showAd() {}
            public boolean isAdAvailable() { return false; }
            public void unload() {}
        }
        public ArrayList<Class> getAdapterClasses() {
            ArrayList<Class> classes = new ArrayList<>();
            classes.add(SilentAdapter.class);
            return classes;
        }
        public String analyticsName() { return "silent"; }
        public String sdkVersion() { return "0"; }
        public String typeEnumName() { return "Silent"; }
        /**
         * Matches pi 50 in the served config entry.
         */
        public int typeId() { return 50; }
    }

    @Test
    public void silentPlatformTimesOutAndTheNextIsAsked() throws Exception {
        serveConfig(config(3, pf("inter", "Interstitial", 50, "s", 1), pf("inter", "Interstitial", 4, "gdt-interstitial", 2)));
        startAggregator(TENCENT);
        // Registered after startAggregator so that platform 50 exists before initInterstitial
        // builds the zone's adapters.
        ZYAdAggregate.instance().registerPlatform(new SilentPlatform(), activity);
        ZYAGU3D.initInterstitial("inter");
        // 100 ms short of TIMEOUT_MILLIS there is still no failure; 300 ms more passes the
        // timeout, after which one failure is reported and platform 4 loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ZYAGAdZone.TIMEOUT_MILLIS - 100));
        assertEquals(0, unity("OnFailToReceiveAd(inter)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, unity("OnFailToReceiveAd(inter)"));
        waitFor(() -> ZYAGU3D.isInterstitialAvalible("inter"));
    }

    @Test
    public void timerResumedBeforeAnyScheduleStillRunsTheNextSchedule() throws Exception {
        ZYTimer timer = new ZYTimer();
        CountDownLatch ran = new CountDownLatch(1);
        // resume on a timer with nothing scheduled must not stop a later schedule from running;
        // the latch waits up to 2 s of real time for the 10 ms task.
        timer.resume();
        timer.schedule(new TimerTask() {
            public void run() { ran.countDown(); }
        }, 10);
        assertTrue(ran.await(2, TimeUnit.SECONDS));
        timer.cancel();
    }

    @Test
    public void analyticsPingAnsweredWithABodyGivesItsConnectionBack() throws Exception {
        // The analytics path also answers with a body here, because serving only the config would
        // drop it.
        serve(StandInServer.CONFIG_HOST + "/ZYConvergeServer/app/v1/gp/GetPolymerizationInfo", config(3, pf("inter", "Interstitial", 4, "gdt-interstitial", 1)),
                "analytics.example/ZYConvergeServer/app/v1/gs/collectStatisticsInfo", "ok");
        startAggregator(TENCENT);
        ZYAGU3D.initInterstitial("inter");
        waitFor(() -> requests("collectStatisticsInfo") == 1);
        // _client is read by reflection to reach the aggregator's OkHttpClient.
        Field client = ZYAdAggregate.class.getDeclaredField("_client");
        client.setAccessible(true);
        ConnectionPool pool = ((OkHttpClient) client.get(ZYAdAggregate.instance())).connectionPool();
        // Every connection must become idle, which OkHttp allows only once each response body has
        // been closed.
        waitFor(() -> pool.idleConnectionCount() == pool.connectionCount());
    }
}

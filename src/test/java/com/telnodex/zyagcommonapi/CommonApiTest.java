/*
 * Robolectric tests of the common-API ad platform, run two ways. The first three tests start the
 * aggregator with that platform and drive banner, interstitial and video through the ZYAGU3D
 * bridge. The later tests build banner and interstitial loaders directly against JSON that serve()
 * hands out per path. Results are read from Unity callback counts (unity), from recorded request
 * lines (requests), and from Robolectric shadows of dialogs, intents, DownloadManager and the
 * package manager. Because loading, tracking and image fetches finish asynchronously, checks on
 * them go through waitFor, not a direct assert.
 */
package com.telnodex.zyagcommonapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.telnodex.zyadaggregate.AggregatorTestBase;
import com.telnodex.zyadaggregate.unity.ZYAGU3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class CommonApiTest extends AggregatorTestBase {
    /**
     * Fully qualified platform class name that startAggregator is given, so the aggregator runs
     * with this platform.
     */
    private static final String COMMON = "com.telnodex.zyadaggregate.zyagcommonapi.ZYAGAdPlatformCommonApi";
    /**
     * Request lines are matched as method plus URL, so each tracker check appends its path and
     * query to this prefix.
     */
    private static final String TRACK = "GET http://track.example/";

    /**
     * Shown ads are added last to the activity's content frame, so its final child is the newest
     * ad layer; if the frame is empty, getChildAt(-1) gives null.
     */
    private View lastContentChild() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void bannerShowsPingsAndOpensItsLandingPage() throws Exception {
        startAggregator(COMMON);
        ZYAGU3D.initBanner("banner_common");
        ZYAGU3D.showBannner("banner_common");
        waitFor(() -> unity("OnAdDisplay(banner_common)") == 1);
        assertEquals(1, requests("POST http://commonapi.example/api/ad/cbanner01"));
        // The impression ping and the image fetch run after the display callback, so they are
        // polled, not asserted.
        waitFor(() -> requests(TRACK + "impress?ad=cbanner01") == 1 && requests("commonapi/cbanner01.png") == 1);
        // The ad view sits two levels below the newest content child; if that layout changes, this
        // cast chain throws ClassCastException.
        ViewGroup banner = (ViewGroup) ((ViewGroup) ((ViewGroup) lastContentChild()).getChildAt(0)).getChildAt(0);
        assertTrue(banner instanceof ZYAGCommonApiView);
        banner.performClick();
        assertEquals(1, unity("OnAdClicked(banner_common)"));
        // A landing-page click opens a dialog whose content frame holds the WebView that loads the
        // landing URL.
        WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://landing.example/mahjong-club", shadowOf(page).getLastLoadedUrl());
        waitFor(() -> requests(TRACK + "click?ad=cbanner01") == 1);
    }

    @Test
    public void interstitialShowsOpensItsDeeplinkAndCloses() throws Exception {
        startAggregator(COMMON);
        ZYAGU3D.initInterstitial("interstitial_common");
        // Loading is asynchronous, so the test waits until the slot reports an ad before showing
        // it.
        waitFor(() -> ZYAGU3D.isInterstitialAvalible("interstitial_common"));
        ZYAGU3D.showInterstitial("interstitial_common");
        // The layer is captured right after show, before anything else is added to the content
        // frame.
        ViewGroup layer = (ViewGroup) lastContentChild();
        waitFor(() -> requests(TRACK + "impress?ad=cinter01") == 1);
        // Child 0 of the layer is the clickable ad body and child 1 the close control; here the
        // click starts an activity for the ad's deep link.
        layer.getChildAt(0).performClick();
        assertEquals(1, unity("OnAdClicked(interstitial_common)"));
        Intent deeplink = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("mjclub://room/8"), deeplink.getData());
        layer.getChildAt(1).performClick();
        assertEquals(1, unity("onAdComplete(interstitial_common)"));
        // Closing makes the slot load again, so OnAdReceived reaches 2: once from init and once
        // after the close.
        waitFor(() -> unity("OnAdReceived(interstitial_common)") == 2);
    }

    @Test
    public void videoPlaysDownloadsTheAppAndPingsEachStep() throws Exception {
        startAggregator(COMMON);
        ZYAGU3D.initVideo("video_common");
        waitFor(() -> ZYAGU3D.isVideoAvalible("video_common"));
        ZYAGU3D.showVideo("video_common");
        ViewGroup layer = (ViewGroup) lastContentChild();
        waitFor(() -> requests(TRACK + "impress?ad=cvideo01") == 1 && requests(TRACK + "video-start?ad=cvideo01") == 1);

        layer.getChildAt(0).performClick();
        assertEquals(1, unity("OnAdClicked(video_common)"));
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The click handler keeps the enqueued download's id in a static field; the shadow request
        // under that id names the APK URL.
        assertEquals(Uri.parse("http://ad-assets.example/commonapi/club.apk"), shadowOf(shadowOf(dm).getRequest(ZYAGCommonApiClickHandler.downloadId)).getUri());
        long id = ZYAGCommonApiClickHandler.downloadId;
        // another app's download, then this one, finish; a package with no launcher entry comes first
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        // Idling the main looper lets the broadcast receivers run before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The shadow request is marked successful before its completion broadcast, so a status
        // query on it reports success.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(activity).getNextStartedActivity().getAction());
        installApp("com.example.club");
        // An unrelated package is added first; the next started activity must still be the club
        // app's launcher, not anything for this package.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.service")));
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.club")));
        // Each of the four download and install trackers must fire exactly once.
        waitFor(() -> requests(TRACK + "download-start") == 1 && requests(TRACK + "download-complete") == 1
                && requests(TRACK + "install-start") == 1 && requests(TRACK + "install-complete") == 1);
        assertEquals("com.example.club", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        VideoView video = (VideoView) ((ViewGroup) layer.getChildAt(0)).getChildAt(0);
        // Calling the completion listener directly ends playback; a null MediaPlayer is passed.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(1, unity("onAdComplete(video_common)"));
        waitFor(() -> requests(TRACK + "video-complete") == 1 && requests(TRACK + "win-complete") == 1);
    }

    /**
     * Installs the package in the shadow package manager and registers a MAIN/LAUNCHER resolve for
     * it; for "com.example.club" the launcher activity is "com.example.club.Main".
     */
    private void installApp(String packageName) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
        resolve.activityInfo = new android.content.pm.ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, resolve);
    }

    private static String ad(int inventoryType, String fields) {
        return "{\"code\":0,\"data\":{\"ads\":[{\"inventory_type\":" + inventoryType + ",\"action_type\":1,\"landing\":\"http://l.example/\"," + fields + "}]}}";
    }

    /** Loads a banner, or an interstitial, of the symbol; answers the loaded view or the failure text. */
    private Object load(String symbol, boolean interstitial) throws Exception {
        // A one-element array lets the anonymous delegates hand back the view or the error text;
        // the wait ends once either is set, so a null error would not end it.
        final Object[] result = new Object[1];
        if (interstitial) {
            final ZYAGCommonApiInterstitialLoader loader = new ZYAGCommonApiInterstitialLoader.Builder().setSymbol(symbol).build();
            loader.loadInterstitial(activity, new ZYAGCommonApiInterstitialLoader.Delegate() {
                // The cast assumes the builder returns ZYAGCommonApiLoaderImp; its _view is the
                // built ad view.
                public void onLoadInterstitialSuccess(ZYAGCommonApiInterstitialLoader l) { result[0] = ((ZYAGCommonApiLoaderImp) l)._view; }
                public void onLoadInterstitialFail(ZYAGCommonApiInterstitialLoader l, String error) { result[0] = error; }
                public void onClick(ZYAGCommonApiInterstitialLoader l) { }
                public void onClose(ZYAGCommonApiInterstitialLoader l) { }
            });
        } else {
            ZYAGCommonApiBannerLoader loader = new ZYAGCommonApiBannerLoader.Builder().setSymbol(symbol).build();
            loader.loadBanner(activity, new android.graphics.Point(320, 50), new ZYAGCommonApiBannerLoader.Delegate() {
                public void onLoadBannerSuccess(ZYAGCommonApiBannerLoader l) { result[0] = ((ZYAGCommonApiLoaderImp) l)._view; }
                public void onLoadBannerFail(ZYAGCommonApiBannerLoader l, String error) { result[0] = error; }
                public void onClick(ZYAGCommonApiBannerLoader l) { }
                public void onClose(ZYAGCommonApiBannerLoader l) { }
            });
        }
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void eachResourceTypeBuildsItsViewAndTextHasNoInterstitial() throws Exception {
        // Inventory types 1 to 4 are served with html, image, image plus texts, and texts only;
        // each test path names its type.
        String ads = "commonapi.example/api/ad/";
        serve(ads + "html", ad(1, "\"html\":\"<b>hi</b>\""),
                ads + "image", ad(2, "\"imgs\":[{\"url\":\"http://a.example/i.png\"}]"),
                ads + "both", ad(3, "\"title\":\"T\",\"desc\":\"D\",\"context\":\"C\",\"imgs\":[{\"url\":\"http://a.example/i.png\"}]"),
                ads + "text", ad(4, "\"title\":\"T\",\"desc\":\"D\""));
        assertTrue(((ViewGroup) load("html", false)).getChildAt(0) instanceof WebView);
        assertTrue(((ViewGroup) load("image", false)).getChildAt(0) instanceof ImageView);
        ViewGroup both = (ViewGroup) load("both", true);
        assertTrue(both.getChildAt(0) instanceof ImageView);
        // Three children match the three text fields served, T, D and C.
        assertEquals(3, ((LinearLayout) both.getChildAt(1)).getChildCount());
        LinearLayout texts = (LinearLayout) ((ViewGroup) load("text", false)).getChildAt(0);
        // Child 1 of the text column holds the description, "D".
        assertEquals("D", ((TextView) texts.getChildAt(1)).getText().toString());
        // The same text-only ad loaded as an interstitial fails, and the failure text is returned
        // in place of a view.
        assertEquals("不支持此素材类型", load("text", true));
    }

    @Test
    public void eachTrackerListGoesWithoutTheOneBeforeItSurvivesABadUrlAndGivesItsConnectionBack() throws Exception {
        // Besides the start tracker, this ad has a malformed click URL and one install-start URL;
        // both are used below.
        serve("commonapi.example/api/ad/start", ad(2, "\"imgs\":[{\"url\":\"http://a.example/i.png\"}],\"video\":{\"sptrackers\":[\"http://track.example/start\"]},"
                        + "\"monitor\":{\"click_urls\":[\"not a url\"],\"install_start_urls\":[\"http://track.example/install-start\"]}"),
                "track.example/start", "ok");
        ZYAGCommonApiView view = (ZYAGCommonApiView) load("start", false);
        // The view is walked up to its root so the whole built tree is attached to the content
        // frame, after which the start tracker request is made.
        View banner = view;
        while (banner.getParent() != null) banner = (View) banner.getParent();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner);
        waitFor(() -> requests(TRACK + "start") == 1);
        // Private fields are read by reflection, so renaming _delegate or _client breaks this
        // test.
        Field delegate = ZYAGCommonApiView.class.getDeclaredField("_delegate");
        Field client = ZYAGCommonApiCommonReporter.class.getDeclaredField("_client");
        delegate.setAccessible(true);
        client.setAccessible(true);
        ZYAGCommonApiLoaderImp loader = (ZYAGCommonApiLoaderImp) delegate.get(view);
        ConnectionPool pool = ((OkHttpClient) client.get(loader._reporter)).connectionPool();
        // One connection that is idle after the start ping shows the response was released to the
        // pool.
        waitFor(() -> pool.connectionCount() == 1 && pool.idleConnectionCount() == 1);

        // Tracking the malformed click URL must not stop later trackers: the install-start URL
        // still has to be requested after the download completes.
        view.performClick();
        loader.onDownloadCompleted();
        waitFor(() -> requests(TRACK + "install-start") == 1);
    }

    @Test
    public void serverErrorCodeOrNoAdsFailsTheLoad() throws Exception {
        serve("commonapi.example/api/ad/err", "{\"code\":3,\"message\":\"slot closed\"}",
                "commonapi.example/api/ad/empty", "{\"code\":0,\"data\":{\"ads\":[]}}");
        // Server errors are reported as "code N: message"; an empty ads list as "no ads"; a path
        // with nothing served gives text beginning "response error".
        assertEquals("code 3: slot closed", load("err", false));
        assertEquals("no ads", load("empty", true));
        assertTrue(((String) load("missing", false)).startsWith("response error"));
    }
}

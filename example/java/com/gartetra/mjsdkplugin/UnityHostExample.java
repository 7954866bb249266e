/*
 * Drives the game's MainActivity under Robolectric, making the MJ_ calls and the static ZYAGU3D
 * calls a Unity host would make, then prints what was logged under the "Unity" tag and the
 * requests the local server recorded. Every step is followed by pump, so queued main-thread work
 * and replies from background threads arrive before the next step reads results. Views are found
 * by their position among the content frame's children, so the order in which ad layers are added
 * and removed decides what each lookup finds.
 */
package com.gartetra.mjsdkplugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.telnodex.zyadaggregate.ZYAGAdPlatformNativeAdapter;
import com.telnodex.zyadaggregate.ZYAGAdZoneNative;
import com.telnodex.zyadaggregate.ZYAdAggregate;
import com.telnodex.zyadaggregate.unity.ZYAGU3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.time.Duration;

import standin.StandInServer;

/**
 * The start: Robolectric hosts the game's MainActivity, this class plays Unity's C# side. It calls
 * what the game calls and prints what Unity receives and what the stand-in servers got.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Index of the next "Unity" log entry not yet printed; it persists across pump calls so each
     * message is printed once.
     */
    private int unityShown = 0;

    /**
     * Advances Robolectric's main looper and real time together in 20 ms steps, so both posted
     * main-thread tasks and real threads make progress; pump(1500) runs 75 steps, and zero or a
     * negative value runs none but still prints new logs.
     */
    private void pump(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        java.util.List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Unity");
        for (; unityShown < items.size(); unityShown++) {
            System.out.println("Unity received: " + items.get(unityShown).msg);
        }
    }

    /**
     * Registers the package as installed, with an activity that accepts an image ACTION_SEND, so
     * code that resolves a share intent to this package finds a target.
     */
    private static void deviceHasApp(Activity activity, String packageName) throws Exception {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        pm.installPackage(info);
        ComponentName share = new ComponentName(packageName, packageName + ".ShareActivity");
        pm.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(share, filter);
    }

    /**
     * Returns the view added last through addContentView; with an empty content frame
     * getChildAt(-1) gives null.
     */
    private static View lastContentChild(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    /** The player taps the express interstitial's close button, the last view of its layer. */
    private static void closeInterstitial(Activity activity) {
        // Relies on the interstitial layout: the layer's second child holds the controls and its
        // last child is the close button.
        ViewGroup box = (ViewGroup) ((ViewGroup) lastContentChild(activity)).getChildAt(1);
        box.getChildAt(box.getChildCount() - 1).performClick();
    }

    @Test
    public void run() throws Exception {
        // Started before the activity exists so the first requests the game makes already reach
        // it; it is stopped at the end of the run.
        StandInServer server = StandInServer.start(new File("stubs/www"));
        // What a device gives: storage, a wall clock, a device id, WeChat installed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Sets the shadowed wall clock to real time, so times the code reads look current.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        // The grant must come first: with it, ZYAGUtils.getIMEI gets this id instead of catching
        // an exception and returning null.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // setup() takes the activity through create, start and resume before any game call.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity game = MainActivity.Instance();
        deviceHasApp(game, "com.tencent.mm");
        System.out.println("MainActivity started, version " + MainActivity.m_versionName);

        // The game's init calls, then a pump long enough for their network replies and the
        // resulting dialog.
        game.MJ_initUmeng("umeng-app-key", "example");
        game.MJ_setUmengLog(true);
        game.MJ_init56a("1001", "app-1001");
        pump(1500);
        System.out.println("MJ_getJsonInfo(version) = " + game.MJ_getJsonInfo("version"));
        // The update notice raised after init; if none was shown this is null and the next line
        // throws.
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("update dialog: " + shadowOf(notice).getTitle() + " / " + shadowOf(notice).getMessage());
        // Pressing install starts the update, whose progress is read back from the "waramini" log
        // after the pump.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        System.out.println("pressed install");
        pump(1500);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("waramini")) {
            System.out.println("update: " + item.msg);
        }

        game.MJ_send56aEvent("event", "&name=level_start");
        // The share path must name an existing file, hence the temp file; the result is delivered
        // to the "OnShareBack" callback.
        game.MJ_toolShare(File.createTempFile("share", ".png").getPath(), "MJSDK", "OnShareBack");
        // The started intent is a chooser, and the target package is read from the intent wrapped
        // in its EXTRA_INTENT.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        System.out.println("share intent to " + ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        // Hands RESULT_OK back to the activity as if sharing finished, and the pump then prints
        // the callback.
        shadowOf(game).receiveResult(chooser, Activity.RESULT_OK, null);
        pump(100);

        game.MJ_toolAppraise("http://store.example/app/1001", "MJSDK", "OnAppraiseBack");
        System.out.println("appraise opens " + shadowOf(game).getNextStartedActivity().getDataString());
        // Moves only the main looper's clock on by 11 seconds while paused, then resumes.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        controller.resume();
        pump(1000);

        // The ad aggregator, as Unity calls it through ZYAGU3D.
        ZYAGU3D.init("example-zykey", "ZYAdHost");
        // One comma-separated string of platform class names.
        ZYAGU3D.registerClasses("com.telnodex.zyadaggregate.zyagtencent.ZYAGAdPlatformTencent,"
                + "com.telnodex.zyadaggregate.zyagtencent.ZYAGAdPlatformNativeTencent,"
                + "com.telnodex.zyadaggregate.zyagtoutiao.ZYAGAdPlatformTouTiao,"
                + "com.telnodex.zyadaggregate.zyagmintegral.ZYAGPlatformMintegral,"
                + "com.telnodex.zyadaggregate.zyagcommonapi.ZYAGAdPlatformCommonApi");
        // The pump that follows gives the remote config time to arrive before zones are
        // initialized.
        ZYAGU3D.refreshRemoteConfigs("1,2,3,4,5");
        pump(1500);
        ZYAGU3D.initBanner("banner_main");
        ZYAGU3D.initInterstitial("interstitial_main");
        ZYAGU3D.initVideo("video_main");
        pump(500);
        // The ZYAGU3D method name really has three n's.
        ZYAGU3D.showBannner("banner_main");
        System.out.println("isInterstitialAvalible = " + ZYAGU3D.isInterstitialAvalible("interstitial_main")
                + ", isVideoAvalible = " + ZYAGU3D.isVideoAvalible("video_main"));
        ZYAGU3D.showInterstitial("interstitial_main");
        ZYAGU3D.showVideo("video_main");
        pump(500);
        ZYAGU3D.hideBanner("banner_main");
        // closeInterstitial reads the newest content view, so it depends on the interstitial's
        // layer being that view once the banner is hidden.
        closeInterstitial(game);
        pump(1000);

        ZYAGU3D.initBanner("banner_toutiao");
        ZYAGU3D.initVideo("video_mintegral");
        pump(500);
        ZYAGU3D.showBannner("banner_toutiao");
        ZYAGU3D.showVideo("video_mintegral");
        pump(1000);
        ZYAGU3D.hideBanner("banner_toutiao");

        // The project's own ad SDK: a banner, an interstitial and a video, each shown and tapped.
        ZYAGU3D.initBanner("banner_common");
        ZYAGU3D.initInterstitial("interstitial_common");
        ZYAGU3D.initVideo("video_common");
        pump(1000);
        ZYAGU3D.showBannner("banner_common");
        pump(300);
        // The banner zone's view is the newest content view, and its first child is tapped as the
        // ad.
        ViewGroup banner = (ViewGroup) ((ViewGroup) lastContentChild(game)).getChildAt(0);
        banner.getChildAt(0).performClick();
        ZYAGU3D.hideBanner("banner_common");
        ZYAGU3D.showInterstitial("interstitial_common");
        // The interstitial's layer: child 0 is the ad, whose tap starts an activity with a URL;
        // child 1 closes it.
        ViewGroup layer = (ViewGroup) lastContentChild(game);
        layer.getChildAt(0).performClick();
        System.out.println("interstitial click opens " + shadowOf(game).getNextStartedActivity().getData());
        layer.getChildAt(1).performClick();
        pump(300);
        ZYAGU3D.showVideo("video_common");
        // Read right after showVideo, before the pump, while the video layer is the newest content
        // view.
        layer = (ViewGroup) lastContentChild(game);
        pump(300);
        layer.getChildAt(0).performClick();
        // Robolectric's VideoView plays nothing, so its completion listener is invoked by hand to
        // finish the video.
        shadowOf((VideoView) ((ViewGroup) layer.getChildAt(0)).getChildAt(0)).getOnCompletionListener().onCompletion(null);
        pump(1000);

        // A Java caller's native zone: its texts, then the ad shown in the caller's container.
        final FrameLayout container = new FrameLayout(game);
        // A fixed 600 by 200 pixel container owned by this caller, which the native adapter fills.
        game.addContentView(container, new FrameLayout.LayoutParams(600, 200));
        // The cast throws ClassCastException if "native_main" is configured as another zone type.
        ZYAGAdZoneNative nativeZone = (ZYAGAdZoneNative) ZYAdAggregate.instance().getAdZoneByName("native_main");
        // Must come before loadAd: ZYAGAdZone passes this activity to every adapter it creates and
        // uses it to check the network.
        nativeZone.setContainerActivity(game);
        nativeZone.delegate = new ZYAGAdZoneNative.IZYAGAdZoneNativeCallback() {
            @Override
            public void onLoadSuccess(ZYAGAdPlatformNativeAdapter adapter) {
                System.out.println("native ad: " + adapter.getAdTitle() + " / " + adapter.getAdDescription()
                        + " / icon " + adapter.getIconUrl() + " / images " + adapter.getImageUrls());
                // The adapter puts its own views into the container passed in.
                adapter.display(container);
            }

            @Override
            public void onLoadFail(String error) {
                System.out.println("native ad failed: " + error);
            }
        };
        nativeZone.loadAd();
        pump(1000);
        // Releases every adapter the zone holds and stops any pending timeout.
        nativeZone.unload();
        pump(100);

        System.out.println("Stand-in server log:");
        // Every request the server received during the run, printed in order.
        for (String request : server.requests()) {
            System.out.println("  " + request);
        }
        server.stop();
    }
}

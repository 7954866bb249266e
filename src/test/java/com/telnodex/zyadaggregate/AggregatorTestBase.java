/*
 * Shared setup for the aggregator tests. Before each test it clears the aggregator's static state,
 * sets the clock, starts a StandInServer on stubs/www, launches MainActivity, and gives it
 * phone-state permission and a device id. Subclasses can replace the served files with serve or
 * serveConfig, build config JSON with config and pf, and call startAggregator to run init,
 * registration and refresh. waitFor advances the main looper clock between sleeps, while unity and
 * requests count Unity messages and server requests so tests can wait for a count to rise.
 */
package com.telnodex.zyadaggregate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.gartetra.mjsdkplugin.MainActivity;
import com.telnodex.zyadaggregate.unity.ZYAGU3D;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the game activity, the stand-in servers and a fresh aggregator, as the game would. */
public abstract class AggregatorTestBase {
    /**
     * Comma-separated class names in the form registerClasses takes; ZYAGU3DTest shows that
     * registering them yields platforms with ids 4 and 15.
     */
    protected static final String TENCENT = "com.telnodex.zyadaggregate.zyagtencent.ZYAGAdPlatformTencent,"
            + "com.telnodex.zyadaggregate.zyagtencent.ZYAGAdPlatformNativeTencent";
    /**
     * Reassigned by serve, so stopServer always stops the latest instance.
     */
    protected StandInServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startGame() throws Exception {
        // Runs before the activity starts, so no aggregator state from an earlier test can be
        // picked up during launch.
        resetAggregator();
        SystemClock.setCurrentTimeMillis(1_800_000_000_000L);
        server = StandInServer.start(new File("stubs/www"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The device id appears as s= and ud= in the request lines the tests check; one test
        // withdraws the permission to get the missing-device case.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The aggregator is a process-wide singleton; each test starts as a new process would. */
    protected static void resetAggregator() throws Exception {
        for (String name : new String[]{"_instance", "lastClickTime"}) {
            Field field = ZYAdAggregate.class.getDeclaredField(name);
            field.setAccessible(true);
            // _instance is set to null so instance() builds a new aggregator, and lastClickTime
            // gets 0L; a boxed value is passed because Field.set rejects null for a primitive
            // field.
            field.set(null, name.equals("lastClickTime") ? (Object) 0L : null);
        }
    }

    /** Serves another config server answer (plain JSON; the stand-in encrypts it). */
    protected void serveConfig(String json) throws Exception {
        // Serving only this file drops everything else in stubs/www, so tests that also need other
        // paths call serve directly.
        serve(StandInServer.CONFIG_HOST + "/ZYConvergeServer/app/v1/gp/GetPolymerizationInfo", json);
    }

    /** Restarts the stand-in server on a data folder holding just these files (path, content, ...). */
    protected void serve(String... pathsAndContents) throws Exception {
        File www = Files.createTempDirectory("www").toFile();
        for (int i = 0; i < pathsAndContents.length; i += 2) {
            File file = new File(www, pathsAndContents[i]);
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), pathsAndContents[i + 1]);
        }
        // The old server stops before the new one starts, and the field then points to the new
        // one.
        server.stop();
        server = StandInServer.start(www);
    }

    protected static String config(int version, String... platforms) {
        // For example, config(3, p1) gives {"code":0,"cf":{"vn":3,...},"pf":[p1]}, with entries
        // joined by commas. ZYAGU3DTest shows that the saved config has version 2 and that an
        // answer of version 2 is not applied, so tests that want their zones used pass 3.
        return "{\"code\":0,\"cf\":{\"vn\":" + version + ",\"uu\":3,\"du\":\"http://analytics.example/\"},\"pf\":["
                + String.join(",", platforms) + "]}";
    }

    protected static String pf(String zone, String type, int platform, String zoneId, int priority) {
        // For example, pf("video", "Video", 5, "tt-video", 1) gives zn video, zt
        // ZYAGAdZoneTypeVideo, pi 5, zi tt-video, pd p1 and pr 1; the priority fills both pd and
        // pr.
        return "{\"zn\":\"" + zone + "\",\"zt\":\"ZYAGAdZoneType" + type + "\",\"pi\":" + platform
                + ",\"ai\":\"app1\",\"zi\":\"" + zoneId + "\",\"pd\":\"p" + priority + "\",\"pr\":" + priority + "}";
    }

    /** init, register and refresh, as Unity calls them. */
    protected void startAggregator(String platforms) throws Exception {
        // The count is taken first so the wait ends on a new answer even when a test calls this
        // more than once; the prefix matches both the success and the failed messages.
        int answers = unity("OnRefreshRemoteConfig");
        ZYAGU3D.init("zykey", "AdHost");
        ZYAGU3D.registerClasses(platforms);
        ZYAGU3D.refreshRemoteConfigs("1,2,3,4,5");
        waitFor(() -> unity("OnRefreshRemoteConfig") > answers);
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Unlike MainActivityTest's version, each round also advances the paused main looper
            // clock by 10 ms, so delayed tasks such as timeouts and refresh timers come due; 500
            // rounds move it about 5 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** How often Unity received the message, e.g. "OnAdReceived(banner_main)". */
    protected static int unity(String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // A substring match, so a message given without its argument list counts every call of
            // that message.
            if (item.msg.contains("AdHost." + message)) n++;
        }
        return n;
    }

    /**
     * Counts rather than finds, so tests can assert that a request went out exactly once or twice.
     */
    protected int requests(String text) {
        int n = 0;
        for (String r : server.requests()) {
            if (r.contains(text)) n++;
        }
        return n;
    }
}

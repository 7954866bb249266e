/*
 * Robolectric tests for MainActivity. Each test builds and resumes the activity against a
 * StandInServer serving the stubs/www folder, then drives one feature through the activity's
 * public methods. Results are checked through captured log lines, Robolectric's dialog and
 * started-intent records, and the request list the server keeps. waitFor alternates between
 * running the main looper and short sleeps, so work that finishes on other threads can post back
 * before a check. installApp registers a package with one image-accepting activity, which the
 * share and appraise tests need as a target app.
 */
package com.gartetra.mjsdkplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Reassigned when a test restarts the server on another folder, so tearDown always stops the
     * instance that is current.
     */
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(new File("stubs/www"));
        // Set before the activity is built so that storage already reads as mounted during its
        // first lifecycle calls.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SystemClock.setCurrentTimeMillis(1_800_000_000_000L);
        // setup() runs create, start and resume, so onResume has already happened when a test
        // begins; the session-resume log check relies on this.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls the condition up to 500 times, with each round running the tasks already due on the
     * main looper and then sleeping 10 ms, which gives about 5 s of wall time before the final
     * assert fails. idle() does not advance the looper clock, so delayed main-thread tasks are not
     * forced here.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Substring match on every message logged under the tag, so a check passes as long as the text
     * appears anywhere in one of those lines.
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    /**
     * True when any recorded request line contains the text, so the check passes even if the line
     * carries a method or other words around the URL.
     */
    private boolean requested(String url) {
        for (String r : server.requests()) {
            if (r.contains(url)) return true;
        }
        return false;
    }

    /**
     * Makes the package manager report packageName as installed, with one activity, packageName +
     * ".ShareActivity", whose filter accepts the given action with the default category and any
     * image type. For example, installApp("com.tencent.mm", ACTION_SEND) lets an image share
     * resolve to that package. The default category is required because intents passed to
     * startActivity resolve only to activities whose filter lists it.
     */
    private void installApp(String packageName, String action) {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        pm.installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".ShareActivity");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void startKeepsInstanceVersionAndUmengSession() {
        // Expects setup alone to have registered the activity as Instance(), read version 1.0.0,
        // and logged a Umeng session resume; pausing must then log the matching pause.
        assertSame(activity, MainActivity.Instance());
        assertEquals("1.0.0", MainActivity.m_versionName);
        assertTrue(logged("Umeng", "session resume"));
        controller.pause();
        assertTrue(logged("Umeng", "session pause"));
    }

    @Test
    public void newerVersionDownloadsAndChecksTheApkSignature() throws Exception {
        activity.MJ_init56a("g1", "a1");
        // The dialog appears only once the config answer has been handled, so this wait also waits
        // for the fetch. MJ_getJsonInfo then reads fields from that answer and gives "" for a key
        // the answer lacks.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("welcome", activity.MJ_getJsonInfo("notice"));
        assertEquals("", activity.MJ_getJsonInfo("missing"));
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // A non-mandatory update offers a negative button; the mandatory case below expects it
        // hidden.
        assertNotNull(notice.getButton(AlertDialog.BUTTON_NEGATIVE));
        // Accepting the update starts the download, which replaces the notice with a different
        // dialog showing progress.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress != notice);
        // The served apk's signature does not match the app's, so the flow is expected to log this
        // and start no install activity.
        waitFor(() -> logged("waramini", "apk signature does not match"));
        assertTrue(requested("http://game-service.example/capi/config?gameid=g1&type=a"));
        assertTrue(requested("http://game-service.example/download/mjgame.apk"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noUpdateDialogWithoutNewerVersionOrGoodAnswer() throws Exception {
        File www = Files.createTempDirectory("www").toFile();
        File config = new File(www, "game-service.example/capi/config");
        config.getParentFile().mkdirs();
        // errno 101 together with a newer version 9.0.0 must not count as a good answer; the test
        // expects m_infoJson to stay null.
        Files.writeString(config.toPath(), "{\"errno\":101,\"info\":{\"version\":\"9.0.0\",\"must\":\"0\",\"musturl\":\"http://h/a.apk\"}}");
        // The server is reassigned, not just restarted, so tearDown stops the one serving the
        // temporary folder.
        server.stop();
        server = StandInServer.start(www);
        activity.MJ_init56a("g1", "a1");
        waitFor(() -> requested("capi/config"));
        // Seeing the request is not enough, because its answer is handled afterwards; this idle
        // runs that handling before m_infoJson is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.m_infoJson);

        MJUpdate update = new MJUpdate(activity);
        // An equal version (1.0.0) and an older one (0.9.9) must both leave m_bHaveUpdate false,
        // and no dialog may be posted.
        update.updateVerion("1.0.0", "0", "http://h/a.apk");
        assertFalse(update.m_bHaveUpdate);
        update.updateVerion("0.9.9", "0", "http://h/a.apk");
        assertFalse(update.m_bHaveUpdate);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void mustUpdateHasNoLaterButtonAndFailedDownloadSaysSo() throws Exception {
        MJUpdate update = new MJUpdate(activity);
        update.updateVerion("1.1.0", "1", "bad://game-service.example/a.apk");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(notice.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // getTitle gives a CharSequence, hence contentEquals; the wait ends when the progress
        // dialog's title changes to the download-failed text.
        waitFor(() -> "下载失败".contentEquals(shadowOf(progress).getTitle()));
    }

    @Test
    public void umengInitAndLogSwitch() {
        activity.MJ_initUmeng("key1", "channelA");
        activity.MJ_setUmengLog(true);
        assertTrue(logged("Umeng", "init appkey=key1 channel=channelA"));
        assertTrue(logged("Umeng", "log enabled=true"));
    }

    @Test
    public void eventReachesGameServer() throws Exception {
        activity.MJ_init56a("g7", "a1");
        activity.MJ_send56aEvent("login", "&lv=3");
        // The expected URL shows how the event is built: the gameid from MJ_init56a, version 1.0.0
        // and type=0, followed by the extra string exactly as given, so "&lv=3" ends the query.
        waitFor(() -> requested("http://game-service.example/api/login/?gameid=g7&version=1.0.0&type=0&lv=3"));
    }

    @Test
    public void shareOpensWeChatAndCallsBackUnity() throws Exception {
        installApp("com.tencent.mm", Intent.ACTION_SEND);
        File image = File.createTempFile("shot", ".png");
        // With the app registered, the share is expected to be wrapped in a chooser whose
        // EXTRA_INTENT targets that package with the png type.
        activity.MJ_toolShare(image.getPath(), "GameObj", "OnShare");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm", share.getPackage());
        assertEquals("image/png", share.getType());
        // Delivering RESULT_OK back to the activity must produce the GameObj.OnShare() call logged
        // under the Unity tag.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(logged("Unity", "GameObj.OnShare()"));
    }

    @Test
    public void shareWithoutAnAppStartsNothing() throws Exception {
        // No package accepts ACTION_SEND here, so no chooser or share intent may be started.
        activity.MJ_toolShare(File.createTempFile("shot", ".png").getPath(), "GameObj", "OnShare");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void appraiseOpensUrlAndCallsBackAfterTenSeconds() {
        activity.MJ_toolAppraise("http://store.example/game", "GameObj", "OnRate");
        // The three-argument form opens the given web URL as the intent's data.
        assertEquals("http://store.example/game", shadowOf(activity).getNextStartedActivity().getDataString());
        controller.pause();
        // 11 s of looper time pass between pause and resume, which is past the ten seconds the
        // test name requires before OnRate is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        controller.resume();
        assertTrue(logged("Unity", "GameObj.OnRate()"));
    }

    @Test
    public void appraiseInStoreAppAndEarlyReturnGivesNoCallback() {
        installApp("com.store.app", Intent.ACTION_VIEW);
        activity.MJ_toolAppraise("com.store.app", "http://store.example/game", "GameObj", "OnRate");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.store.app", store.getPackage());
        assertEquals("market://details?id=com.gartetra.mjsdkplugin", store.getDataString());
        controller.pause();
        // Only 5 s away, which is under ten seconds, so no OnRate callback may be logged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.resume();
        assertFalse(logged("Unity", "OnRate"));
    }
}

/*
 * Carries out ad click actions. A web page action opens a normalized URL through WebViewUtil, and
 * a deeplink action starts an ACTION_VIEW activity in a new task. A download action saves an APK
 * with DownloadManager, starts the installer and then opens the installed app. The download path
 * registers two runtime receivers, one for download completion and one for package installs, and
 * reports each stage to the callback: start, download completed, installed, run. The static
 * downloadId links successive downloads, so each new one removes the one before.
 */
package com.telnodex.zyagcommonapi;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.Objects;

class ZYAGCommonApiClickHandler {

    /**
     * Id of the most recently queued download; 0 means none has been queued in this process.
     */
    static long downloadId;

    static void handleActionClick(Context context, ZYAGCommonApiActionOpenWebPage action) {
        try {
            String url = action.getPageUrl();
            // A null or empty URL does nothing.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (!url.startsWith("http") && url.contains("http")) {
                url = url.substring(url.indexOf("http"), url.length());
            } else if (url.startsWith("www")) {
                url = "http://" + url;
            } else if (!url.startsWith("http") && (url.contains(".me") || url.contains(".com") || url.contains(".cn"))) {
                url = "http://www." + url;
            } else if (!url.startsWith("http") && !url.contains("www")) {
                // Any other text without http or www is URL-encoded into a search query; text that
                // contains www but does not start with it passes through unchanged, as does
                // anything starting with http.
                url = "http://m5.baidu.com/s?from=124n&word=" + Uri.encode(url);
            }
            // Opens in the in-app web view with a fixed title.
            loadUrl(context, url, "详情");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void handleActionClick(Context context, ZYAGCommonApiActionDeeplink action) {
        // Any exception, such as no app handling the link, is caught below.
        try {
            Uri uri = Uri.parse(action.getDeeplink());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // CLEAR_TASK together with NEW_TASK starts the target in a fresh task; NEW_TASK is
            // needed when the context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            handleActionClick(context, (ZYAGCommonApiActionOpenWebPage) action);
        }
    }


    static void handleActionClick(final Context context, String title, ZYAGCommonApiActionDownload action, final ZYAGCommonApiDownloadCallback callback) {
        // With no download URL there is no download, no callback and no receiver.
        if (action.getDownloadUrl() == null){
            return;
        }
        // A previous download from this process is removed from DownloadManager before the new one
        // is queued.
        if (downloadId != 0) {
            clearCurrentTask(context, downloadId);
        }
        // 系统下载缓存根目录的子目录
        final String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/zyag_download";
        // Every download goes to the same fixed file under the public Downloads folder, given to
        // DownloadManager as a file URI.
        final String appPath = path + "/zy.apk";
        Uri destinationUri = Uri.parse("file://" + appPath);
        //如果安装包已经存在则删除
        final File file = new File(appPath);
        // Any APK already at that path is deleted before queueing.
        if (file.exists()) {
            if (file.delete())
                Log.d("ZYAG", "成功删除文件");
            else
                Log.d("ZYAG", "无文件可删除");
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(action.getDownloadUrl()));
        request.setTitle(title);
        request.setDestinationUri(destinationUri);
        request.setMimeType("application/vnd.android.package-archive");
        // The notification stays visible while the download runs and after it completes.
        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id is kept in the static field, for the next call's cleanup, and in a final local
        // that the receivers below capture.
        final long id = downloadId = downloadManager.enqueue(request);
        //订阅下载完成的消息
        BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // ACTION_DOWNLOAD_COMPLETE is broadcast for every download, so events for other
                // ids are skipped and the receiver stays registered.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                    return;
                }
                Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
                // Success needs a row for the id with status STATUS_SUCCESSFUL; otherwise the
                // receiver unregisters without calling the callback.
                boolean successful = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
                cursor.close();
                if (!successful) {
                    context.unregisterReceiver(this);
                    return;
                }
                Intent install = new Intent();
                try {
                    if (Build.VERSION.SDK_INT >= 24) {//7.0以上
                        install.setAction(Intent.ACTION_INSTALL_PACKAGE);
                        install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".provider", file);
                        install.setDataAndType(contentUri,
                                "application/vnd.android.package-archive");
                    } else {
                        // Older versions open the file URI directly; NEW_TASK lets startActivity
                        // work from a context that is not an activity.
                        install.setAction(Intent.ACTION_VIEW);
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        install.setDataAndType(Uri.fromFile(file),
                                "application/vnd.android.package-archive");
                    }
                    // Completion is reported before the installer starts; an exception from this
                    // block is only logged.
                    callback.onDownloadCompleted();
                    Log.d("ZYAG", "About to install new *.apk");
                    context.startActivity(install);
                } catch (Exception e) {
                    Log.d("ZYAG", e.getMessage());
                }
                // Reached after both success and a caught failure, so each download's receiver
                // handles one matching event.
                context.unregisterReceiver(this);
            }
        };
        callback.onDownloadStart();
        Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
        // Both receivers are registered on the passed context and unregister through that same
        // context.
        context.registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        BroadcastReceiver appInstalledReceiver = new BroadcastReceiver() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // Package broadcasts carry a package:<name> data URI, so the scheme-specific part
                // is the package name.
                String packageName = Objects.requireNonNull(intent.getData()).getSchemeSpecificPart();
                // a package that can't be opened (no launcher entry) isn't the downloaded app
                if (receiverContext.getPackageManager().getLaunchIntentForPackage(packageName) == null) {
                    return;
                }
                // The first launchable package event reports installed, opens that package and
                // unregisters; packages without a launcher entry leave the receiver waiting.
                callback.onInstalledCompleted();
                Log.d("ZYAG", "About to open new *.apk");
                openApk(receiverContext, packageName, callback);
                context.unregisterReceiver(this);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_FIRST_LAUNCH);
        // Without this scheme the filter would match no package broadcast, since each carries a
        // package: data URI.
        intentFilter.addDataScheme("package");
        context.registerReceiver(appInstalledReceiver, intentFilter);
    }

    /**
     * Starts the package's launcher activity, then reports run completed.
     */
    private static void openApk(Context context, String packageName, ZYAGCommonApiDownloadCallback callback) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        context.startActivity(intent);
        Log.d("ZYAG", "open new *.apk");
        callback.onRunCompleted();
    }


    private static void loadUrl(Context context, String url, String title) {
        WebViewUtil.loadUrl(context, url, title);
    }

    /**
     * remove stops the download if it is running and deletes any partial or complete file; an
     * IllegalArgumentException is only printed.
     */
    private static void clearCurrentTask(Context context, long currentId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        try {
            downloadManager.remove(currentId);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Checks a server-supplied version against the installed app's version name and, when it is newer,
 * leads the user through downloading and installing the new APK. updateVerion stores the version,
 * the mandatory flag and the download URL, then posts DOWNLOAD_DIALOG to mHandler. The handler
 * shows the notice dialog, whose install button opens the progress dialog and starts
 * downloadApkThread. That worker thread reports each stage back through mHandler messages, sharing
 * count, length, progress and cancelUpdate with the UI thread. On DOWNLOAD_FINISH the handler
 * checks the file's package and signatures before handing it to the system installer.
 */
package com.gartetra.mjsdkplugin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;

public class MJUpdate {

	private static final String TAG = "waramini";
	private Context context;

	public String m_NewVersion = "";	
	public String m_CurVersion = "";
	/**
	 * Full download URL; its last path segment becomes m_strApkName, the file name used both when
	 * saving and when installing.
	 */
	public String m_strDownLoadUrl;
	/**
	 * True unless the server's must flag is exactly "0"; when true the notice dialog has no
	 * decline button and stopping the download exits the process.
	 */
	public boolean m_bMust = false;
	public boolean m_bHaveUpdate = false;
	public String m_strApkName;

	public String m_strUpdateTitle;
	public String m_strUpdateInfo;
	
	/**
	 * Message codes for mHandler: the worker posts 1 to 5 as the download moves from connecting to
	 * finished or failed, and 6 asks the handler's thread to show the notice dialog.
	 */
	private final int DOWNLOAD_CONNCET = 1;
	private final int DOWNLOAD_READ_FILE_SIZE = 2;
	private final int DOWNLOAD_ING = 3;
	private final int DOWNLOAD_FINISH = 4;
	private final int DOWNLOAD_FAILED = 5;
	private final int DOWNLOAD_DIALOG = 6;
	private Dialog mDownloadDialog;
	/**
	 * Set by the worker thread and read again by installApk, so it is already set by the time
	 * DOWNLOAD_FINISH is handled.
	 */
	private String mSavePath;
	private int progress = 0;
	private ProgressBar mProgress;
	/**
	 * count is the bytes read so far and length is the Content-Length value; both are written on
	 * the worker thread and read by the handler for the percentage title.
	 */
	private int count;
	private int length;
	/**
	 * Set by the stop button on the UI thread and polled by the download loop after each chunk.
	 */
	private boolean cancelUpdate = false;

	public MJUpdate(Context cxt) {
		context = cxt;
	}

	public void updateVerion(String newversion,String strMust, String downloadUrl) {
		m_strDownLoadUrl = downloadUrl;
		m_NewVersion = newversion;
		try {
			// If the package lookup fails, m_CurVersion keeps its previous value.
			m_CurVersion = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		m_bMust = false;

		// Any value other than "0", including "", marks the update as mandatory; a null strMust
		// throws NullPointerException.
		if (strMust.equals("0")) {
			m_bMust = false;
		} else {
			m_bMust = true;
		}

		// Example: a URL ending in "/files/game_1.2.apk" yields "game_1.2.apk".
		String[] urlSt = m_strDownLoadUrl.split("/");
		m_strApkName = urlSt[urlSt.length - 1];

		// 更新提示标题和内容请自行修改
		m_strUpdateTitle = "版本更新";
		m_strUpdateInfo = "测到有新的版本，是否要安装？";
		m_bHaveUpdate = false;

		// split takes a regex, so the dot is escaped; each part must be a plain integer or
		// Integer.parseInt throws NumberFormatException.
		String[] newVersion = m_NewVersion.split("\\.");
		String[] curVersion = m_CurVersion.split("\\.");

		// 从高位到低位比较，第一个不同的版本段决定是否有更新；缺少的版本段按0计
		for (int i = 0; i < Math.max(newVersion.length, curVersion.length); i++) {
			// Example: new "1.2.10" against current "1.2.9" first differ at index 2, where 10 > 9,
			// so an update exists; "1.2" against "1.2.0" never differ and no update is found;
			// "1.3" against "1.10" gives false because 3 < 10.
			int newPart = i < newVersion.length ? Integer.parseInt(newVersion[i]) : 0;
			int curPart = i < curVersion.length ? Integer.parseInt(curVersion[i]) : 0;
			if (newPart != curPart) {
				m_bHaveUpdate = newPart > curPart;
				break;
			}
		}

		if (m_bHaveUpdate) {
			// Posted rather than shown directly, so the dialog is built on mHandler's thread even
			// when this method runs on a network callback thread.
			mHandler.sendEmptyMessage(DOWNLOAD_DIALOG);
		}
	}

	 /**
	  * Choosing install dismisses this dialog and opens the progress dialog, which also starts the
	  * download.
	  */
	 public void showNoticeDialog() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(context);
		 builder.setTitle(m_strUpdateTitle);
		 builder.setMessage(m_strUpdateInfo);
		 builder.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
		 dialog.dismiss();
		 showDownloadDialog();
		 }
		 });
		 if (!m_bMust) {
			 builder.setNegativeButton("暂不安装", new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					 dialog.dismiss();
				 }
			 });
		 }
		 // Blocks back-key and outside-touch dismissal, so for a mandatory update the install
		 // button is the only way out.
		 builder.setCancelable(false);
		 builder.create().show();
		 System.out.println("展示窗口");
	 }

	 public void showDownloadDialog() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(context);
		 builder.setTitle("正在更新");
		 builder.setMessage(m_strUpdateInfo);

		// Layout and view ids are looked up by name in the running app's package; getIdentifier
		// returns 0 when a resource is absent.
		int res_id_layout = context.getResources().getIdentifier("mjupdate_progress", "layout", context.getPackageName());
		int res_id_progress = context.getResources().getIdentifier("update_progress", "id", context.getPackageName());

		 View v = LayoutInflater.from(context).inflate(res_id_layout, null);

		 // mProgress may be null if the id is not found; the handler checks for that before each
		 // progress update.
		 mProgress = (ProgressBar) v.findViewById(res_id_progress);
		 builder.setView(v);
		 builder.setNegativeButton("停止更新", new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				 // The worker sees this flag only after its current read: it writes that chunk,
				 // then leaves the loop without posting DOWNLOAD_FINISH, so nothing is installed.
				 cancelUpdate = true;
				 dialog.dismiss();
				 if (m_bMust) {
					 // A mandatory update cannot be skipped, so stopping ends the whole process.
					 System.exit(0);
				 }
			 }
		 });
		 builder.setCancelable(false);
		 mDownloadDialog = builder.create();
		 mDownloadDialog.show();
		 // Started after show(), so mDownloadDialog is already assigned when the handler retitles
		 // it.
		 downloadApk();
		 
	 }

	  private void downloadApk() {
		  new downloadApkThread().start();  
	 }
	  
	  /**
	   * Created as part of the MJUpdate instance, so it runs messages on the looper of the thread
	   * that built this object; every dialog change requested by the worker goes through it.
	   */
	  @SuppressLint("HandlerLeak")
	    private Handler mHandler = new Handler() {  
	        @Override
	        public void handleMessage(Message msg) {  
	            switch (msg.what) {  
	            case DOWNLOAD_CONNCET:
	            	mDownloadDialog.setTitle("正在连接下载服务");
	                break;
	                
	            case DOWNLOAD_READ_FILE_SIZE:
	            	mDownloadDialog.setTitle("正在读取文件大小");
	                break;
	            // 正在下载  
	            case DOWNLOAD_ING:
	            	// Example: count 512000 of length 1024000 gives 0.5 * 100 = 50, formatted with
	            	// one decimal as 50.0.
	            	String title = "已更新：" + new DecimalFormat("##0.0").format(((float)count/length)*100) + "%";
	            	mDownloadDialog.setTitle(title);
	                // 设置进度条位置  
	                if (mProgress != null) {
	                	mProgress.setProgress(progress);
	                }else {
	                	Log.d(TAG, "[MJ_update] mProgress is null");
					}
	                
	                break;  
	            case DOWNLOAD_FINISH:  
	            	mDownloadDialog.dismiss();
	            	// installApk can end the process, so the progress dialog is closed first.
	            	installApk(); 
	                break; 
	                
	            case DOWNLOAD_FAILED:  
	            	mDownloadDialog.setTitle("下载失败");
	                break; 
	                
	            case DOWNLOAD_DIALOG:  
	                showNoticeDialog();
	                break; 
	                
	            default:  
	                break;  
	            }  
	        };  
	    };  
	    
	  
	    /**
	     * Runs the blocking HTTP download off the UI thread and talks to the dialog only through
	     * mHandler messages, since views must be touched from the UI thread.
	     */
	    private class downloadApkThread extends Thread {  
	        @Override  
	        public void run() {  
	            try {  
	                // 判断SD卡是否存在，并且是否具有读写权限  
	                if (Environment.getExternalStorageState().equals(  
	                        Environment.MEDIA_MOUNTED)) {  
	                    // 获得存储卡的路径  
	                    String sdpath = Environment.getExternalStorageDirectory() + "/";  
	                    // The file goes to the Download folder of primary external storage; if
	                    // storage is not mounted, run ends without posting any message.
	                    mSavePath = sdpath + "Download";  
	                            
	                    mHandler.sendEmptyMessage(DOWNLOAD_CONNCET);
	                    
	                    // 创建连接  
	                    HttpURLConnection conn = (HttpURLConnection) new URL(m_strDownLoadUrl).openConnection();  
	                    conn.connect();  
	                    
	                    mHandler.sendEmptyMessage(DOWNLOAD_READ_FILE_SIZE);
	                    
	                    // 获取文件大小  
	                    length = conn.getContentLength();  
	                    // 创建输入流  
	                    InputStream is = conn.getInputStream();  
	                    File file = new File(mSavePath);  
	                    // 判断文件目录是否存在  
	                    if (!file.exists()) {  
	                        // mkdir creates only the last directory level; if the directory can't
	                        // be made, FileOutputStream throws an IOException that becomes
	                        // DOWNLOAD_FAILED.
	                        file.mkdir();  
	                    }  
	                    File apkFile = new File(mSavePath, m_strApkName);  
	                    // An existing file with the same name is overwritten.
	                    FileOutputStream fos = new FileOutputStream(apkFile);  
	                    // 缓存  
	                    byte buf[] = new byte[1024];  
	                    // 写入到文件中  
	                    do {  
	                        // read returns up to 1024 bytes, or -1 at end of stream; the end check
	                        // comes after the progress message, so one last DOWNLOAD_ING always
	                        // precedes DOWNLOAD_FINISH.
	                        int numread = is.read(buf);  
	                        count += numread;  
	                        // 计算进度条位置 
	                        progress = (int) (((float) count / length) * 100);  
	                        // 更新进度  
	                        mHandler.sendEmptyMessage(DOWNLOAD_ING);  
	                        if (numread <= 0) {  
	                            // 下载完成通知安装  
	                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);  
	                            break;  
	                        }  
	                        fos.write(buf, 0, numread);  
	                    } while (!cancelUpdate);// 点击取消就停止下载.  
	                    fos.close();  
	                    is.close();  
	                }  
	            } catch (MalformedURLException e) {  
	                e.printStackTrace();
	                // Failures only retitle the dialog; it stays open, with its stop button as the
	                // way out.
	                mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
	            } catch (IOException e) {  
	                e.printStackTrace();  
	                mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
	            }  
	            
	          
	        }  
	    }  
	  
	  
	  
	    /**
	     * Opens a GET connection and returns its body stream, or null if the URL is malformed or
	     * the connection fails; the caller owns and must close the stream.
	     */
	    public InputStream readUrlFile(String strUrl){
	        URL url;
	        HttpURLConnection urlConnection;
	  
	        try {
	            url=new URL(strUrl);
	            urlConnection=(HttpURLConnection)url.openConnection();
	            urlConnection.connect();
	            return urlConnection.getInputStream();
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        return null;
	    }
	  
	    /** 
	     * 安装APK 
	     */  
	    private void installApk() {  
	        // Same directory and name the worker thread wrote to.
	        File apkfile = new File(mSavePath, m_strApkName);  
	        if (!apkfile.exists()) {  
	            return;  
	        }  
	        // A file whose package name or signing set differs from this app's is deleted instead
	        // of being offered to the installer.
	        if (!hasInstalledAppSignature(apkfile)) {
	            Log.d(TAG, "[MJ_update] apk signature does not match installed app");
	            apkfile.delete();
	            return;
	        }
	        // 通过Intent安装APK文件  
	        Intent intent = new Intent(Intent.ACTION_VIEW);  
	        // 7.0以上只能通过FileProvider交出文件
	        Uri apkUri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkfile)
	                : Uri.parse("file://" + apkfile.toString());
	        // On API 24 and up the URI comes from FileProvider with authority package name +
	        // ".provider", which must match a provider declared for the app.
	        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
	        // The read grant lets the installer open the content URI produced in the FileProvider
	        // branch.
	        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        context.startActivity(intent);  
	        // Ends this process once the installer has been launched.
	        System.exit(0);  
	  
	    }  

	    /**
	     * True only when the archive parses, carries signatures and declares this app's package
	     * name, and its signature set equals the installed one; comparing HashSets ignores order
	     * and duplicates.
	     */
	    private boolean hasInstalledAppSignature(File apkfile) {
	        PackageManager pm = context.getPackageManager();
	        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
	        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
	                || !context.getPackageName().equals(archiveInfo.packageName)) {
	            return false;
	        }
	        try {
	            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
	            if (installedInfo.signatures == null) {
	                return false;
	            }
	            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
	                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
	        } catch (PackageManager.NameNotFoundException e) {
	            // If the installed package can't be found, the check fails and the file is not
	            // installed.
	            return false;
	        }
	    }
	
	
}

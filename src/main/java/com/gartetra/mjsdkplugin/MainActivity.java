/*
 * Unity player activity that adds public MJ_ helpers: fetching a remote config that drives the
 * in-app update check, setting up analytics, sending event requests, sharing an image, and opening
 * a store or web page for a rating. onCreate must run first, because it sets the static instance
 * the helpers reach through Instance() and creates the MJUpdate that MJ_init56a feeds. Results go
 * back through UnityPlayer.UnitySendMessage, using the class and method names last passed to the
 * share or rating helpers. The share callback comes from onActivityResult, and the rating callback
 * comes from onResume via rateTimeCheck.
 */
package com.gartetra.mjsdkplugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity{

	private static final String TAG = "MJSDK";

	/**
	 * Set in onCreate and null before that, so every helper that goes through Instance() needs the
	 * activity to have been created.
	 */
	private static MainActivity sContext=null;
	public static Context appContext;
    /**
     * One shared static client, so all requests reuse its connection pool.
     */
    private static MJUpdate m_MJUpdate;
    private static OkHttpClient client = new OkHttpClient();
	/**
	 * Parsed "info" object from the config response; null until a MJ_init56a request succeeds.
	 */
	public JSONObject m_infoJson;
	/**
	 * Holds "0.0.0" until onCreate reads the installed version name; it is sent with every event
	 * request.
	 */
	public static String m_versionName = "0.0.0";
	public String m_strMJID = "";
	public String m_strAPPID = "";
    public String m_strVersion = "";
	public String m_strMust = ""; 
    public String m_strMusturl = "";
	public String m_umengAppkey = "";
	public String m_umengChannel = "";
	public boolean m_umengShowLog = false;
	public String m_eventUrl = "";
	public String m_shareImgPath = "";
	/**
	 * Static and written by both the share and rating helpers, so the most recent call's class
	 * name is used for either callback.
	 */
	public static String m_callbackClass = "";
	public static String m_callbackShareFun = "";
	public static String m_callbackAppraiseFun = "";
	/**
	 * Seconds timestamp of the last rating launch; 0 means no rating return is pending.
	 */
	private long m_timeCheck = 0;
	private static final int REQUEST_SHARE_CALLBACK_CODE = 100;




	public static MainActivity Instance()
	{
		return sContext;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		sContext=this;


		// Built here on the main thread, so MJUpdate's handler shows its dialogs on the UI thread.
		m_MJUpdate = new MJUpdate(this);

		try {
			m_versionName = sContext.getPackageManager().getPackageInfo(
					sContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}

    }





    
	public void MJ_init56a(String mjid,String mjappid)
	{
		m_strMJID = mjid;
		m_strAPPID = mjappid;
		MainActivity.Instance().runOnUiThread(new Runnable() {
			public void run() {
				String info_url = "http://game-service.example/capi/config?gameid="+m_strMJID+"&type=a";
				Request request = new Request.Builder().url(info_url).build();
				// enqueue runs the request asynchronously, so onResponse runs on an OkHttp worker
				// thread rather than the UI thread.
				client.newCall(request).enqueue(new Callback() {
					@Override public void onResponse(Call call, Response response) throws IOException {
						String bodyStr = response.body().string();
						try {
							JSONObject jsonObj = new JSONObject(bodyStr);
							// errno 100 is treated as success; any other value leaves the config
							// and the update check untouched.
							if(jsonObj.getInt("errno")==100)
							{
								// The info field holds JSON as a string, so it is parsed a second
								// time.
								String info = jsonObj.getString("info");
								m_infoJson = new JSONObject(info);
								Log.d(TAG, "[MJ_init56a] infoJson:"+m_infoJson);
								m_strVersion = m_infoJson.getString("version");
								m_strMust = m_infoJson.getString("must");
								m_strMusturl =m_infoJson.getString("musturl");

								// A missing key or a non-numeric version part throws here or
								// inside updateVerion and is caught below, so no update dialog
								// appears.
								m_MJUpdate.updateVerion(m_strVersion,m_strMust,m_strMusturl);
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Network failures are ignored; no update check happens for this call.
					@Override public void onFailure(Call call, IOException e) {
					}
				});


			}
		});
	}


	/**
	 * Returns "" when the config hasn't arrived yet (m_infoJson is null) or the key is missing,
	 * since both exceptions are caught.
	 */
	public String MJ_getJsonInfo(String getName)
	{
		String ret = "";
		try {
			ret = m_infoJson.getString(getName);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}


	public void MJ_initUmeng(String Appkey,String channel)
	{
		m_umengAppkey = Appkey;
		m_umengChannel = channel;
		MainActivity.Instance().runOnUiThread(new Runnable() {
			public void run() {
				UMConfigure.init(sContext, m_umengAppkey, m_umengChannel, UMConfigure.DEVICE_TYPE_PHONE, null);
			}
		});
	}


	public void MJ_setUmengLog(boolean bShow)
	{
		m_umengShowLog = bShow;
		MainActivity.Instance().runOnUiThread(new Runnable() {
			public void run() {
				UMConfigure.setLogEnabled(m_umengShowLog);
			}
		});
	}

	public void MJ_send56aEvent(String suburl,String param)
	{
		// param is appended right after "&type=0", so it must start with "&"; suburl "login" with
		// param "&level=3" gives a path api/login/?gameid=ID&version=1.0.0&type=0&level=3.
		m_eventUrl = "http://game-service.example/api/"+suburl+"/?gameid="+m_strMJID+"&version="+m_versionName+"&type=0"+param;
		Log.d(TAG, "[MJ_event] send56aEvent url:"+m_eventUrl);
		// Copied to a final local because another call may overwrite m_eventUrl before the
		// runnable runs.
		final String eventUrl = m_eventUrl;
		MainActivity.Instance().runOnUiThread(new Runnable() {
			public void run() {
				Request request = new Request.Builder().url(eventUrl).build();
				client.newCall(request).enqueue(new Callback() {
					@Override public void onResponse(Call call, Response response) throws IOException {
						// Reading the body consumes and closes it, releasing the connection; the
						// content is discarded.
						response.body().string();
					}

					@Override public void onFailure(Call call, IOException e) {
						
					}
				});
			}
		});
	}

	/**
	 * Shares a PNG at the given path through a chooser limited to one messaging package, and
	 * records the callback that onActivityResult fires.
	 */
	public void MJ_toolShare(String shareImgPath,String classname,String funname)
	{
		Log.d(TAG, "[MJ_share] imgPath:"+shareImgPath);
		m_shareImgPath = shareImgPath;
		m_callbackClass = classname;
		m_callbackShareFun = funname;
		MainActivity.Instance().runOnUiThread(new Runnable() {
			public void run() {
				File shareFile = new File(m_shareImgPath);
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				Uri imgUri;
				if (Build.VERSION.SDK_INT >= 24) {
					imgUri= FileProvider.getUriForFile(sContext, getAppPackageName(sContext)+".fileprovider", shareFile);//通过FileProvider创建一个content类型的Uri
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}else {
                    imgUri= Uri.fromFile(shareFile);
				}
				shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
				shareIntent.setType("image/png");

				// Prefers the first package, then the second; when neither is installed it still
				// targets the first, and the resolveActivity check below then stops the launch.
				if (checkApkExist(sContext,"com.tencent.mm")) {
					shareIntent.setPackage("com.tencent.mm");
				}else if (checkApkExist(sContext,"com.tencent.mobileqq")) {
					shareIntent.setPackage("com.tencent.mobileqq");
				}else {
					shareIntent.setPackage("com.tencent.mm");
				}

				Intent chooserIntent = Intent.createChooser(shareIntent, "分享");

				// Checked on the target intent rather than the chooser, so a missing target means
				// no activity starts and no share callback is sent.
				if (shareIntent.resolveActivity(sContext.getPackageManager()) != null) {
					sContext.startActivityForResult(chooserIntent, REQUEST_SHARE_CALLBACK_CODE);
				}
			}
		});
	}

	public static String getAppPackageName(Context ctx) {
		String appPackageName = "";
		try {
			appPackageName= ctx.getPackageName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appPackageName;
	}
	public static boolean checkApkExist(Context context, String packageName) {
		// Null or empty names count as not installed.
		if (TextUtils.isEmpty(packageName))
			return false ;
		try
		{
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true ;
		} catch (PackageManager.NameNotFoundException e) {
			return false ;
		}
	}
	/**
	 * Opens this app's store page in a fixed store package if that package is installed, otherwise
	 * the given URL in any viewer, then stamps m_timeCheck so the next onResume can tell how long
	 * the user was away.
	 */
	public void MJ_toolAppraise(String url,String classname,String funname)
	{
		m_callbackClass = classname;
		m_callbackAppraiseFun = funname;
		if (isAvilible(sContext,"com.taptap"))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + sContext.getPackageName()));
			intent.setPackage("com.taptap");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK);
			sContext.startActivity(intent);
		} else{
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK);
			sContext.startActivity(intent);
		}
		m_timeCheck = System.currentTimeMillis()/1000;
	}

	/**
	 * Same as the three-argument form, but the caller chooses the store package.
	 */
	public void MJ_toolAppraise(String appName,String url,String classname,String funname)
	{
		m_callbackClass = classname;
		m_callbackAppraiseFun = funname;
		if (isAvilible(sContext,appName))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + sContext.getPackageName()));
			intent.setPackage(appName);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK);
			sContext.startActivity(intent);
		} else{
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK);
			sContext.startActivity(intent);
		}
		m_timeCheck = System.currentTimeMillis()/1000;
	}

	private void rateTimeCheck()
	{
		long currTime = System.currentTimeMillis()/1000;
		// Example: launched at 1000 s and resumed at 1012 s gives 12 > 10, so the callback fires;
		// resumed at 1005 s only clears the stamp. Either way the stamp is reset, so only the
		// first resume after a launch counts.
		if(currTime-m_timeCheck>10&&m_timeCheck!=0)
		{
			m_timeCheck = 0;
			// Skipped when no callback class or method name has been set.
			if (!m_callbackClass.equals("")&&!m_callbackAppraiseFun.equals("")) {
				UnityPlayer.UnitySendMessage(m_callbackClass, m_callbackAppraiseFun, "");
			}
		}else {
			m_timeCheck = 0;
		}
	}

	//判断APP是否安装
	private boolean isAvilible(Context context, String packageName)
	{
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		// Exact, case-sensitive match against every installed package name; a null list counts as
		// nothing installed.
		List<String> packageNames = new ArrayList<String>();

		// 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (packageInfos != null)
		{
			for (int i = 0; i < packageInfos.size(); i++)
			{
				String packName = packageInfos.get(i).packageName;
				packageNames.add(packName);
			}
		}
		// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
		return packageNames.contains(packageName);
	}



	@Override
	protected void onResume() {
		// The analytics resume and pause calls bracket each foreground period.
		MobclickAgent.onResume(sContext);
		super.onResume();
		// Returning from a rating launch lands here; rateTimeCheck applies the 10-second rule.
		rateTimeCheck();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(sContext);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "[MJ_share] onActivityResult requestCode:"+requestCode+" resultCode:"+resultCode);
			// Fires for any result code, so cancelling the chooser still sends the share callback.
			if (requestCode == REQUEST_SHARE_CALLBACK_CODE) {
				if (!m_callbackClass.equals("")&&!m_callbackShareFun.equals("")) {
					UnityPlayer.UnitySendMessage(m_callbackClass, m_callbackShareFun, "");
				}
			}

	}


	public void MJ_TTevent(String json,String p1,String p2)
	{}
	public void MJ_initTT(String appid,String tag, String p2){}
	public void MJ_TTeventUpdateLevel(int level){

	}
	public void MJ_TTeventRegister(String appName){

	}
	public void MJ_TTeventPurchase(String order_id, String product_name, String payment, int amount, long paid_cents){

	}



}

/*
 * Turns a push message into an action when the user clicks it. It records the click, then either
 * downloads an .apk through CtsdkService, opens any other URL with an ACTION_VIEW activity,
 * launches an installed app by package name, or broadcasts a download-or-install request with the
 * app details. The constructor reads the fields from the JSON once, execute only reads them, and
 * execute always ends with onExecuted.
 */
package com.mimeren.eshore.message.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorviren.wrapper.BelugaTracker;
import com.mimeren.eshore.ctsdk.CtsdkService;
import com.mimeren.eshore.util.Logger;

import org.json.JSONObject;

public class DownloadOrInstallCommand extends Command{
	
	private String downloadUrl = null;
	private String iconUrl = null;
	private String appName = null;
	private String packageName = null;
	private String appId = null;
	private String tid = null;
	private boolean background = false;
	private boolean force = false;
	
	public DownloadOrInstallCommand(String type,JSONObject jsonObject){
		super(type, jsonObject);
		if(jsonObject!=null){
			downloadUrl = jsonObject.optString("download_url");
			appName = jsonObject.optString("name");
			packageName = jsonObject.optString("package_name");
			iconUrl = jsonObject.optString("icon_url");
			// optLong gives 0 when app_id is missing, so appId becomes "0" rather than empty.
			appId = String.valueOf(jsonObject.optLong("app_id"));
			tid = jsonObject.optString("tid");
			force = jsonObject.optBoolean("force", false);
		}
	}

	@Override
	public void execute(Context context) {
		BelugaTracker.trackEvent("push", "click", getMessageId() + "");
		Logger.debug("beluga_show", "LaunchOrDownload-->push-->click-->"
                + getMessageId());
		boolean launched = false;
		if(!TextUtils.isEmpty(downloadUrl)){
			// Only an exact ".apk" or ".APK" suffix counts, so a URL ending in ".Apk" takes the
			// browser branch.
			if(downloadUrl.endsWith(".apk")||downloadUrl.endsWith(".APK")){
				//提供下载链接,则下载apk并安装
				try {
					Intent intent = new Intent(context,CtsdkService.class);
					intent.putExtra("url", downloadUrl);
					intent.putExtra("update", false);
					context.startService(intent);
				} catch (Exception e) {
				}
			}else{
				try{
					//提供url链接，用浏览器跳转
					Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(downloadUrl));
					context.startActivity(browserIntent);
				}catch(Exception e){
					
				}
			}
		}else{
			//优先启动应用
			if(!TextUtils.isEmpty(packageName)){
				try {
					// This is null when the package is not installed or has no launcher activity,
					// so launched stays false and the broadcast below runs.
					Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
					if(startIntent!=null){
						startIntent.setAction(Intent.ACTION_VIEW);
						context.startActivity(startIntent);
						launched = true;
					}
				} catch (Exception e) {
				}
			}
			
			// Reached when packageName is empty or the launch did not happen, including when
			// startActivity threw.
			if(!launched){
				//如果应用没安装,则执行下载
				final Intent intent = new Intent("com.mimeren.downloader.action.DOWNLOAD_OR_INSTALL_EXTERNAL");
				intent.putExtra("key_tid", tid);
				intent.putExtra("key_appid", appId);
				intent.putExtra("key_app_name", appName);
				intent.putExtra("key_icon_url", iconUrl);
				intent.putExtra("is_background", background);
				intent.putExtra("key_pkgname", packageName);
				intent.putExtra("is_force", force);
				intent.putExtra("message_id", getMessageId());
				context.sendBroadcast(intent);
			}
		}
		
		// Runs on every path, because the exceptions above are caught and ignored.
		onExecuted();
	}

}

/*
 * Downloads an APK through the system DownloadManager and hands the finished file to
 * InstallLauncher. downloadApk first calls queryDownload to find an earlier download of the same
 * URL. It then calls handleDownloadedApk to reuse a finished file, or getApkDownloadStatus to
 * avoid a duplicate enqueue. Only then does it enqueue a new request and register a one-shot
 * completion receiver that calls handleDownloadedApk again. All state lives in DownloadManager's
 * records; the class keeps no fields.
 */
package com.cybelix.game.android.app;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.cybelix.game.android.utils.UIThread;
import com.cybelix.update.InstallLauncher;

import java.io.File;

/**
 * apk下载者
 *
 */
public class ApkDownloader {

	/**
	 * Sentinel returned by downloadApk and queryDownload when there is no usable download.
	 */
	public static final int UNKNOWN_DOWNLOAD_ID = -1;
	/**
	 * Status codes returned by getApkDownloadStatus, mapped from DownloadManager statuses; that
	 * method never returns INSTALLED.
	 */
	public static final int DOWNLOAD_STATUS_NONE = 0;      // 无记录
	public static final int DOWNLOAD_STATUS_RUNNING = 1;   // 运行中
	public static final int DOWNLOAD_STATUS_PAUSED = 2;    // 暂停
	public static final int DOWNLOAD_STATUS_PENDING = 3;   // 等待
	public static final int DOWNLOAD_STATUS_FINISHED = 4;  // 已完成
	public static final int DOWNLOAD_STATUS_FAILED = 5;    // 失败
	public static final int DOWNLOAD_STATUS_INSTALLED = 6; // 已安装

	/**
	 * 下载apk包
	 * @param context
	 * @return -1 无效 ， 大于 0 正在下载，或等待中
	 */
	public static long downloadApk(final Context context , String url){
		// The case-insensitive suffix check means "x/Game.APK" passes, while any other URL returns
		// -1 before DownloadManager is touched.
		if(!url.toLowerCase().endsWith(".apk")){
			return UNKNOWN_DOWNLOAD_ID;
		}

		DownloadManager downloadMgr = (DownloadManager)
				context.getSystemService(Context.DOWNLOAD_SERVICE);

		// 检查是否已经下载
		long id = queryDownload(context,url);
		// Taken only when the earlier download succeeded and an install was scheduled or the
		// old-system toast was shown. A failed record has just been removed here, so it falls
		// through to a fresh enqueue.
		if (id != UNKNOWN_DOWNLOAD_ID && handleDownloadedApk(context ,id)) {
			// 已经下载完成，并且也弹出界面了
			return id;
		}
		// A -1 id yields NONE. A successful download whose file is gone or not an APK also reaches
		// here as FINISHED and is downloaded again.
		int status = getApkDownloadStatus(context, (int) id);
		if (status == DOWNLOAD_STATUS_RUNNING || status == DOWNLOAD_STATUS_PENDING || status == DOWNLOAD_STATUS_PAUSED) {
			// 正在下载或等待中，不重复下载
			return id;
		}

		
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setVisibleInDownloadsUi(true);
		// Notification visibility is only set on API 11 and later.
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}

		// Takes the text after the last "/" through the end of the last ".apk"; for a URL ending
		// in "/dl/Game.APK" this gives "Game.APK".
		final String apkName = url.substring(url.lastIndexOf("/")+1,url.toLowerCase().lastIndexOf(".apk")+4);
		// Any exception from choosing the destination or enqueueing leads to the storage toast and
		// a -1 return.
		try {
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName); // 安装后不删除
			final long reference = downloadMgr.enqueue(request);
			UIThread.run(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(context, "程序已开始下载！", Toast.LENGTH_SHORT).show();
				}
			});
			
			// The receiver is registered on the passed context and ignores completions of other
			// downloads. It unregisters itself only when its own id completes.
			BroadcastReceiver receiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					// 只处理本次下载，处理后注销
					if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, UNKNOWN_DOWNLOAD_ID) == reference) {
						context.unregisterReceiver(this);
						handleDownloadedApk(context, reference);
					}
				}
			};
			IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			context.registerReceiver(receiver, intentFilter);
			return reference;
		} catch (Exception exception) {
			UIThread.run(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(context, "您的手机缺少存储空间，无法进行下载！", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		return UNKNOWN_DOWNLOAD_ID;
	}

	/**
	 * 检查是否下载过。如果有下载过，返回downloadId。否则返回-1.
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static int queryDownload(Context context,String url) {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		if (manager != null) {
			// Scans every record from an unfiltered query and returns the first whose URI equals
			// url ignoring case. The id is read with getInt even though DownloadManager ids are
			// long.
			Cursor cursor = manager.query(new DownloadManager.Query());
			if (cursor != null) {
				int downloadIdIndex = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
				int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
				while (cursor.moveToNext()) {
					String downloadUri = cursor.getString(uriIndex);
					if (downloadUri.equalsIgnoreCase(url)) {
						int downloadId = cursor.getInt(downloadIdIndex);
						// The cursor is closed on both the early return and the normal exit.
						cursor.close();
						return downloadId;
					}
				}
				cursor.close();
			}
		}
		return UNKNOWN_DOWNLOAD_ID;
	}

	/**
	 * 获取apk下载状态
	 * 
	 * @param context
	 * @param downloadId
	 * @return
	 * @see {@link #DOWNLOAD_STATUS_FAILED} {@link #DOWNLOAD_STATUS_FINISHED}
	 *      {@link DownloadManager#STATUS_PAUSED}
	 *      {@link DownloadManager#STATUS_PAUSED} {@link #DOWNLOAD_STATUS_NONE}
	 */
	public static int getApkDownloadStatus(Context context, int downloadId) {
		int ret = DOWNLOAD_STATUS_NONE;
		// Skips the query for the sentinel id.
		if (downloadId == UNKNOWN_DOWNLOAD_ID) {
			return ret;
		}
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor cursor = manager.query(query);
		// An empty cursor, such as for a removed record, leaves the result as NONE; an
		// unrecognised status does the same.
		if(cursor.moveToFirst()){
			int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			case DownloadManager.STATUS_FAILED:
				ret = DOWNLOAD_STATUS_FAILED;
				break;
			case DownloadManager.STATUS_PAUSED:
				ret = DOWNLOAD_STATUS_PAUSED;
				break;
			case DownloadManager.STATUS_PENDING:
				ret = DOWNLOAD_STATUS_PENDING;
				break;
			case DownloadManager.STATUS_RUNNING:
				ret = DOWNLOAD_STATUS_RUNNING;
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				ret = DOWNLOAD_STATUS_FINISHED;
				break;
			}
		}
		cursor.close();
		return ret;
	}

	/**
	 * 处理下载的apk包
	 * 
	 * @return true 已处理，false 未处理
	 */
	static boolean handleDownloadedApk(final Context context,long downloadId) {
		// Returns true only when an install was scheduled or the old-system toast was shown.
		// Running, pending, paused, deleted-file and non-APK cases return false.
		DownloadManager manager = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor cursor = manager.query(query);
		boolean ret = false;
		if (cursor.moveToFirst()) {
			int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			case DownloadManager.STATUS_SUCCESSFUL:
				// Below API 11 the user is only told to install by hand, yet this still counts as
				// handled.
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
					UIThread.run(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(context, "抱歉！当前系统版本过低，请手动到下载中心安装。", Toast.LENGTH_SHORT).show();
						}
					});
					ret = true;
				}else{
					// Only files with the APK MIME type are handed to the installer; other types
					// return false.
					String type = manager.getMimeTypeForDownloadedFile(downloadId);
					if(type.equalsIgnoreCase("application/vnd.android.package-archive") ){
						// 新系统的getUriForDownloadedFile返回content://，本地文件地址取COLUMN_LOCAL_URI
						final Uri uri = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
						File file = new File(uri.getPath());
						if(file.exists()){
							// The install is started 500 ms later on the UI thread, using the file
							// path of COLUMN_LOCAL_URI.
							UIThread.runDelayed(new Runnable() {
								
								@Override
								public void run() {
									InstallLauncher.install(null, uri.getPath() , false);
								}
							}, 500);
							ret = true;
						}else{
							UIThread.run(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(context, "抱歉！当前下载程序已经被删除。", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}
				break;
			case DownloadManager.STATUS_FAILED:
				// Removes the failed record so the next downloadApk call finds no record and
				// enqueues again.
				manager.remove(downloadId);
				break;
			}
		}
		cursor.close();
		return ret;
	}
}

/*
 * Specialises the library update manager as a singleton. It checks a service, keeps the latest
 * update entry as JSON in a cache file and state flags in preferences, and routes downloads to
 * install or patch. init must be called once before getInstance; scheduleCheck then runs a check
 * whose results UpdateCheckListener handles. promptOrDownload installs a file already on disk or
 * starts a download. It falls back to the full apk when the entry's hashcode matches the one
 * onPatchFailed recorded.
 */
package com.cybelix.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.lorviren.wrapper.BelugaTracker;
import com.mimeren.browser.task.EditorCompat;
import com.mimeren.browser.task.Logger;
import com.mimeren.browser.update.UpdateListener;
import com.mimeren.browser.update.base.UpdateChecker;
import com.mimeren.browser.update.model.UpdateInfo;
import com.mimeren.browser.update.model.UpdatePackageInfo;
import com.mimeren.browser.update.util.ApkUtils;
import com.cybelix.game.android.app.AppConfig;
import com.cybelix.game.android.UIUtil;
import com.d.a.fileio.FileTextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager extends com.mimeren.browser.update.UpdateManager {
	private static UpdateManager instance = null;
	/**
	 * Bound to the Looper of the thread that creates the singleton; the scheduled check runs
	 * there.
	 */
	private final Handler handler = new Handler();
	com.mimeren.browser.update.base.UpdateCheckListener checkListener = new UpdateCheckListener(this);

	public static void init(Context context, UpdateServiceConfig config) {
		// Only the first call builds the instance; later config and context values are ignored.
		if (instance == null) {
			UpdateServiceClient checker = new UpdateServiceClient(config);
			UpdateTracker listener = new UpdateTracker();
			instance = new UpdateManager(checker, listener, context);
		}
	}

	/**
	 * init must run first. Otherwise this logs and returns null when assertions are off.
	 */
	public static UpdateManager getInstance() {
		if (instance == null) {
			Logger.error("Call DolphinUpdateManager init() first");
			assert (false);
		}
		return instance;
	}

	private UpdateManager(UpdateChecker checker, UpdateListener listener,
			Context context) {
		super(checker, listener, context);
	}

	public void saveUpdateFilePath(String filename) {
		SharedPreferences.Editor editor = getStatePreferences().edit();
		editor.putString("pref_update_file_path", filename);
		EditorCompat.getInstance().saveEditor(editor);
	}

	public void saveUpdateInfo(String value) {
		// Overwrites the single saved entry; getUpdateInfo and findUpdateInfo read it back through
		// fromJson.
		FileTextUtils.writeText(getUpdateInfoFile(), value);
	}

	public UpdateInfo getUpdateInfo() {
		// Null when the file is empty, the JSON does not parse, or the entry is a skin.
		return parseUpdateInfo(readSavedInfo());
	}

	public void saveLatestHashcode(String hashcode) {
		SharedPreferences.Editor editor = getStatePreferences().edit();
		editor.putString("pref_browser_update_lastest_hashcode", hashcode);
		EditorCompat.getInstance().saveEditor(editor);
	}

	public String getApplyErrorHashcode() {
		return getStatePreferences().getString("pref_browser_update_apply_error_hashcode", "");
	}

	@Override
	public List<UpdatePackageInfo> getLocalUpdateList() {
		// A single entry describes this app. Both src and asrc get the channel id, and the hash
		// comes from ApkUtils.getApkSigFileMd5.
		ArrayList<UpdatePackageInfo> list = new ArrayList<UpdatePackageInfo>(2);
		UpdatePackageInfo packageInfo = new UpdatePackageInfo();
		
		AppConfig config = AppConfig.getInstance();
		packageInfo.setPackageName(context.getPackageName());
		// The cast holds because init always builds the checker as an UpdateServiceClient.
		String srcchannel = ((UpdateServiceClient) checker).getConfig().getChannelId();
		packageInfo.setSrc(srcchannel);
		packageInfo.setAsrc(srcchannel);
		packageInfo.setVersionCode(config.getVersionCode());
		packageInfo.setHash(ApkUtils.getApkSigFileMd5(context.getPackageName(), context));
		packageInfo.setType("dolphin");

		list.add(packageInfo);

		return list;
	}

	/**
	 * An ".apk" file is a full update: it is installed directly when applyUpdate(url, filename) returns
	 * false. Any other file is a patch, applied with the serialized info. Failures are only
	 * logged.
	 */
	public void installDownloaded(String url, String filename, UpdateInfo info) {
		try {
			String text = info.toJson().toString();
			if (filename.endsWith(".apk")) {
				// full update
				File apk = new File(filename);
				if (apk.exists()) {
					if (!applyUpdate(url, filename)) {
						InstallLauncher.install(null, filename, false);
					}
				}
			} else {
				// incremental update
				if (!TextUtils.isEmpty(text)) {
					handleIncrementUpdate(url, filename, text);
				}
			}
		} catch (Exception e) {
			Logger.error("ifo", e.toString());
		}
	}

	/**
	 * An existing downloaded file is installed. Otherwise a download starts only if none is
	 * running for the URL and the SD card is mounted.
	 */
	public void promptOrDownload(UpdateInfo info, String errorHashcode) {
		if (info != null) {
			String fileName = UpdateDownloader.buildFileName(info);
			File file = new File(UpdateDownloader.getDownloadDir(), fileName);
			if (!file.exists()) {
				// this patch failed to apply before, fall back to the full apk
				if (info.isIncrement() && TextUtils.equals(info.getHashcode(), errorHashcode)) {
					// The entry is changed in place, so the caller's info now points at the full
					// apk and gets a new file name.
					info.setIncrement(false);
					info.setDownloadUrl(info.getApkUrl());
					file = new File(UpdateDownloader.getDownloadDir(), UpdateDownloader.buildFileName(info));
				}
				// A file name rebuilt by the fallback is checked again. A download is skipped
				// while one for the same URL is pending.
				if (!file.exists() && !UpdateDownloader.isPending(info.getDownloadUrl()) && UpdateDownloader.isSdCardMounted()) {
					UIUtil.showToastSafe(context, "检测到版本更新，开始自动下载!");
					UpdateDownloader.startDownload(context, info);
					BelugaTracker.trackEvent("update_management", "update_click", "update_management");
					if (info.isIncrement()) {
						// Patch downloads also log their inc_size.
						BelugaTracker.trackEvent("update_management", "update_increase", info.getIncSize());
					}
				}
			} else {
				installDownloaded(info.getDownloadUrl(), file.getAbsolutePath(), info);
			}
		}
	}

	private UpdateInfo parseUpdateInfo(String text) {
		UpdateInfo info = null;
		if (!TextUtils.isEmpty(text)) {

			try {
				info = DolphinUpdateInfo.fromJson(new JSONObject(text));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	private File getUpdateInfoFile() {
		// The saved entry lives in a file named "browser" under cacheDir.
		return new File(cacheDir, "browser");
	}

	@Override
	protected UpdateInfo findUpdateInfo(String url) {
		UpdateInfo info = getUpdateInfo();
		// Only the saved entry can match; any other URL gives null.
		if (info != null && TextUtils.equals(url, info.getDownloadUrl())) {
			return info;
		}
		return null;
	}

	private void saveApplyErrorHashcode(String hashcode) {
		SharedPreferences.Editor editor = getStatePreferences().edit();
		editor.putString("pref_browser_update_apply_error_hashcode", hashcode);
		EditorCompat.getInstance().saveEditor(editor);
	}

	public String readSavedInfo() {
		return FileTextUtils.readText(getUpdateInfoFile());
	}

	/**
	 * The first check runs 10 s later, and only when no check is running.
	 */
	public void scheduleCheck() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				UpdateManager manager = UpdateManager.getInstance();

				// Uses the singleton rather than this, and skips the run when a check is already
				// in progress. Results go to checkListener.
				if (!manager.isChecking()) {
					manager.checkForUpdate(true, checkListener);
				}
			}

		}, 10 * 1000);
	}

	@Override
	protected long getUpdateInterval() {
		// 4 × 60 × 60 × 1000 = 14,400,000 ms, which is four hours.
		return 4 * 60 * 60 * 1000;
	}

	@Override
	protected void installPackage(UpdateInfo updateInfo, String filename, boolean dialog) {
		// The prompt text joins the title and the version name directly: title "Game" and version
		// "2.1" give "Game2.1".
		InstallLauncher.install(String.format("最新%s已下载完成，是否立即更新？", updateInfo.getTitle() + updateInfo.getVersionName()),
				filename, dialog);
	}

	@Override
	protected void onPatchFailed(String url) {
		UpdateInfo info = getUpdateInfo();
		// Records the hashcode only when the failed URL belongs to the saved entry.
		// promptOrDownload compares against it on its next run.
		if (info != null && TextUtils.equals(url, info.getDownloadUrl())) {
			saveApplyErrorHashcode(info.getHashcode());
		}
	}

}

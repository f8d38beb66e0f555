package com.cybelix.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.lorviren.wrapper.BelugaTracker;
import com.mimeren.browser.task.o;
import com.mimeren.browser.task.r;
import com.mimeren.browser.update.model.UpdateInfo;
import com.cybelix.game.android.Configuration;
import com.cybelix.game.android.UIUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager extends com.mimeren.browser.update.c {
	private static UpdateManager instance = null;
	private final Handler handler = new Handler();
	com.mimeren.browser.update.a.b listener2 = new UpdateCheckListener(this);

	/**
	 * Only the first call creates the singleton; later configs are ignored.
	 */
	public static void init2(Context context, UpdateServiceConfig config) {
		if (instance == null) {
			UpdateServiceClient checker = new UpdateServiceClient(config);
			UpdateTracker listener = new UpdateTracker();
			instance = new UpdateManager(checker, listener, context);
		}
	}

	/**
	 * init2 must run first. Otherwise this logs and returns null when assertions are off.
	 */
	public static UpdateManager getInstance() {
		if (instance == null) {
			o.c("Call DolphinUpdateManager init() first");
			assert (false);
		}
		return instance;
	}

	private UpdateManager(com.mimeren.browser.update.a.d checker, com.mimeren.browser.update.a_2 listener,
			Context context) {
		super(checker, listener, context);
	}

	public void parsePackageName(String filename) {
		SharedPreferences.Editor editor = c().edit();
		editor.putString("pref_update_file_path", filename);
		r.a().a(editor);
	}

	public void saveUpdateInfo(String value) {
		com.d.a.a.a_2.a(getUpdateDir(), value);
	}

	public UpdateInfo getUpdateInfo() {
		return parseUpdateInfo(readSavedInfo());
	}

	public void saveLatestHashcode(String hashcode) {
		SharedPreferences.Editor editor = c().edit();
		editor.putString("pref_browser_update_lastest_hashcode", hashcode);
		r.a().a(editor);
	}

	public String getApplyErrorHashcode() {
		return c().getString("pref_browser_update_apply_error_hashcode", "");
	}

	@Override
	public List<com.mimeren.browser.update.model.a_2> f() {
		// Holds one entry describing this app. The channel id is used for both channel fields.
		ArrayList<com.mimeren.browser.update.model.a_2> list = new ArrayList<com.mimeren.browser.update.model.a_2>(2);
		com.mimeren.browser.update.model.a_2 packageInfo = new com.mimeren.browser.update.model.a_2();
		
		Configuration config = Configuration.getInstance();
		packageInfo.a(config.getPackageName());
		String srcchannel = ((UpdateServiceClient) a).getConfig().getChannelId();
		packageInfo.b(srcchannel);
		packageInfo.c(srcchannel);
		packageInfo.a(config.getVersionCode());
		packageInfo.d(com.mimeren.browser.update.b.a_2.b(config.getPackageName(), c));
		packageInfo.e("dolphin");

		list.add(packageInfo);

		return list;
	}

	/**
	 * An ".apk" file is a full update: it is installed directly when a(path, filename) returns
	 * false. Any other file is a patch, applied with the serialized info. Failures are only
	 * logged.
	 */
	public void installDownloaded(String path, String filename, UpdateInfo info) {
		try {
			String text = info.a().toString();
			if (filename.endsWith(".apk")) {
				// full update
				File apk = new File(filename);
				if (apk.exists()) {
					if (!a(path, filename)) {
						InstallLauncher.install(null, filename, false);
					}
				}
			} else {
				// incremental update
				if (!TextUtils.isEmpty(text)) {
					a(path, filename, text);
				}
			}
		} catch (Exception e) {
			o.c("ifo", e.toString());
		}
	}

	/**
	 * An existing downloaded file is installed. Otherwise a download starts only if none is
	 * running for the URL and canDownload allows it.
	 */
	public void promptOrDownload(UpdateInfo info, String errorHashcode) {
		if (info != null) {
			String fileName = UpdateDownloader.getFileName(info);
			File file = new File(UpdateDownloader.getDownloadDir(), fileName);
			if (!file.exists()) {
				// this patch failed to apply before, fall back to the full apk
				if (info.q() && TextUtils.equals(info.e(), errorHashcode)) {
					info.a(false);
					info.a(info.d());
					file = new File(UpdateDownloader.getDownloadDir(), UpdateDownloader.getFileName(info));
				}
				if (!file.exists() && !UpdateDownloader.isDownloading(info.f()) && UpdateDownloader.canDownload()) {
					UIUtil.showToastSafe(c, "检测到版本更新，开始自动下载!");
					UpdateDownloader.startDownload(c, info);
					BelugaTracker.trackEvent("update_management", "update_click", "update_management");
					if (info.q()) {
						BelugaTracker.trackEvent("update_management", "update_increase", info.c());
					}
				}
			} else {
				installDownloaded(info.f(), file.getAbsolutePath(), info);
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

	private File getUpdateDir() {
		return new File(d, "browser");
	}

	@Override
	protected UpdateInfo d(String path) {
		UpdateInfo info = getUpdateInfo();
		if (info != null && TextUtils.equals(path, info.f())) {
			return info;
		}
		return null;
	}

	private void saveApplyErrorHashcode(String hashcode) {
		SharedPreferences.Editor editor = c().edit();
		editor.putString("pref_browser_update_apply_error_hashcode", hashcode);
		r.a().a(editor);
	}

	public String readSavedInfo() {
		return com.d.a.a.a_2.a(getUpdateDir());
	}

	/**
	 * The first check runs 10 s later, and only when e() returns false.
	 */
	public void scheduleCheck() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				UpdateManager manager = UpdateManager.getInstance();

				if (!manager.e()) {
					manager.a(true, listener2);
				}
			}

		}, 10 * 1000);
	}

	@Override
	protected long d() {
		// 4 * 60 * 60 * 1000 = 14,400,000 ms, four hours.
		return 4 * 60 * 60 * 1000;
	}

	@Override
	protected void b(UpdateInfo updateInfo, String filename, boolean dialog) {
		// The title and versionName are joined and filled into one %s.
		InstallLauncher.install(String.format("最新%s已下载完成，是否立即更新？", updateInfo.i() + updateInfo.g()),
				filename, dialog);
	}

	@Override
	protected void c(String path) {
		UpdateInfo info = getUpdateInfo();
		if (info != null && TextUtils.equals(path, info.f())) {
			saveApplyErrorHashcode(info.e());
		}
	}

}

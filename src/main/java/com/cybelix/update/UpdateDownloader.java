/*
 * Names, places and starts update downloads. A download starts only when its URL has a host. The
 * URL is then added to pendingUrls and a DownloadTask runs the download, removing the URL again
 * when it finishes. Files go to a Download folder on external storage and are named from the
 * package, URL and version code, with a .patch or .apk suffix.
 */
package com.cybelix.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.mimeren.browser.task.StorageUtil;
import com.mimeren.browser.update.model.UpdateInfo;
import com.mimeren.browser.update.util.FileNameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateDownloader {

    /**
     * Shared with DownloadTask, which removes the URL in finishDownload. isPending reads it to
     * tell whether a download for a URL is under way.
     */
    static List<String> pendingUrls = new ArrayList<String>();

    public static String buildFileName(String packageName, String url, int versionCode, boolean patch) {
        String prefix = "Update";
        // An incremental update gets the .patch suffix and a full update gets .apk.
        return FileNameUtils.buildFileName(prefix, packageName, url, versionCode) + (patch ? ".patch" : ".apk");
    }

    /**
     * Builds the filename.
     *
     * @param info the information of the update
     * @return file name
     */
    public static String buildFileName(UpdateInfo info) {
        // The name is built from getApkUrl, while DownloadTask downloads from getDownloadUrl.
        return buildFileName(info.getPackageName(), info.getApkUrl(), info.getVersionCode(), info.isIncrement());
    }

    /**
     * Gets the download directory.
     *
     * @return the download directory
     */
    public static File getDownloadDir() {
        return new File(StorageUtil.getExternalStorageDir(), "Download");
    }

    /**
     * Check if SD card is mounted or not.
     *
     * @return true, if sd card is mounted
     */
    public static boolean isSdCardMounted() {
        return StorageUtil.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 
     * @param url
     * @return the url is pending.
     */
    public static boolean isPending(String url) {
        return pendingUrls.contains(url);
    }

    public static void startDownload(Context context, UpdateInfo info) {
        String downloadUrl = info.getDownloadUrl();
        Uri uri = Uri.parse(downloadUrl);
        // A URL without a host, such as an empty or relative string, is ignored and never added to
        // pendingUrls.
        if (!TextUtils.isEmpty(uri.getHost())) {
            ProgressDialog dialog = null;
            // Only forced updates get a progress dialog, and it cannot be cancelled. Other updates
            // download without any dialog.
            if (info.isForced()) { 
                Resources resources = context.getResources();
                String title = "版本更新";
                String packageName = context.getPackageName();
    
                dialog = new ProgressDialog(context);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setTitle(title);
                dialog.setIcon(resources.getIdentifier("ic_launcher", "drawable", packageName));
                dialog.setMessage("新版本正在加载...");
                dialog.setCancelable(false);
                dialog.setIndeterminate(false);
            }

            pendingUrls.add(downloadUrl);
            DownloadTask task = new DownloadTask(info, dialog);
            task.execute();
        }

    }

}

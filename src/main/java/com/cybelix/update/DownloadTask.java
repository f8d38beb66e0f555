/*
 * Runs an update download off the UI thread and shows its progress in an optional dialog. download
 * writes to a temporary file next to the target in the download directory, then copies it to the
 * final name. NetworkUtil reports progress through publishProgress to the dialog. When the task
 * finishes on the UI thread, it dismisses the dialog, removes the URL from
 * UpdateDownloader.pendingUrls and passes the final path to UpdateManager.
 */
package com.cybelix.update;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.mimeren.browser.task.IoUtils;
import com.mimeren.browser.task.Logger;
import com.mimeren.browser.update.model.UpdateInfo;
import com.cybelix.game.android.utils.NetworkUtil;

import java.io.File;
import java.io.IOException;

public final class DownloadTask extends AsyncTask<Void, Integer, Boolean> implements
        NetworkUtil.ProgressListener {


    private final UpdateInfo info;
    private final ProgressDialog dialog;
    /**
     * Set by download on the background thread and read later by finishDownload. It is assigned
     * before the transfer starts, so it holds the final path even when the download fails.
     */
    private String outputPath;

    public DownloadTask(UpdateInfo info, ProgressDialog dialog) {
        this.info = info;
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        if (dialog != null) {
            dialog.show();
        }
    }

    private void updateProgressMessage(int downloadSize, int length) {
        if (dialog != null) {
            int percent = 0;
            if (length > 0) {
                // Uses long arithmetic so large sizes don't overflow int. For example, 512 of 2048
                // bytes gives 51200 / 2048 = 25. A length of zero or less leaves the percentage at
                // 0.
                percent = (int) (downloadSize * 100L / length);
            }

            String message = String.format("(%d%%)新版本加载中...", percent);
            dialog.setMessage(message);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values.length > 0) {
            updateProgressMessage(values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        finishDownload(result);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return download(params);
    }

    protected Boolean download(Void... params) {
        String url = info.getDownloadUrl();
        String fileName = UpdateDownloader.buildFileName(info);
        File outputFile = new File(UpdateDownloader.getDownloadDir(), fileName);
        outputPath = outputFile.toString();
        // The transfer goes to a .tmp sibling, so the final file is written only by the copy after
        // a successful download.
        File tmpFile = new File(outputFile.toString() + TEMP_SUFFIX);
        Logger.debug("update", "Downloading %s to %s...", url, outputFile.toString());
        boolean result = NetworkUtil.downloadFile(url, tmpFile.toString(), true, this);
        if (result) {
            try {
                IoUtils.copyFile(tmpFile, outputFile);
            } catch (IOException e) {
                outputFile.delete();
                e.printStackTrace();
                result = false;
            }
            tmpFile.delete();
        }
        return result;
    }

    protected void finishDownload(Boolean result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        String url = info.getDownloadUrl();
        UpdateDownloader.pendingUrls.remove(url);
        // This runs whether or not the download succeeded, because result is not passed on.
        UpdateManager.getInstance().installDownloaded(url, outputPath, info);
    }

    private static final String TEMP_SUFFIX = ".tmp";

    @Override
    public void onProgressUpdated(long current, long total) {
        // NetworkUtil calls this during the transfer, and publishProgress forwards the pair to
        // onProgressUpdate on the UI thread.
        publishProgress((int)current, (int)total);
    }
}

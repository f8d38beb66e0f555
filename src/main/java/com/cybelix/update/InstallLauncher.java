/*
 * Starts package installation in two ways. installFile sends an ACTION_VIEW intent for an existing
 * file with the package-archive MIME type. startInstall opens InstallActivity with the title, the
 * path and a dialog flag as extras. Both start activities from the application context, so their
 * intents carry FLAG_ACTIVITY_NEW_TASK.
 */
package com.cybelix.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cybelix.game.android.AppContext;

import java.io.File;

//
// Contains routines for running an install package.
//
public class InstallLauncher {
    public static void installFromPath(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            installFile(new File(fileName));
        }
    }

    public static void installFile(File file) {
        if (file != null && file.exists()) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            AppContext.getInstance().startActivity(intent);
        }
    }

    /**
     * The context and title are only checked for being non-null and non-empty. The install itself
     * goes through installFromPath.
     */
    public static void installIfValid(Context context, String fileName, String title) {
        if (context == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(title)) {
            return;
        }
        installFromPath(fileName);
    }

    public static void install(String title, String fileName, boolean installAtOnce) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        // The MIME type is always null here, and createInstallIntent does not use it.
        startInstall(title, fileName, null, installAtOnce);
    }

    public static void startInstall(String title, String fileName, String mime, boolean installAtOnce) {
        // Rejects a path that ends in a slash. For "/sdcard/Download/", lastIndexOf gives length -
        // 1, so the sum equals the length and no file name follows.
        if (TextUtils.isEmpty(fileName) || (fileName.lastIndexOf("/") + 1) >= fileName.length()) {
            return;
        }
        AppContext.getInstance().startActivity(createInstallIntent(title, fileName, mime, installAtOnce));
    }

    public static Intent createInstallIntent(String title, String fullPathFileName, String mime, boolean installAtOnce) {
        if (TextUtils.isEmpty(fullPathFileName)) {
            return null;
        }
        Intent commandIntent = new Intent();
        commandIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        commandIntent.setClass(AppContext.getInstance(), InstallActivity.class);
        commandIntent.putExtra("extra_message", title);
        commandIntent.putExtra("filename", fullPathFileName);
        // The installAtOnce value is passed under the key "dialog".
        commandIntent.putExtra("dialog", installAtOnce);
        return commandIntent;
    }
}

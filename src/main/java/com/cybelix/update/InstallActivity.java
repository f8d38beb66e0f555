/*
 * Shows the install prompt for a downloaded update file named by the "filename" extra, or installs
 * at once when the "dialog" extra is true. With a prompt, the message comes from "extra_message",
 * or from a default built from the file's base name. One button records the file path with
 * UpdateManager and closes the activity; the other installs. installApk closes the activity before
 * it hands the file to InstallLauncher.installIfValid.
 */
package com.cybelix.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorviren.wrapper.BelugaTracker;
import com.mimeren.browser.incremental_update.R;
import com.cybelix.game.android.UIUtil;

public class InstallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // filename must be present. For "/data/dl/game.apk" the base name below is "game.apk"; a
        // name with no slash is kept whole, because lastIndexOf gives -1.
        final String filename = intent.getStringExtra("filename");
        // The last path segment, the file name, is what is shown in the message and passed on as
        // the title.
        final String baseName = filename.substring(filename.lastIndexOf("/") + 1);
        if (intent.getBooleanExtra("dialog", false)) {
            installApk(filename, baseName);
        } else {
            String title = getString(R.string.download_complete_title);
            String message = intent.getStringExtra("extra_message");
            if(TextUtils.isEmpty(message))
                message = getString(R.string.download_complete_message, baseName);
            Dialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                    .setPositiveButton(R.string.btn_update_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BelugaTracker.trackEvent("update_management", "update_install_promot", "cancel");
                            UpdateManager.getInstance().saveUpdateFilePath(filename);
                            finish();
                        }
                    }).setNegativeButton(R.string.btn_update_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            installApk(filename, baseName);
                        }
                    }).create();
            // Touches outside the dialog leave it open.
            dialog.setCanceledOnTouchOutside(false);
            UIUtil.showDialogSafe(dialog);
        }
    }

    final void installApk(String filename, String baseName) {
        // The activity closes first; the install is then handed off with this activity as the
        // context.
        finish();
        BelugaTracker.trackEvent("update_management", "update_install_promot", "install");
        InstallLauncher.installIfValid(this, filename, baseName);
    }
}

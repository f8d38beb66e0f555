/*
 * Builds the update prompt for an update check result and carries out the user's choice.
 * createDialog shows a dialog only when the first update is forced or its hash differs from the
 * one stored under update_dialog_hash. The dialog lists each update's title, time and change log,
 * and both buttons go to UpdateDialogClickListener. That listener calls performUpdate, which saves
 * the update info and starts the download through UpdateManager when external storage is mounted.
 * Otherwise it opens the download URL in a browser.
 */
package com.cybelix.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimeren.browser.task.Logger;
import com.mimeren.browser.task.StorageUtil;
import com.mimeren.browser.incremental_update.R;
import com.mimeren.browser.update.model.UpdateInfo;
import com.mimeren.browser.update.model.UpdateInfoHolder;
import com.cybelix.game.android.ActivityUtils;

import java.util.List;

public class UpdateDialog {

    public UpdateDialog(Context context, UpdateInfoHolder updateResult) {
        this(context, updateResult, true);
    }

    public UpdateDialog(Context context, UpdateInfoHolder updateResult, boolean showSnoozeCheckBox) {
        this.context = context;
        this.updateResult = updateResult;
    }

    public Dialog createDialog() {
        Dialog dialog = null;
        // Returns null when there is nothing to show, so callers must check the result before
        // using it.
        if (updateResult != null && updateResult.hasUpdates() && shouldShowDialog()) {
            AlertDialog.Builder builder = null;
            List<UpdateInfo> infoList = updateResult.getUpdateInfos();
            // A builder is created only when the first entry has source type "dolphin".
            if (infoList != null && infoList.size() > 0
                    && TextUtils.equals(infoList.get(0).getSourceType(), "dolphin")) {
                builder = new AlertDialog.Builder(context);
                // A forced update makes the dialog non-cancelable, so back presses and outside
                // taps don't close it.
                builder.setTitle(updateResult.getTitle()).setView(createContentView()).setCancelable(!updateResult.isForced());
            } else {
                assert false;
            }
            addButton(builder, DialogInterface.BUTTON_POSITIVE);
            addButton(builder, DialogInterface.BUTTON_NEGATIVE);
            dialog = builder.create();
        }

        return dialog;
    }

    private void addButton(AlertDialog.Builder builder, int button) {
        // Each button gets its own listener that stores which button it belongs to, because
        // onClick chooses its action from that stored value.
        UpdateDialogClickListener listener = new UpdateDialogClickListener(this, button);
        switch (button) {
        case DialogInterface.BUTTON_POSITIVE:
            builder.setPositiveButton(R.string.btn_update_yes, listener);
            break;

        case DialogInterface.BUTTON_NEGATIVE:
            builder.setNegativeButton(R.string.btn_update_no, listener);
            break;

        default:
            break;
        }
    }

    private View createContentView() {
        View contentView = View.inflate(context, R.layout.update_content, null);
        LinearLayout content = (LinearLayout) contentView.findViewById(R.id.update_contents);

        List<UpdateInfo> list = updateResult.getUpdateInfos();
        // One changelog row is inflated for each update and added to the update_contents container
        // in list order.
        for (int i = 0; i < list.size(); i++) {

            UpdateInfo info = list.get(i);
            View changeLogView = View.inflate(context, R.layout.changelog, null);

            TextView title = (TextView) changeLogView.findViewById(R.id.update_title);
            TextView time = (TextView) changeLogView.findViewById(R.id.update_time);
            TextView changeLog = (TextView) changeLogView.findViewById(R.id.change_log);

            title.setText(info.getContent());
            time.setText(info.getUpdateTime() + " ");
            changeLog.setText(info.getChangeLog());

            int oldTitleColor = 0xff616161;
            int oldTimeColor = 0xff616161;
            int oldChangeLogColor = 0xff404040;

            // Integer.toHexString of 0xff616161 gives "ff616161", so the parsed string is
            // "#ff616161", an opaque ARGB color.
            title.setTextColor(Color.parseColor("#" + Integer.toHexString(oldTitleColor)));
            time.setTextColor(Color.parseColor("#" + Integer.toHexString(oldTimeColor)));
            changeLog.setTextColor(Color.parseColor("#" + Integer.toHexString(oldChangeLogColor)));
            content.addView(changeLogView);
        }
        return contentView;
    }

    /**
     * Package-private so the click listener can call it. It reads the update from UpdateManager,
     * not from updateResult.
     */
    final void performUpdate() {
        if (StorageUtil.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
            UpdateManager manager = UpdateManager.getInstance();
            UpdateInfo info = manager.getUpdateInfo();
            if (info != null) {
                // The info is stored as JSON text before promptOrDownload runs.
                manager.saveUpdateInfo(info.toJson().toString());
                manager.promptOrDownload(info, manager.getApplyErrorHashcode());
            }
        } else {
            Logger.error("no sdcard.");
            // The download directory is on external storage, so when none is mounted the first
            // update's URL goes to a browser instead.
            openUrl(updateResult.getFirst().getDownloadUrl());
        }
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityUtils.startActivity(context, intent);
    }

    private boolean shouldShowDialog() {
        UpdateInfo info = updateResult.getFirst();
        // A dialog that is not forced comes back only after the update info changes, because the
        // listener stores its hash when a button is clicked.
        return info.isForced() || UpdatePreferences.isHashChanged(KEY_UPDATE_DIALOG_HASH, info);
    }

    private Context context;
    /**
     * Package-private so UpdateDialogClickListener can read the first update and its forced flag.
     */
    UpdateInfoHolder updateResult;

    private static final String KEY_UPDATE_DIALOG_HASH = "update_dialog_hash";
}

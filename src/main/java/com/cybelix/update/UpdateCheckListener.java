/*
 * Handles the result of an update check started with this listener. It first records whether any
 * update came back. A forced set shows the update dialog at once. For result code 1 with external
 * storage mounted, it either saves and silently downloads the stored update, or shows the dialog
 * when the network and patch size do not allow that. The stored entry comes from UpdateManager's
 * saved file, not from the list passed in.
 */
package com.cybelix.update;

import android.content.Context;
import android.os.Environment;

import com.lorviren.wrapper.BelugaTracker;
import com.mimeren.browser.task.Logger;
import com.mimeren.browser.task.NetworkUtils;
import com.mimeren.browser.task.StorageUtil;
import com.mimeren.browser.update.model.UpdateInfo;
import com.mimeren.browser.update.model.UpdateInfoHolder;
import com.cybelix.game.android.UIUtil;

import java.util.List;

class UpdateCheckListener implements com.mimeren.browser.update.base.UpdateCheckListener {

    /**
     * Supplies the context for dialogs and network checks; status calls go through
     * UpdateManager.getInstance().
     */
    final UpdateManager manager;

    UpdateCheckListener(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCheckStarted() {

    }

    @Override
    public void onCheckFinished(List<UpdateInfo> updates, int resultCode) {
        UpdateManager updateManager = UpdateManager.getInstance();

        // An empty or null result is reported with setHasUpdate(false) and stops here.
        if (updates == null || updates.size() == 0) {
            updateManager.setHasUpdate(false);
            return;
        } else {
            updateManager.setHasUpdate(true);
        }

        UpdateInfoHolder holder = new UpdateInfoHolder(updates);
        // When holder.isForced() is true the dialog is shown whatever the result code, and logged as a forced
        // update.
        if (holder.isForced()) {
            UIUtil.showDialogSafe(new UpdateDialog(manager.context, holder).createDialog());
            BelugaTracker.trackEvent("update_management", "update_type", "update_type_force");
        } else if (resultCode == 1) {
            if (StorageUtil.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Reads the entry saved on disk by UpdateManager. It may be null if nothing was
                // saved or the saved text does not parse.
                UpdateInfo updateInfo = updateManager.getUpdateInfo();
                if (canPromptUpdate(manager.context, updateInfo)) {
                    if (updateInfo != null) {
                        // The entry is written back before the download, so findUpdateInfo and
                        // onPatchFailed can later match it by URL.
                        updateManager.saveUpdateInfo(updateInfo.toJson().toString());
                        if (updateInfo.isSilent()) {
                            // Only entries with isSilent start a download here.
                            updateManager.promptOrDownload(updateInfo,
                                    updateManager.getApplyErrorHashcode());
                        }
                    }
                } else {
                    UIUtil.showDialogSafe(new UpdateDialog(manager.context, holder).createDialog());
                }
            } else {
                Logger.error("no sdcard.");
            }
        }
    }

    /**
     * True on Wi-Fi, or for a patch whose inc_size is in bytes or at most 300 kb.
     * "250KB" passes, "301kb" fails. "1.5mb" throws while parsing and gives false.
     */
    private boolean canPromptUpdate(Context context, UpdateInfo info) {
        boolean canPrompt = false;

        if (NetworkUtils.isWifiConnected(context)) {
            canPrompt = true;
        } else if (info != null && info.isIncrement()) {
            try {
                String incSize = info.getIncSize().toLowerCase();
                // Scans back from the end to the last digit, so "20kb" splits into the number 20
                // and the tag "kb". A string with no digit returns false.
                int lastDigitIndex = incSize.length();

                while (--lastDigitIndex >= 0
                        && !Character.isDigit(incSize.charAt(lastDigitIndex))) {
                }
                if (lastDigitIndex < 0) {
                    return canPrompt;
                }

                int sizeNumber = Integer.valueOf(incSize.substring(0,
                                lastDigitIndex + 1));
                String tag = incSize.substring(lastDigitIndex + 1,
                        incSize.length());

                // Any size tagged "b" passes, and "kb" passes up to 300. "2mb" parses, but its tag
                // fails the test.
                if (tag.equals("b") || ( tag.equals("kb") && sizeNumber <= 300)){
                    canPrompt = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return canPrompt;
    }


}

/*
 * Handles both buttons of the update dialog. It first records the shown update's hash so the
 * dialog is not shown again. The update button starts the update. The cancel button clears that
 * hash and, for a forced update, ends the process after a one-second pause.
 */
package com.cybelix.update;

import android.content.DialogInterface;

import com.lorviren.wrapper.BelugaTracker;

class UpdateDialogClickListener implements DialogInterface.OnClickListener {

    public UpdateDialogClickListener(UpdateDialog owner, int button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UpdatePreferences.saveHash(KEY_UPDATE_DIALOG_HASH, owner.updateResult.getFirst());
        final boolean isForced = owner.updateResult.isForced();
        if (this.button == DialogInterface.BUTTON_POSITIVE) {
            BelugaTracker.trackEvent("update_management",
                            "update_force_action", "download");
            owner.performUpdate();
        } else {
            BelugaTracker.trackEvent("update_management",
                            "update_force_action", "cancel");
            // Clearing the hash makes shouldShowDialog true again at the next check, so a declined
            // update is offered again.
            UpdatePreferences.clearHash(KEY_UPDATE_DIALOG_HASH);
            if (isForced) {
                try { Thread.sleep(1000); } catch (InterruptedException e) {}
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    private int button;
    final UpdateDialog owner;

    private static final String KEY_UPDATE_DIALOG_HASH = "update_dialog_hash";
}

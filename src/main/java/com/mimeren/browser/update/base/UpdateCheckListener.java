/*
 * Receives the start and finish of a check, with the update list and result code.
 */
package com.mimeren.browser.update.base;

import com.mimeren.browser.update.model.UpdateInfo;

import java.util.List;

public interface UpdateCheckListener {
    void onCheckFinished(List<UpdateInfo> updates, int resultCode);

    void onCheckStarted();
}

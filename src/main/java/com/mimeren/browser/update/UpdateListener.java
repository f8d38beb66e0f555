package com.mimeren.browser.update;

/**
 * Update progress callbacks. ApplyPatchTask passes onLastUpdateTimeChanged the patch duration in
 * seconds.
 */
public interface UpdateListener {
    void onHasUpdateChanged(boolean hasUpdate);

    void onLastUpdateTimeChanged(long time);

    void onUpdateCancel();

    void onUpdateComplete();

    void onUpdateError();

    void onUpdateStart();
}

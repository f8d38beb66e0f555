package com.mimeren.browser.update;

/**
 * Update progress callbacks. ApplyPatchTask passes onPatchApplied the patch duration in
 * seconds.
 */
public interface UpdateListener {
    void onCheckRequested(boolean auto);

    void onPatchApplied(long seconds);

    void onNativeApplyStart();

    void onJavaApplyEnd();

    void onNativeApplyEnd();

    void onJavaApplyStart();
}

/*
 * Reports update lifecycle events to BelugaTracker under the update_management category. They
 * cover whether a check was automatic or manual, the start and end of the Java and native apply
 * steps, and a successful patch.
 */
package com.cybelix.update;

import com.lorviren.wrapper.BelugaTracker;
import com.mimeren.browser.update.UpdateListener;

public class UpdateTracker implements UpdateListener {

    @Override
    public void onCheckRequested(boolean auto) {
        // The auto flag picks update_auto or update_manual as the event label.
        BelugaTracker.trackEvent("update_management",
                "update_type", auto ? "update_auto"
                        : "update_manual");
    }

    @Override
    public void onJavaApplyStart() {
        BelugaTracker.trackEvent("update_management",
                "update_performance",
                "update_apply_java_before");
    }

    @Override
    public void onJavaApplyEnd() {
        BelugaTracker.trackEvent("update_management",
                "update_performance", "update_apply_java_end");
    }

    @Override
    public void onNativeApplyStart() {
        BelugaTracker.trackEvent("update_management",
                "update_performance",
                "update_apply_native_before");
    }

    @Override
    public void onNativeApplyEnd() {
        BelugaTracker.trackEvent("update_management",
                "update_performance", "update_apply_native_end");
    }

    /**
     * Two events are sent, and the second puts the duration in its label, so 12 seconds gives
     * "update_intime:12".
     */
    @Override
    public void onPatchApplied(long seconds) {
        BelugaTracker.trackEvent("update_management",
                "update_performance",
                "update_increasesuccess");
        BelugaTracker.trackEvent("update_management",
                "update_performance", "update_intime:" + seconds);
    }
}

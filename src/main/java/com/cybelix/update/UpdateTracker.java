package com.cybelix.update;

import com.lorviren.wrapper.BelugaTracker;
import com.mimeren.browser.update.UpdateListener;

public class UpdateTracker implements UpdateListener {

    @Override
    public void onHasUpdateChanged(boolean hasUpdate) {
        BelugaTracker.trackEvent("update_management",
                "update_type", hasUpdate ? "update_auto"
                        : "update_manual");
    }

    @Override
    public void onUpdateStart() {
        BelugaTracker.trackEvent("update_management",
                "update_performance",
                "update_apply_java_before");
    }

    @Override
    public void onUpdateComplete() {
        BelugaTracker.trackEvent("update_management",
                "update_performance", "update_apply_java_end");
    }

    @Override
    public void onUpdateCancel() {
        BelugaTracker.trackEvent("update_management",
                "update_performance",
                "update_apply_native_before");
    }

    @Override
    public void onUpdateError() {
        BelugaTracker.trackEvent("update_management",
                "update_performance", "update_apply_native_end");
    }

    @Override
    public void onLastUpdateTimeChanged(long time) {
        BelugaTracker.trackEvent("update_management",
                "update_performance",
                "update_increasesuccess");
        BelugaTracker.trackEvent("update_management",
                "update_performance", "update_intime:" + time);
    }
}

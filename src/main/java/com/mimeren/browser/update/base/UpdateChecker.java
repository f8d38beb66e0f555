/*
 * Base for fetching available updates for local packages, with the DeviceInfo given at
 * construction. Returning null or throwing marks the check as failed.
 */
package com.mimeren.browser.update.base;

import com.mimeren.browser.update.model.UpdateInfo;
import com.mimeren.browser.update.model.UpdatePackageInfo;

import java.util.List;

public abstract class UpdateChecker {
    protected DeviceInfo deviceInfo;

    public abstract List<UpdateInfo> checkUpdates(boolean auto, List<UpdatePackageInfo> packages) throws UpdateServiceException;

    public UpdateChecker(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}

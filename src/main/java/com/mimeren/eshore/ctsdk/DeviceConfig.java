/*
 * Holds the four endpoint strings as package-private fields, so code outside the package can only
 * set them through the constructor.
 */
package com.mimeren.eshore.ctsdk;

/** Bundles the server endpoints: push, client update, report and upload */
public final class DeviceConfig {

    /*package*/ String pushApi;

    /*package*/ String updateApi;

    /*package*/ String reportApi;

    /*package*/ String uploadApi;

    public DeviceConfig(String pushApi, String updateApi, String reportApi, String uploadApi) {
        this.pushApi = pushApi;
        this.updateApi = updateApi;
        this.reportApi = reportApi;
        this.uploadApi = uploadApi;
    }
}

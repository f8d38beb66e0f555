/*
 * Device and OS details held by an UpdateChecker.
 */
package com.mimeren.browser.update.base;

public interface DeviceInfo {
    String getAndroidIdHash();

    String getCpuName();

    String getModel();

    String getOsType();

    String getOsVersion();

    String getRom();
}

/*
 * Supplies the device details sent with update requests, taken from the build properties and
 * AppConfig, along with the service host. The host falls back to a fixed default unless one is
 * passed to the constructor.
 */
package com.cybelix.update;

import android.os.Build;

import com.mimeren.browser.update.base.DeviceInfo;
import com.cybelix.game.android.app.AppConfig;

public class UpdateServiceConfig implements DeviceInfo {

    private static final String UPDATE_SERVICE_HOST = "http://update.example/";

    private String mHost = null;

    public UpdateServiceConfig() {}

    public UpdateServiceConfig(String host) {
        mHost = host;
    }

    public String getHost() {
        // Passing null to the constructor also selects the default host.
        return mHost == null ? UPDATE_SERVICE_HOST : mHost;
    }

    @Override
    public String getAndroidIdHash() {
        return AppConfig.getInstance().getAndroidIdHash();
    }

    @Override
    public String getOsType() {
        return "Android";
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getCpuName() {
        return com.mimeren.browser.update.util.CpuInfo.getCpuModel();
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public String getRom() {
        return Build.FINGERPRINT;
    }

    public String getChannelId() {
        // Always returns null, so no channel is reported.
        return null;
    }


}

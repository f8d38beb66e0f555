/*
 * Supplies the update service with the APK channel id from CommonSettings, and with a host that a
 * stored setting can override.
 */
package com.cybelix.game.android.app;

import com.cybelix.update.UpdateServiceConfig;

public class GameUpdateConfiguration extends UpdateServiceConfig {

	@Override
	public String getChannelId() {
		return  CommonSettings.getSharedInstance().getApkChannelId();
	}

	@Override
	public String getHost() {
		// the setting "update_service_host" points the update service elsewhere; default unchanged
		return AppConfig.getInstance().getValue("update_service_host", super.getHost());
	}

}

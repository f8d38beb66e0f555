package com.cybelix.game.android.app;

import com.cybelix.update.UpdateServiceConfig;

public class GameUpdateConfiguration extends UpdateServiceConfig {

	@Override
	public String getChannelId() {
		return  CommonSettings.getSharedInstance().getApkChannelId();
	}

}

/*
 * Runs the SDK start-up on the given activity in a fixed order: the order manager with the client
 * id, then push, update and third-party platforms.
 */
package com.zenlanor.gamecenter.init;

import android.app.Activity;

import com.zenlanor.gamecenter.sdk.lifecycle.LifeCycleUtils;

/**
 * SDK初始化：启动支付、推送、更新和第三方平台各模块（模块不存在时跳过）
 */
public class InitialUtils {

	public static void startInit(Activity activity, String clientId) {
		LifeCycleUtils.initCYBetOrderManager(activity, clientId);
		LifeCycleUtils.initGCMPush(activity);
		LifeCycleUtils.initUpdate(activity);
		LifeCycleUtils.initThirdPartPlatform(activity);
	}
}

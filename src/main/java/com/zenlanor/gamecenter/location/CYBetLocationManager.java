/*
 * Keeps the current user id in one static field shared across the process.
 */
package com.zenlanor.gamecenter.location;

/**
 * 位置服务的当前登录用户
 */
public class CYBetLocationManager {

	private static String sUserId;

	public static void setUserId(String userId) {
		sUserId = userId;
	}
}

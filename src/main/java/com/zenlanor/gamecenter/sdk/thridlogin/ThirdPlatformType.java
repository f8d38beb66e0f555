/*
 * Third-party platforms as enum constants, each carrying a fixed lowercase name that getName
 * returns.
 */
package com.zenlanor.gamecenter.sdk.thridlogin;

/**
 * 第三方平台类型，getName()为发给服务器的平台名
 */
public enum ThirdPlatformType {
	FaceBook("facebook"), VK("vk"), Unknow("unknow");

	private String name;

	private ThirdPlatformType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

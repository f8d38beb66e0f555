/*
 * Gets either the game data string or a call telling it there is none.
 */
package com.zenlanor.gamecenter.sdk.callback;

/**
 * 读取Facebook邀请中携带的游戏数据的回调
 */
public interface CYBetGetInfoOnCreateCallBack {

	void onSuccess(String gameData);

	void onNoInfomation();
}

/*
 * Callback for removing a friend: onSuccess carries no data, and onError carries a
 * CYBetFriendErrorInfo.
 */
package com.zenlanor.gamecenter.sdk.friend.callback;

import com.zenlanor.gamecenter.sdk.friend.bean.CYBetFriendErrorInfo;

/**
 * 删除朋友回调类
 *
 */
public interface CYBetRemoveFriendCallBack {

	public void onSuccess();
	
	public void onError(CYBetFriendErrorInfo err);
}

/*
 * Callback for inviting friends: onSuccess carries no data, and onError carries a
 * CYBetFriendErrorInfo.
 */
package com.zenlanor.gamecenter.sdk.friend.callback;

import com.zenlanor.gamecenter.sdk.friend.bean.CYBetFriendErrorInfo;

/**
 * 邀请好友回调
 *
 */
public interface CYBetInviteFriendsCallBack {

	public void onSuccess();
	
	public void onError(CYBetFriendErrorInfo err);
}

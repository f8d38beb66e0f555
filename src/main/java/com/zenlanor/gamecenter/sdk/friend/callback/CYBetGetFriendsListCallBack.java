/*
 * Callback for fetching friends: onComplete receives the list of FriendInfo entries, and onError
 * receives a CYBetFriendErrorInfo describing the failure.
 */
package com.zenlanor.gamecenter.sdk.friend.callback;

import com.zenlanor.gamecenter.sdk.friend.bean.CYBetFriendErrorInfo;
import com.zenlanor.gamecenter.sdk.friend.bean.FriendInfo;

import java.util.List;

/**
 * 获取好友列表回调
 *
 */
public interface CYBetGetFriendsListCallBack {

	public void onComplete(List<FriendInfo> list);
	
	public void onError(CYBetFriendErrorInfo err);
}

/*
 * Callback for adding a friend: onSuccess carries no data, and onError carries a
 * CYBetFriendErrorInfo.
 */
package com.zenlanor.gamecenter.sdk.friend.callback;

import com.zenlanor.gamecenter.sdk.friend.bean.CYBetFriendErrorInfo;

/**
 * 添加好友回调
 *
 */
public interface CYBetAddFriendCallBack {

    public void onSuccess();

    public void onError(CYBetFriendErrorInfo err);
}

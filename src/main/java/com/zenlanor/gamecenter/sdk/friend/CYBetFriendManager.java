/*
 * Sends friend requests to the CYBet server (listing, adding, removing and recommending friends)
 * and routes each reply to one typed callback. A static factory builds a manager around a single
 * callback and sets isGetFriend, which tells the response handler whether to parse a friend list
 * or just report success. Each request method checks connectivity, may show a shared progress
 * dialog, then posts form parameters to a path under Constants.IP_ADDRESS through the same
 * listener. The listener dismisses the dialog, parses the JSON reply and posts the matching
 * onComplete, onSuccess or onError call to a main-thread Handler.
 */
package com.zenlanor.gamecenter.sdk.friend;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cybet.platform.sdk.R;
import com.zenlanor.cyanalytics.log.CYLog;
import com.zenlanor.gamecenter.sdk.CYBetController;
import com.zenlanor.gamecenter.sdk.constant.Constants;
import com.zenlanor.gamecenter.sdk.friend.bean.CYBetFriendErrorInfo;
import com.zenlanor.gamecenter.sdk.friend.bean.FriendInfo;
import com.zenlanor.gamecenter.sdk.friend.bean.RecommendFriendTypeEnum;
import com.zenlanor.gamecenter.sdk.friend.callback.CYBetAddFriendCallBack;
import com.zenlanor.gamecenter.sdk.friend.callback.CYBetGetFriendsListCallBack;
import com.zenlanor.gamecenter.sdk.friend.callback.CYBetInviteFriendsCallBack;
import com.zenlanor.gamecenter.sdk.friend.callback.CYBetRemoveFriendCallBack;
import com.zenlanor.gamecenter.sdk.http.SdkHttpTask;
import com.zenlanor.gamecenter.sdk.model.SdkHttpListener;
import com.zenlanor.gamecenter.sdk.model.bean.CYBetHttpResponse;
import com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformType;
import com.zenlanor.gamecenter.sdk.util.CyouUtil;
import com.zenlanor.gamecenter.sdk.util.ProgressUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CYBetFriendManager{
	/**
	 * Used for connectivity checks, the loading dialog and error strings; inviteFriend also casts
	 * it to Activity.
	 */
	Context context;
	private String accessToken;
	/**
	 * Chooses the branch in onSuccess, onError and onException: true means the reply is a friend
	 * list meant for getFriendCallback. The factories set it explicitly after construction.
	 */
	boolean isGetFriend = true;
	private boolean isShowLoadingDialog = true;
	/**
	 * Only one of these three callbacks is set per manager, matching the constructor the factory
	 * used. The others stay null, and the dispatch methods test them in order.
	 */
	CYBetGetFriendsListCallBack getFriendCallback;
	CYBetAddFriendCallBack addFriendCallback;
	CYBetRemoveFriendCallBack removeFriendCallback;
	/**
	 * One listener serves every request from this manager, so overlapping requests all report to
	 * the same callback.
	 */
	private SdkHttpListener mAuthorizationCodeListener;
	
	/**
	 * Reports PARAM_ERROR when context or accessToken is null, but still stores the values and
	 * builds the listener, so construction always completes. The callback must be non-null when
	 * that check fires.
	 */
	private CYBetFriendManager(Context context, String accessToken, CYBetAddFriendCallBack callback) {
		if (context == null || context == null
				|| accessToken == null) {
		    callback.onError(new CYBetFriendErrorInfo(CYBetFriendErrorInfo.ErrorType.PARAM_ERROR, ""));
		}
		this.addFriendCallback = callback;
		this.context = context;
		this.accessToken = accessToken;
		initListener();
	}
	
	/**
	 * Same check as the add-friend constructor, but it stores a list callback.
	 */
	private CYBetFriendManager(Context context, String accessToken, CYBetGetFriendsListCallBack callback) {
		if (context == null || context == null
				|| accessToken == null) {
		    callback.onError(new CYBetFriendErrorInfo(CYBetFriendErrorInfo.ErrorType.PARAM_ERROR, ""));
		}
		this.getFriendCallback = callback;
		this.context = context;
		this.accessToken = accessToken;
		initListener();
	}
	
	private CYBetFriendManager(Context context, String accessToken, CYBetRemoveFriendCallBack callback) {
		if (context == null || context == null
				|| accessToken == null) {
		    callback.onError(new CYBetFriendErrorInfo(CYBetFriendErrorInfo.ErrorType.PARAM_ERROR, ""));
		}
		this.removeFriendCallback = callback;
		this.context = context;
		this.accessToken = accessToken;
		initListener();
	}
	
	/**
	 * Returns a manager for list requests (getCYBetFriend, getThridPartyFriend,
	 * getRecommendFriends). isShowDialog becomes the gate for their loading dialog.
	 */
	public static CYBetFriendManager getFriendsManager(final Context context,String accessToken,final CYBetGetFriendsListCallBack callback, boolean isShowDialog){
		CYBetFriendManager manager = new CYBetFriendManager(context,accessToken,callback);
		manager.isGetFriend = true;
		manager.isShowLoadingDialog = isShowDialog;
		return manager;
	}
	
	/**
	 * With isGetFriend false, a successful reply calls addFriendCallback.onSuccess without reading
	 * any list.
	 */
	public static CYBetFriendManager getAddFriendsManager(Context context,String accessToken,final CYBetAddFriendCallBack callback, boolean isShowDialog){
		CYBetFriendManager manager  = new CYBetFriendManager(context,accessToken,callback);
		manager.isGetFriend = false;
		manager.isShowLoadingDialog = isShowDialog;
		return manager;
	}
	
	/**
	 * Dispatch falls through to removeFriendCallback here because addFriendCallback is null in
	 * this manager.
	 */
	public static CYBetFriendManager getRemoveFriendsManager(Context context,String accessToken,final CYBetRemoveFriendCallBack callback, boolean isShowDialog){
		CYBetFriendManager manager  = new CYBetFriendManager(context,accessToken,callback);
		manager.isGetFriend = false;
		manager.isShowLoadingDialog = isShowDialog;
		return manager;
	}
	
	/**
	 * Creates the response listener once per manager. Its Handler is bound to the main Looper, so
	 * every result callback runs on the UI thread.
	 */
	private void initListener() {
		mAuthorizationCodeListener = new SdkHttpListener() {
			Handler mHandler = new Handler(Looper.getMainLooper());
			
			@Override
			public void onResponse(final CYBetHttpResponse cyHttpResponse) {
				// The dialog is closed before any parsing, so it is dismissed on every outcome
				// that reaches this method.
				ProgressUtil.dismiss();
				// An empty or null body is treated as a transport failure; the HTTP code is
				// attached only for the list callback.
				if(TextUtils.isEmpty(cyHttpResponse.getResponse())){
					CYLog.e("data", " getFriendCallback:"+getFriendCallback+"  context:"+context);
					onNetworkError(mHandler,cyHttpResponse);
					return;
				}
				CYLog.e("CYBetFriendManager", "response:" + '\n'+cyHttpResponse);
				final ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
				final JSONObject json;
				try {
					json = new JSONObject(cyHttpResponse.getResponse());
					// A missing "result" field throws and lands in onException, which reports it
					// as a network error.
					String result = json.getString("result");
					String errorMessage = null;
					// errorMessage is optional; when it is absent, an empty string is used
					// instead.
					try {
						errorMessage = json.getString("errorMessage");
					} catch (Exception e) {
						e.printStackTrace();
						// 没有错误信息时使用空字符串
						errorMessage = "";
					}
					// The comparison ignores case, so "SUCCESS" and "success" both count. Any
					// other value, for example "FAIL", goes to onError with the server message.
					if ("Success".equalsIgnoreCase(result)) {
						onSuccess(json, list, mHandler, errorMessage);
					}else{
						onError(mHandler, errorMessage);
					}
				} catch (Exception e1) {
					// Catches malformed JSON as well as a missing result field.
					onException(mHandler);
				}
			}

		};
	}

	
	/**
	 * Tests each callback for null instead of using isGetFriend, so whichever callback is set
	 * receives NETWORK_ERROR. Only the list callback gets the HTTP code through setTag.
	 */
	final void onNetworkError(Handler handler,final CYBetHttpResponse cyHttpResponse) {
	    handler.post(new Runnable() {
	        
	        @Override
	        public void run() {
	        	if (getFriendCallback != null) {
	    			getFriendCallback.onError(new CYBetFriendErrorInfo(CYBetFriendErrorInfo.ErrorType.NETWORK_ERROR,context.getString(R.string.cybet_network_error)).setTag(cyHttpResponse.getHttpCode()));
	    		}else if( addFriendCallback != null){
	    			addFriendCallback.onError(new CYBetFriendErrorInfo(CYBetFriendErrorInfo.ErrorType.NETWORK_ERROR,context.getString(R.string.cybet_network_error)));
	    		}else if(removeFriendCallback != null){
	    			removeFriendCallback.onError(new CYBetFriendErrorInfo(CYBetFriendErrorInfo.ErrorType.NETWORK_ERROR,context.getString(R.string.cybet_network_error)));
	    		}
	        }
	    });
	    
	}

	/**
	 * 获取CYBet好友 number 获取的数量 page 当前页
	 */

	public void getCYBetFriend(String number, String page,boolean showLoading) {
		// The offline check runs first and reports synchronously on the calling thread, with no
		// dialog and no request. It needs a manager from getFriendsManager, because
		// getFriendCallback is used directly.
		if (!CyouUtil.isNetworkAvailable(context)) {
			getFriendCallback
					.onError(new CYBetFriendErrorInfo(CYBetFriendErrorInfo.ErrorType.NETWORK_ERROR, context.getString(R.string.cybet_network_error)));
		} else {
			// The dialog appears only when both the per-call flag and the factory flag are true.
			if(showLoading && isShowLoadingDialog){
				ProgressUtil.show(context, "",context.getString(R.string.cybet_loading));
			}
			// The URL is built from IP_ADDRESS on each call, so a reassigned base address takes
			// effect immediately.
			String url = Constants.IP_ADDRESS + "/oauth/relation/friends";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", accessToken);
			/** 好友1 用户关系人 */
			params.put("userRelationType", "1");
			params.put("clientId", CYBetController.sClientId);
			// number and page are forwarded unchanged as strings; no range check happens here.
			params.put("number", number);
			params.put("page", page);
			SdkHttpTask.doPost(url, params, mAuthorizationCodeListener);
		}
	}
	
	/**
	 * 获取第三方平台好友
	 */
	public void getThridPartyFriend(ThirdPlatformType type){
		if (!CyouUtil.isNetworkAvailable(context)) {
			getFriendCallback
					.onError(new CYBetFriendErrorInfo(CYBetFriendErrorInfo.ErrorType.NETWORK_ERROR, context.getString(R.string.cybet_network_error)));
		} else {
			if( isShowLoadingDialog){
				ProgressUtil.show(context, "",context.getString(R.string.cybet_loading));
			}
			String url = Constants.IP_ADDRESS + "/oauth/relation/friends";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", accessToken);
			// Uses the same endpoint as getCYBetFriend, but selects friends by third-party
			// platform name and sends no clientId or paging values.
			params.put("thirdParty", type.getName());
			/** 好友1 用户关系人 */
			params.put("userRelationType", "1");
			SdkHttpTask.doPost(url, params, mAuthorizationCodeListener);
		}
	}
	
	/**
	 * 添加CYBet好友
	 * 
	 * @param toUserId
	 */
	public void addFriend(String toUserId) {
		// Needs a manager from getAddFriendsManager; addFriendCallback is dereferenced directly
		// when offline.
		if (!CyouUtil.isNetworkAvailable(context)) {
			addFriendCallback
					.onError(new CYBetFriendErrorInfo(CYBetFriendErrorInfo.ErrorType.NETWORK_ERROR,context.getString(R.string.cybet_network_error)));
		} else {
			if( isShowLoadingDialog){
				ProgressUtil.show(context, "",context.getString(R.string.cybet_loading));
			}
			String url = Constants.IP_ADDRESS + "/oauth/relation/addFriend";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", accessToken);
			params.put("clientId", CYBetController.sClientId);
			params.put("toRelationUserId", toUserId);
			SdkHttpTask.doPost(url, params, mAuthorizationCodeListener);
		}
	}
	
	/**
	 * 删除CYBet好友
	 * 
	 * @param toUserId
	 */
	public void removeFriend(String toUserId) {
		// Needs a manager from getRemoveFriendsManager for the same reason.
		if (!CyouUtil.isNetworkAvailable(context)) {
			removeFriendCallback
					.onError(new CYBetFriendErrorInfo(CYBetFriendErrorInfo.ErrorType.NETWORK_ERROR, context.getString(R.string.cybet_network_error)));
		} else {
			if( isShowLoadingDialog){
				ProgressUtil.show(context, "",context.getString(R.string.cybet_loading));
			}
			String url = Constants.IP_ADDRESS + "/oauth/relation/removeFriend";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", accessToken);
			params.put("clientId", CYBetController.sClientId);
			params.put("toRelationUserId", toUserId);
			SdkHttpTask.doPost(url, params, mAuthorizationCodeListener);
		}
	}
	
	/**
	 * 获取推荐的好友
	 * 
	 * @param recommendType
	 *            推荐好友的类型
	 * @param number
	 *            要获取的数量
	 */
	public void getRecommendFriends(RecommendFriendTypeEnum recommendType, int number) {
		if (!CyouUtil.isNetworkAvailable(context)) {
			getFriendCallback
					.onError(new CYBetFriendErrorInfo(CYBetFriendErrorInfo.ErrorType.NETWORK_ERROR, context.getString(R.string.cybet_network_error)));
		} else {
			if( isShowLoadingDialog){
				ProgressUtil.show(context, "",context.getString(R.string.cybet_loading));
			}
			String url = Constants.IP_ADDRESS + "/oauth/relation/recommendFriends";
			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", accessToken);
			params.put("recommendType", recommendType.getName());
			// The count is sent as text, so 10 becomes "10".
			params.put("number", number + "");
			SdkHttpTask.doPost(url, params, mAuthorizationCodeListener);
		}
	}
	/**
	 * 邀请好友
	 * @param type 
	 * @param title
	 * @param description
	 */
	public void inviteFriend(ThirdPlatformType type,String title,String description, CYBetInviteFriendsCallBack cb) {
		// The class and method are looked up at run time and invoked statically with a null
		// receiver. Any failure, including a context that is not an Activity, is only logged, and
		// cb is not notified.
		try {
			Class clazz = Class.forName("com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformLoginUtil");
			Method method = clazz.getMethod("sendMessage2Friend", Activity.class, ThirdPlatformType.class, String.class, String.class, CYBetInviteFriendsCallBack.class);
			method.invoke(null, (Activity)context,type,title,description, cb);
		} catch (Exception e) {
			CYLog.printStackTrace(e);
		} 
	}
	
	/**
	 * Parse failures are reported as NETWORK_ERROR with the generic network message, not the
	 * server text.
	 */
	final void onException(Handler handler){
		handler.post(new Runnable() {
            @Override
            public void run() {
                if(isGetFriend){
                	getFriendCallback.onError(new CYBetFriendErrorInfo(CYBetFriendErrorInfo.ErrorType.NETWORK_ERROR,context.getString(R.string.cybet_network_error)));
    			}else if (addFriendCallback != null){
    			    addFriendCallback.onError(new CYBetFriendErrorInfo(
    						CYBetFriendErrorInfo.ErrorType.NETWORK_ERROR,context.getString(R.string.cybet_network_error)));
    			}else if( removeFriendCallback != null){
    			    removeFriendCallback.onError(new CYBetFriendErrorInfo(
    						CYBetFriendErrorInfo.ErrorType.NETWORK_ERROR,context.getString(R.string.cybet_network_error)));
    			}
            }
        });
		
	}
	
	/**
	 * Forwards the server's errorMessage, possibly empty, as SERVER_RETURN_ERROR.
	 */
	final void onError(Handler handler, final String errorMessage) {
	    handler.post(new Runnable() {
            @Override
            public void run() {
                if (isGetFriend) {
    				getFriendCallback.onError(new CYBetFriendErrorInfo(
    						CYBetFriendErrorInfo.ErrorType.SERVER_RETURN_ERROR,errorMessage));
    			} else if (addFriendCallback != null) {
    			    addFriendCallback.onError(new CYBetFriendErrorInfo(
    						CYBetFriendErrorInfo.ErrorType.SERVER_RETURN_ERROR,errorMessage));
    			}else if(removeFriendCallback != null){
    			    removeFriendCallback.onError(new CYBetFriendErrorInfo(
    						CYBetFriendErrorInfo.ErrorType.SERVER_RETURN_ERROR,errorMessage));
    			}
            }
        });
		
	}
	
	/**
	 * Parsing runs inside the posted Runnable, so it happens on the main thread.
	 */
	final void onSuccess(final JSONObject json, final List<FriendInfo> list, Handler handler, final String errorMessage){
	    
	    handler.post(new Runnable() {
            
            @Override
            public void run() {
                if (isGetFriend) {
                    try {
                        // A missing userRelations array throws and is reported as
                        // SERVER_RETURN_ERROR with the reply's errorMessage.
                        JSONArray friendsList = json.getJSONArray("userRelations");
                        FriendInfo info;

                        for (int i = 0; i < friendsList.length(); i++) {
                        	info = FriendInfo.getNewInstance(friendsList.getJSONObject(i));
                        	// Entries for which getNewInstance returns null are dropped, so the
                        	// list can be shorter than the array. An empty array yields an empty
                        	// list passed to onComplete.
                        	if(info != null){
                        		list.add(info);
                        	}
                        }
                        getFriendCallback.onComplete(list);
        			} catch (Exception e) {
        				e.printStackTrace();
        				getFriendCallback.onError(new CYBetFriendErrorInfo(
        						CYBetFriendErrorInfo.ErrorType.SERVER_RETURN_ERROR,errorMessage));
        			}
    				
    			} else if (addFriendCallback != null) {
    			    // No payload is read from add or remove replies; success only triggers the
    			    // callback.
    			    addFriendCallback.onSuccess();
    			}else if(removeFriendCallback != null){
    			    removeFriendCallback.onSuccess();
    			}
            }
        });
		
	}
	
}

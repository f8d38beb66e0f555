/*
 * Shared base for the SDK's full-screen screens. Each instance registers itself with ScreenManager
 * on create and unregisters on destroy. A back press reports a user-cancel failure through the
 * static login callback, tagged with the static operation type.
 */
package com.zenlanor.gamecenter.sdk.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.cybet.platform.sdk.R;
import com.zenlanor.gamecenter.sdk.CYBetAccountManager.OperationType;
import com.zenlanor.gamecenter.sdk.callback.CYBetLoginCallback;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode;

/**
 * BaseActivity，用来结束界面
 */
public class BaseActivity extends Activity {
	/**
	 * Static, so every screen shares one callback; onCancelCallBack calls it without a null check,
	 * so it must be assigned before any screen can be cancelled.
	 */
	public static CYBetLoginCallback sCYBetLoginCallback;
	public static OperationType sOperationType = OperationType.USER_LOGIN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature is requested here, so subclasses call setContentView only after
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ScreenManager.getScreenManager().pushActivity(this);

		context = this;
	}

	@Override
	protected void onDestroy() {
		ScreenManager.getScreenManager().popActivity(this);
		super.onDestroy();
	}

	Handler mHandler = new Handler();
	Activity context;

	public void onCancelCallBack() {
		int currentTaskFlags = getIntent().getFlags();
		// Screens started with FLAG_ACTIVITY_CLEAR_TOP report no cancel when the user backs out.
		if ((currentTaskFlags & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
			// Posted to the handler, so the callback runs after the current key event has been
			// handled.
			mHandler.post(new Runnable() {
				public void run() {
					AuthorizationErrorCode errorCode = new AuthorizationErrorCode();
					errorCode.setAuthorizationType(sOperationType);
					errorCode
					.setErrorMessage(getString(R.string.cybet_AccountManager_user_cancel));
					errorCode
					.setErrorType(AuthorizationErrorCode.AuthorizationErrorType.USER_CANCELED);
					sCYBetLoginCallback.onGetAuthorizationCodeFailed(context,
							errorCode);
				}
			});
		}

	}

	/**
	 * 重写返回键监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onCancelCallBack();
		}
		// After the cancel is queued, super still handles the key, so the default back behaviour
		// goes ahead.
		return super.onKeyDown(keyCode, event);
	}
}

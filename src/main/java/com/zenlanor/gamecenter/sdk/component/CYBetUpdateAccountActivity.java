/*
 * Screen that collects an account name, password and nickname, checks them locally and hands them
 * to CYBetUpdateAccountManager to update the account, or sends the user on to CYBetLoginActivity
 * for a normal login or a third-party binding. onCreate wires three identical input rows, each
 * with a clear button that shows only while its field has text, and reveals the Facebook and VK
 * buttons only when their classes load. onClick routes the return, clear, login and OK buttons by
 * view id. On a successful update or binding, the result is posted through mHandler to the earlier
 * callback, and every activity held by ScreenManager is finished.
 */
package com.zenlanor.gamecenter.sdk.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybet.platform.sdk.R;
import com.zenlanor.cyanalytics.log.CYLog;
import com.zenlanor.gamecenter.sdk.CYBetUpdateAccountManager;
import com.zenlanor.gamecenter.sdk.callback.CYBetLoginCallback;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationResult;
import com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformType;
import com.zenlanor.gamecenter.sdk.ui.ToastMaster;
import com.zenlanor.gamecenter.sdk.validate.Validate;
import com.zenlanor.gamecenter.utils.VKLoginUtils;

/**
 * 创建账号界面
 */
public class CYBetUpdateAccountActivity extends BaseActivity implements View.OnClickListener{

	private TextView mTitleTV;
	private ImageView mReturnIcon;
    private EditText mAccountEditText; //用户名
    private EditText mPasswordEditText ;//密码
    private EditText mNicknameEditText ;//昵称
    private CheckBox mSaveInfoCheckBox ;//保存用户信息
    private Button mOkButton ;//提交按钮

    /**
     * Clear buttons of the three rows; each carries its own EditText as its tag, so onClick knows
     * which field to empty.
     */
    View accountImageButton;
    View passwordImageButton;
    View nicknameImageButton;

   
    
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.cybet_register);


        // The three rows reuse the same child ids (title, input_info_edittext, ib_info_delete), so
        // each child is looked up inside its own row rather than on the whole activity.
        LinearLayout account_item = (LinearLayout) findViewById(R.id.account_item);
        LinearLayout password_item = (LinearLayout) findViewById(R.id.password_item);
        LinearLayout nickname_item = (LinearLayout) findViewById(R.id.nickname_item);

        ImageView titleImageView = (ImageView) account_item.findViewById(R.id.title);
        mAccountEditText = (EditText) account_item.findViewById(R.id.input_info_edittext);

        ImageView passwordTitle =  (ImageView) password_item.findViewById(R.id.title);
        mPasswordEditText = (EditText) password_item.findViewById(R.id.input_info_edittext);

        ImageView nickTitle =  (ImageView) nickname_item.findViewById(R.id.title);
        mNicknameEditText = (EditText) nickname_item.findViewById(R.id.input_info_edittext);

        mAccountEditText.setHint(R.string.cybet_CYBetUpdateAccountActivity_mAccountEditText_hint);
		mPasswordEditText.setHint(R.string.cybet_CYBetUpdateAccountActivity_mPasswordEditText_hint);
        mNicknameEditText.setHint(R.string.cybet_CYBetUpdateAccountActivity_mNicknameEditText_hint);
        // The class flag is needed for the password variation to take effect; together they mask
        // the typed characters.
        mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		mSaveInfoCheckBox = (CheckBox) findViewById(R.id.save_info_checkbox);
		findViewById(R.id.login_btn).setOnClickListener(this);
		mOkButton = (Button) findViewById(R.id.ok_button);

		
		mReturnIcon = (ImageView) findViewById(R.id.return_icon);
		mTitleTV = (TextView) findViewById(R.id.title_textview);

        titleImageView.setImageResource(R.drawable.cybetsdk_ic_account);
        passwordTitle.setImageResource(R.drawable.cybetsdk_ic_password);
        nickTitle.setImageResource(R.drawable.cybetsdk_ic_nickname);


		mTitleTV.setText(R.string.cybet_CYBetUpdateAccountActivity_mTitleTV_text);
		
		//设置默认选中自动记住密码
		mSaveInfoCheckBox.setChecked(true);
		//注册监听事件
		mOkButton.setOnClickListener(this);
		mReturnIcon.setOnClickListener(this);


        accountImageButton = account_item.findViewById(R.id.ib_info_delete);
        accountImageButton.setOnClickListener(this);
        accountImageButton.setTag(mAccountEditText);

        // Shows the row's clear button only while the field is non-empty: typing one letter shows
        // it, and deleting that letter hides it again. The password and nickname rows follow the
        // same rule.
        mAccountEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    accountImageButton.setVisibility(View.GONE);
                } else {
                    accountImageButton.setVisibility(View.VISIBLE);
                }
            }
        });

        passwordImageButton = password_item.findViewById(R.id.ib_info_delete);
        passwordImageButton.setOnClickListener(this);
        passwordImageButton.setTag(mPasswordEditText);

        mPasswordEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    passwordImageButton.setVisibility(View.GONE);
                } else {
                    passwordImageButton.setVisibility(View.VISIBLE);
                }
            }
        });



        nicknameImageButton = nickname_item.findViewById(R.id.ib_info_delete);
        nicknameImageButton.setOnClickListener(this);
        nicknameImageButton.setTag(mNicknameEditText);

        mNicknameEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    nicknameImageButton.setVisibility(View.GONE);
                } else {
                    nicknameImageButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Show third-party buttons only when the matching SDK is on the classpath
        try {
            Class.forName("com.facebook.Session");
            findViewById(R.id.btn_registeractivity_facebook).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            findViewById(R.id.btn_registeractivity_facebook).setVisibility(View.GONE);
        }

        try {
            Class.forName("com.vk.sdk.VKOpenAuthActivity");
            findViewById(R.id.btn_registeractivity_vk).setVisibility(View.VISIBLE);
            // VKLoginUtils is initialised only after the VK class has loaded and the button is
            // shown; an exception thrown inside init also lands in the catch and hides the button
            // again.
            VKLoginUtils.init(this);
        } catch (Exception e) {
            findViewById(R.id.btn_registeractivity_vk).setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v) {
		int id = v.getId();
		// One handler serves every button, including all three clear buttons, which share the id
		// ib_info_delete and are told apart only by their tags.
		if (id == R.id.return_icon) {
			onCancelCallBack();
			this.onBackPressed();
		
		} else if (id == R.id.ib_info_delete) {
			((EditText) v.getTag()).setText("");
		
		} else if (id == R.id.login_btn) {
			Intent intent = new Intent(this, CYBetLoginActivity.class);
			// With SINGLE_TOP and CLEAR_TOP, if a CYBetLoginActivity is already in the task, the
			// activities above it, this one included, are finished and that instance receives the
			// intent through onNewIntent instead of a second copy being created.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		
		} else if (id == R.id.ok_button) {
            // Values are used as typed, without trimming, so spaces count toward the lengths
            // checked below.
            String account       = mAccountEditText.getText().toString();
            String password      = mPasswordEditText.getText().toString();
            String nickname      = mNicknameEditText.getText().toString();
			// Checks run in a fixed order and only the first failing rule is toasted: account and
			// password emptiness, then lengths (account 4 to 30, password 4 to 20, nickname 4 to
			// 30), then the Validate format checks. For example, account "abc" with a non-empty
			// password shows only the short-account message.
			if (TextUtils.isEmpty(account)) {
				//用户名为空
				ToastMaster.makeText(this, R.string.cybet_CYBetUpdateAccountActivity_updateAccount_error_account_null, 2000);
                

            } else if (TextUtils.isEmpty(password)) {
                ToastMaster.makeText(this, R.string.cybet_CYBetUpdateAccountActivity_updateAccount_error_pwd_null, 2000);
                //密码为空
            } else if (account.length() < 4) {

                ToastMaster.makeText(this, R.string.cybet_CYBetUpdateAccountActivity_updateAccount_error_account_username_error_short, 2000);
                
            } else if (account.length() > 30) {

                ToastMaster.makeText(this, R.string.cybet_CYBetUpdateAccountActivity_updateAccount_error_account_username_error_long, 2000);
                
            } else if (password.length() < 4) {

                ToastMaster.makeText(this, R.string.cybet_CYBetUpdateAccountActivity_updateAccount_error_account_pwd_error_short, 2000);
                
            } else if (password.length() > 20) {

                ToastMaster.makeText(this, R.string.cybet_CYBetUpdateAccountActivity_updateAccount_error_account_pwd_error_long, 2000);
            
            } else if (nickname.length() < 4) {
            
                ToastMaster.makeText(this, R.string.cybet_CYBetUpdateAccountActivity_updateAccount_error_account_nickname_error_short, 2000);
            
            } else if (nickname.length() > 30) {
            
                ToastMaster.makeText(this, R.string.cybet_CYBetUpdateAccountActivity_updateAccount_error_account_nickname_error_long, 2000);
            
            } else if (!Validate.checkUserName(account)) {
                ToastMaster.makeText(this, R.string.cybet_CYBetLoginActivity_login_error_account_invalidate, 2000);
            } else if (!Validate.checkPassword(password)) {
                ToastMaster.makeText(this, R.string.cybet_CYBetLoginActivity_login_error_pwd_invalidate, 2000);
            } else if (!Validate.checkNickName(nickname)) {
                ToastMaster.makeText(this, R.string.cybet_CYBetLoginActivity_login_error_nickname_invalidate, 2000);
            } else {

                // Wraps the static sCYBetLoginCallback so that the manager's result reaches it
                // from mHandler's queue instead of directly inside the manager's call.
                CYBetLoginCallback cyBetLoginCallback = new CYBetLoginCallback() {
                    @Override
                    public void onGetAuthorizationCodeSuccess(final Activity activity, final AuthorizationResult data) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                sCYBetLoginCallback.onGetAuthorizationCodeSuccess(activity, data);
                                // Only success finishes every activity that ScreenManager holds,
                                // ending the whole flow; on failure this screen stays open for
                                // another try.
                                ScreenManager.getScreenManager().finishAllActivity();
                            }
                        });
                    }

                    @Override
                    public void onGetAuthorizationCodeFailed(final Activity activity, final AuthorizationErrorCode errorCode) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                sCYBetLoginCallback.onGetAuthorizationCodeFailed(activity, errorCode);
                            }
                        });
                    }
                };
                // The checkbox, checked by default in onCreate, is passed as the save-info flag.
                CYBetUpdateAccountManager cyBetUpdateAccountManager = new CYBetUpdateAccountManager(this, cyBetLoginCallback, account
                        , nickname, password, mSaveInfoCheckBox.isChecked());
                cyBetUpdateAccountManager.updateAccount();
            }
        }
    }

    /**
     * Starts CYBetLoginActivity in third-party binding mode for the platform named by the view's
     * tag.
     */
    public void thirdPlatformUpdate(View view){
        Object tag = view.getTag();
        // tag + "" turns a null tag into "null", so a view without a tag is ignored rather than
        // throwing. The tag picks the platform, "facebook" or "vk".
        ThirdPlatformType type = ThirdPlatformType.VK.getName().equalsIgnoreCase(tag + "") ? ThirdPlatformType.VK : ThirdPlatformType.FaceBook;
        if (type.getName().equalsIgnoreCase(tag + "")) {
            // Keep the previous callback; the static one is replaced below
            final CYBetLoginCallback callBack = sCYBetLoginCallback;
            CYBetLoginCallback cyBetLoginCallback = new CYBetLoginCallback() {
                @Override
                public void onGetAuthorizationCodeSuccess(final Activity activity, final AuthorizationResult data) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onGetAuthorizationCodeSuccess(activity, data);
                            ScreenManager.getScreenManager().finishAllActivity();
                        }
                    });
                }

                @Override
                public void onGetAuthorizationCodeFailed(final Activity activity, final AuthorizationErrorCode errorCode) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onGetAuthorizationCodeFailed(activity, errorCode);
                        }
                    });
                }
            };
            // Logs the wrapper's identity hash at error level so that this callback instance can
            // be matched in the log output.
            CYLog.e("onGetAuthorizationCodeFailed", "callback:" + cyBetLoginCallback.hashCode());
            Intent intent = new Intent(this, CYBetLoginActivity.class);
            // The callback travels through a static field rather than the intent, which carries
            // only the platform type; a later binding request overwrites it.
            CYBetLoginActivity.sCYBetLoginCallback = cyBetLoginCallback;
            intent.putExtra("binding_third_party_type", type);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        VKLoginUtils.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        VKLoginUtils.onResume(this);
        super.onResume();
    }
}

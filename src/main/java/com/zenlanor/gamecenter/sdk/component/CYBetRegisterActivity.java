/*
 * Collects an account, password and nickname, validates them locally and submits them to
 * CYBetRegisterManager for registration. onCreate binds the three input rows, each with a clear
 * button toggled by a text watcher, plus the save-info checkbox and the OK, back and login views.
 * onAttachedToWindow reports how long the screen took to appear. onClick routes by view id: back
 * cancels, a clear button empties its tagged field, login opens CYBetLoginActivity, and OK runs
 * the validation chain. A valid form goes to the manager with a callback that relays success or
 * failure to sCYBetLoginCallback through mHandler and calls ScreenManager's finishAllActivity on
 * success.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybet.platform.sdk.R;
import com.zenlanor.cyanalytics.tracker.CYAnalyticsTracker;
import com.zenlanor.gamecenter.sdk.CYBetRegisterManager;
import com.zenlanor.gamecenter.sdk.callback.CYBetLoginCallback;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationResult;
import com.zenlanor.gamecenter.sdk.ui.ToastMaster;
import com.zenlanor.gamecenter.sdk.validate.Validate;

import org.json.JSONObject;

/**
 * 注册activity
 * 
*/
public class CYBetRegisterActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTitleTV;
	private EditText mAccountEditText;
	private EditText mPasswordEditText;
	private EditText mNicknameEditText;
	private Button mOkButton;
	private ImageView mReturnIcon;
	private CheckBox mSaveInfoCheckBox;
	/**
	 * Set when the activity object is constructed; onAttachedToWindow reports the time elapsed
	 * since then.
	 */
	private long startTime = System.currentTimeMillis(); 
	/**
	 * Clear buttons for the three rows, kept as fields so each row's text watcher can toggle its
	 * visibility.
	 */
	View accountImageButton;
	View passwordImageButton;
	View nicknameImageButton;
	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cybet_register);

		// Keeps the keyboard closed when the form first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		/*
		 *获取各类组件
		 */
		LinearLayout accountLayout = (LinearLayout) findViewById(R.id.account_item);
		LinearLayout passwordLayout = (LinearLayout) findViewById(R.id.password_item);
		LinearLayout nicknameLayout = (LinearLayout) findViewById(R.id.nickname_item);

		ImageView accountTitle = (ImageView) accountLayout.findViewById(R.id.title);
		mAccountEditText = (EditText) accountLayout.findViewById(R.id.input_info_edittext);
		
		ImageView passwordTitle = (ImageView) passwordLayout.findViewById(R.id.title);
		mPasswordEditText = (EditText) passwordLayout.findViewById(R.id.input_info_edittext);
		
		ImageView nicknameTitle = (ImageView) nicknameLayout.findViewById(R.id.title);
		mNicknameEditText = (EditText) nicknameLayout.findViewById(R.id.input_info_edittext);

		// Both flags are needed: the password variation applies only within the text class, and
		// together they mask the typed characters.
		mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		mAccountEditText.setHint(R.string.cybet_CYBetRegisterActivity_mAccountEditText_hint);
		mPasswordEditText.setHint(R.string.cybet_CYBetRegisterActivity_mPasswordEditText_hint);
		mNicknameEditText.setHint(R.string.cybet_CYBetRegisterActivity_mNicknameEditText_hint);

		mSaveInfoCheckBox = (CheckBox) findViewById(R.id.save_info_checkbox);

		// The login link is not kept in a field; its clicks are told apart by id in onClick.
		findViewById(R.id.login_btn).setOnClickListener(this);

		mOkButton = (Button) findViewById(R.id.ok_button);

		mReturnIcon = (ImageView) findViewById(R.id.return_icon);

		mTitleTV = (TextView) findViewById(R.id.title_textview);

		accountTitle.setImageResource(R.drawable.cybetsdk_ic_account);
		passwordTitle.setImageResource(R.drawable.cybetsdk_ic_password);
		nicknameTitle.setImageResource(R.drawable.cybetsdk_ic_nickname);

		mTitleTV.setText(R.string.cybet_CYBetRegisterActivity_mTitleTV_text);

		mOkButton.setOnClickListener(this);
		mReturnIcon.setOnClickListener(this);

		// Saving login info is on by default; its state is read only when OK is pressed and is
		// then passed to the register manager.
		mSaveInfoCheckBox.setChecked(true);
		
		accountImageButton = accountLayout.findViewById(R.id.ib_info_delete);
		accountImageButton.setOnClickListener(this);
        // Each row's clear button carries its own EditText as its tag. All three share the id
        // ib_info_delete, so onClick clears by tag, not by id.
        accountImageButton.setTag(mAccountEditText);
        
        mAccountEditText.addTextChangedListener(new TextWatcher(){

    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    			
    		}
    		
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    			
    		}
    		
    		@Override
    		public void afterTextChanged(Editable s) {
    			// The clear button shows only while the field has text, the same rule as the other
    			// two rows.
    			if(TextUtils.isEmpty(s)){
    				accountImageButton.setVisibility(View.GONE);
    			}else{
    				accountImageButton.setVisibility(View.VISIBLE);
    			}
    		}
    	});
		
		passwordImageButton = passwordLayout.findViewById(R.id.ib_info_delete);
		passwordImageButton.setOnClickListener(this);
		passwordImageButton.setTag(mPasswordEditText);
		mPasswordEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s)){
					passwordImageButton.setVisibility(View.GONE);
				}else{
					passwordImageButton.setVisibility(View.VISIBLE);
				}
			}
		});
			
		nicknameImageButton = nicknameLayout.findViewById(R.id.ib_info_delete);
		nicknameImageButton.setOnClickListener(this);
		nicknameImageButton.setTag(mNicknameEditText);
		mNicknameEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s)){
					nicknameImageButton.setVisibility(View.GONE);
				}else{
					nicknameImageButton.setVisibility(View.VISIBLE);
				}
				
			}
		});


		

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reports regOpenEvent with the milliseconds between construction and attachment. For
		// example, built at 1000 and attached at 1350 gives 350. The event value is "-1" and the
		// payload is an empty JSON object.
		CYAnalyticsTracker.getInstance(this, "", 0).trackCustomEvent("regOpenEvent", "-1", new JSONObject().toString(), System.currentTimeMillis()-startTime);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.return_icon) {// 触发返回键
			onCancelCallBack();
			// Runs the inherited cancel callback before leaving.
			onBackPressed();
			
		}else if (id == R.id.ib_info_delete) {
            ((EditText) v.getTag()).setText("");
            
        }else if (id == R.id.login_btn) {// 跳转到登录页
			// SINGLE_TOP with CLEAR_TOP brings back an existing login screen in this task and
			// clears the screens above it, this one included, instead of stacking a new one.
			Intent i = new Intent(CYBetRegisterActivity.this, CYBetLoginActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			CYBetRegisterActivity.this.startActivity(i);
			
		}else if (id == R.id.ok_button) {// 提交校验
			// All three texts are read fresh on each press and none is trimmed, so spaces count
			// toward the lengths.
			String accountName = mAccountEditText.getText().toString();
			String password = mPasswordEditText.getText().toString();
			String nickname = mNicknameEditText.getText().toString();

			/*
			 * 验证账号与密码的合法性
			 */
			if (TextUtils.isEmpty(accountName)) {// 校验账号
				ToastMaster.makeText(this, R.string.cybet_CYBetRegisterActivity_Registe_error_account_null,2000);
			}else if (TextUtils.isEmpty(password)) {// 校验密码
				ToastMaster.makeText(this, R.string.cybet_CYBetRegisterActivity_Registe_error_pwd_null,2000);
			}else if(accountName.length()<4){
				ToastMaster.makeText(this, R.string.cybet_CYBetRegisterActivity_Registe_error_account_username_error_short, 2000);
			}else if(accountName.length()>30){
				ToastMaster.makeText(this, R.string.cybet_CYBetRegisterActivity_Registe_error_account_username_error_long, 2000);
			}else if(password.length()<4){
				ToastMaster.makeText(this, R.string.cybet_CYBetRegisterActivity_Registe_error_account_pwd_error_short, 2000);
			}else if(password.length()>20){
				ToastMaster.makeText(this, R.string.cybet_CYBetRegisterActivity_Registe_error_account_pwd_error_long, 2000);
			}else if(nickname.length()<4){
				ToastMaster.makeText(this, R.string.cybet_CYBetRegisterActivity_Registe_error_account_nickname_error_short, 2000);
			}else if(nickname.length()>30){
				ToastMaster.makeText(this, R.string.cybet_CYBetRegisterActivity_Registe_error_account_nickname_error_long, 2000);
			}else if(!Validate.checkUserName(accountName)){
				ToastMaster.makeText(this, R.string.cybet_CYBetLoginActivity_login_error_account_invalidate, 2000);
			}else if(!Validate.checkPassword(password)){
				ToastMaster.makeText(this, R.string.cybet_CYBetLoginActivity_login_error_pwd_invalidate, 2000);
			}else if(!Validate.checkNickName(nickname)){
				ToastMaster.makeText(this, R.string.cybet_CYBetLoginActivity_login_error_nickname_invalidate, 2000);
			}else {// 验证通过后调SDK注册接口进行注册
				/*
				 * 向SDK注册需要的参数
				 */
				CYBetLoginCallback cbRegister = new CYBetLoginCallback() {
					
					// Success is posted through mHandler to sCYBetLoginCallback, and
					// finishAllActivity runs only after that call, so the caller receives the
					// result before the screens are finished.
					@Override
					public void onGetAuthorizationCodeSuccess(final Activity activity, final AuthorizationResult cyAuthResult) {
						mHandler.post(new Runnable() {
							public void run() {
								sCYBetLoginCallback.onGetAuthorizationCodeSuccess(activity, cyAuthResult);
					            ScreenManager.getScreenManager().finishAllActivity();
							}
						});
					}
					
					// Failure is forwarded the same way but nothing is finished, so the user stays
					// on the form and can correct it.
					@Override
					public void onGetAuthorizationCodeFailed(final Activity activity, final AuthorizationErrorCode errorCode) {
						mHandler.post(new Runnable() {
							public void run() {
								sCYBetLoginCallback.onGetAuthorizationCodeFailed(activity, errorCode);
							}
						});
					}
				};
				
				// The manager gets the validated values plus the checkbox state as of this press,
				// and register() starts the request that reports back to cbRegister.
				CYBetRegisterManager cbManager = new CYBetRegisterManager(this, cbRegister, accountName, nickname,  password, mSaveInfoCheckBox.isChecked());
				cbManager.register();
			}
		}
	}
}

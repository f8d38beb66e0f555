/*
 * Shows the account and password login form or, when the intent carries a third-party platform
 * type, skips the form and starts a Facebook or VK login or account binding directly. onCreate
 * picks the path: a binding type other than Unknow is checked first, then a login type other than
 * Unknow, otherwise the form. Each login or binding manager reports back through a callback that
 * posts to mHandler and forwards the result to sCYBetLoginCallback; most outcomes then close this
 * or every SDK screen. The third-party SDKs finish their work through activity results, so
 * onActivityResult must keep forwarding to the stored manager and, while binding, to
 * ThirdPlatformLoginUtil.
 */
package com.zenlanor.gamecenter.sdk.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

import com.cybet.platform.sdk.R;
import com.zenlanor.cyanalytics.log.CYLog;
import com.zenlanor.gamecenter.sdk.CYBetAccountManager;
import com.zenlanor.gamecenter.sdk.CYBetAutoLoginUtil;
import com.zenlanor.gamecenter.sdk.CYBetBindingManager;
import com.zenlanor.gamecenter.sdk.callback.CYBetLoginCallback;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode.AuthorizationErrorType;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationResult;
import com.zenlanor.gamecenter.sdk.thridlogin.CYBetLoginManager;
import com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformLoginUtil;
import com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformType;
import com.zenlanor.gamecenter.sdk.thridlogin.callback.CYBetThirdLoginCallBack;
import com.zenlanor.gamecenter.sdk.thridlogin.callback.bean.CYBetThirdLoginResult;
import com.zenlanor.gamecenter.sdk.ui.ToastMaster;
import com.zenlanor.gamecenter.sdk.validate.Validate;
import com.zenlanor.gamecenter.utils.VKLoginUtils;

/**
 * mHandler, sCYBetLoginCallback and sOperationType are not declared in this class, so they come
 * from the BaseActivity hierarchy; every result is handed to the shared sCYBetLoginCallback.
 */
public class CYBetLoginActivity extends BaseActivity implements View.OnClickListener {

    private Button mOkButton;// 确认登录按钮
    private Button mRegisterButton;// 跳转注册按钮
    private CheckBox mSaveInfoCheckBox;// 记住密码checkbox
    private EditText mAccountEditText;// 帐号文本输入框
    private EditText mPasswordEditText;// 密码输入框
    private TextView mForgetPasswordTV;// 忘记密码TextView
    private TextView mTitleTV;
    private ImageView mReturnIcon;// 标题栏返回按钮
    /**
     * Read from the two input fields only when the confirm button is pressed, and handed to
     * CYBetLoginManager once validation passes.
     */
    private String mAccountName, mPassword;
    /**
     * Holds the manager of the most recent login attempt, either account/password or third-party,
     * so onActivityResult can hand it the results; it stays null until a login starts, and the
     * null check there covers that.
     */
    private CYBetLoginManager mNormalLoginManager;
    /**
     * True whenever a binding type is in the intent, even Unknow; it then also routes activity
     * results to ThirdPlatformLoginUtil.
     */
    private boolean isBinding = false;
    /**
     * Set when the activity was opened for a direct third-party login; in that case a failed login
     * also closes all SDK screens, because there is no form to go back to.
     */
    boolean isThirdLogin = false;
    /**
     * Clear buttons are kept as fields because the TextWatchers in init toggle their visibility;
     * each button's tag holds the EditText it clears.
     */
    View accountImageButton;
    View passwordImageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: an intent carrying binding_third_party_type VK goes straight to
        // processThirdPartyBinding(VK) and never sets a layout.
        ThirdPlatformType type = (ThirdPlatformType) getIntent().getSerializableExtra("binding_third_party_type");
        isBinding = type != null;
        ThirdPlatformType loginType = (ThirdPlatformType) getIntent().getSerializableExtra("login_third_party_type");
        isThirdLogin = loginType != null;
        // Binding is checked first; if the binding type is Unknow, the check falls through to the
        // third-party login test and then to the normal form.
        if (isBinding && type != ThirdPlatformType.Unknow) {
            CYLog.e("CYBetLoginActivity", "onCreate processThirdPartyBinding");
            processThirdPartyBinding(type);
        } else if (isThirdLogin && loginType != ThirdPlatformType.Unknow) {
            CYLog.e("CYBetLoginActivity", "onCreate thirdPlatformLogin");
            // Only FaceBook and VK start anything; any other type leaves this activity with no
            // content view and no login running.
            switch (loginType) {
            case FaceBook:
                try {
                    // 反射调用，如果有FaceBook SDK就不会异常
                    Class.forName("com.facebook.Session");
                    // A throwaway View carries the platform name as its tag, because
                    // thirdPlatformLogin takes a View and chooses the platform by comparing its
                    // tag with "facebook" or "vk".
                    View v = new View(this);
                    v.setTag(loginType.getName());
                    thirdPlatformLogin(v);
                } catch (Exception e) {
                    // FaceBook SDK 缺失
                    e.printStackTrace();
                    // Any exception thrown inside the try, including one raised while starting
                    // thirdPlatformLogin, is reported with this same message.
                    AuthorizationErrorCode error = new AuthorizationErrorCode("Facebook sdk not contained", AuthorizationErrorType.PARAM_ERROR);
                    // Tagging the error with the current sOperationType lets the caller tell which
                    // operation failed.
                    error.setAuthorizationType(sOperationType);
                    sCYBetLoginCallback.onGetAuthorizationCodeFailed(this, error);
                    // No form is shown on this path, so every SDK screen is closed rather than
                    // leaving an empty activity behind.
                    ScreenManager.getScreenManager().finishAllActivity();
                }
                break;
            case VK:
                // 检查是否包含VK SDK
                if (VKLoginUtils.hasVKSDK()) {
                    View v = new View(this);
                    v.setTag(loginType.getName());
                    // The VK utilities are initialised before the login starts, as they are in the
                    // binding path and in init.
                    VKLoginUtils.init(this);
                    thirdPlatformLogin(v);
                } else {
                    // VK SDK 缺失
                    AuthorizationErrorCode error = new AuthorizationErrorCode("VK sdk not contained", AuthorizationErrorType.PARAM_ERROR);
                    error.setAuthorizationType(sOperationType);
                    sCYBetLoginCallback.onGetAuthorizationCodeFailed(this, error);
                    ScreenManager.getScreenManager().finishAllActivity();
                }
                break;
            default:
                break;
            }
        } else {
            CYLog.e("CYBetLoginActivity", "onCreate cybet_login");
            // 如果是正常登录
            setContentView(R.layout.cybet_login);
            // init must run after setContentView, because it looks up views in the inflated
            // layout.
            init();
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, whichever path onCreate took, so VK gets its lifecycle call even
        // when no VK login was started.
        VKLoginUtils.onResume(this);
        super.onResume();
    }

    private void init() {
        // Keeps the soft keyboard hidden when the form first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        LinearLayout accountLayout = (LinearLayout) findViewById(R.id.account_item);
        // Both rows use the same child ids, so each lookup is scoped to its own row layout to
        // reach the right EditText and icon.
        mAccountEditText = (EditText) accountLayout.findViewById(R.id.input_info_edittext);
        mAccountEditText.setHint(R.string.cybet_CYBetLoginActivity_mAccountEditText_hint);
        ((ImageView) accountLayout.findViewById(R.id.title)).setImageResource(R.drawable.cybetsdk_ic_account);
        accountImageButton = accountLayout.findViewById(R.id.ib_info_delete);
        accountImageButton.setOnClickListener(this);
        // The shared onClick branch for ib_info_delete reads this tag to know which field to
        // empty.
        accountImageButton.setTag(mAccountEditText);
        mAccountEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field holds text; clearing it through
                // the button hides the button again.
                if (TextUtils.isEmpty(s)) {
                    accountImageButton.setVisibility(View.GONE);
                } else {
                    accountImageButton.setVisibility(View.VISIBLE);
                }
            }
        });
        LinearLayout passwordLayout = (LinearLayout) findViewById(R.id.password_item);
        mPasswordEditText = (EditText) passwordLayout.findViewById(R.id.input_info_edittext);
        // Masks the password; the row layout is shared with the account field, so the input type
        // is set here in code.
        mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordEditText.setHint(R.string.cybet_CYBetLoginActivity_mPasswordEditText_hint);
        ((ImageView) passwordLayout.findViewById(R.id.title)).setImageResource(R.drawable.cybetsdk_ic_password);
        passwordImageButton = passwordLayout.findViewById(R.id.ib_info_delete);
        passwordImageButton.setOnClickListener(this);
        passwordImageButton.setTag(mPasswordEditText);
        mPasswordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    passwordImageButton.setVisibility(View.GONE);
                } else {
                    passwordImageButton.setVisibility(View.VISIBLE);
                }
            }
        });
        mSaveInfoCheckBox = (CheckBox) findViewById(R.id.save_info_checkbox);
        // Remember-me starts checked; its state is read when CYBetLoginManager is created in
        // onClick.
        mSaveInfoCheckBox.setChecked(true);

        mOkButton = (Button) findViewById(R.id.ok_button);
        mRegisterButton = (Button) findViewById(R.id.tv_login_register);
        mReturnIcon = (ImageView) findViewById(R.id.return_icon);
        mOkButton.setOnClickListener(this);
        mReturnIcon.setOnClickListener(this);
        mRegisterButton.setOnClickListener(this);

        mTitleTV = (TextView) findViewById(R.id.title_textview);
        mTitleTV.setText(R.string.cybet_CYBetLoginActivity_mTitleTV_text);
        String accountName = getIntent().getStringExtra("account_name");
        if (!TextUtils.isEmpty(accountName)) {
            // setText fires the TextWatcher, so the account clear button becomes visible, and
            // focus moves to the password, the only field left to fill.
            mAccountEditText.setText(accountName);
            mPasswordEditText.requestFocus();
        }

        mForgetPasswordTV = (TextView) findViewById(R.id.reset_password);
        mForgetPasswordTV.setOnClickListener(this);

        // When leaving without logging in is not allowed, the back arrow is hidden; onKeyDown
        // blocks the hardware back key in the same case.
        if (!canExit()) {
            mReturnIcon.setVisibility(View.GONE);
        }
        try {
            // 反射调用，如果有FaceBook SDK就不会异常
            Class.forName("com.facebook.Session");
            // The Facebook button appears only when the SDK class can be loaded.
            findViewById(R.id.btn_loginactivity_facebook).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // FaceBook SDK 缺失
            findViewById(R.id.btn_loginactivity_facebook).setVisibility(View.GONE);
        }
        try {
            // 反射调用，如果有VK SDK就不会异常
            Class.forName("com.vk.sdk.VKOpenAuthActivity");
            findViewById(R.id.btn_loginactivity_vk).setVisibility(View.VISIBLE);
            // VK is initialised only when its SDK is present, so a later VK login from this form
            // finds it ready.
            VKLoginUtils.init(this);
        } catch (Exception e) {
            // VK SDK 缺失
            findViewById(R.id.btn_loginactivity_vk).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.return_icon) {
            // Only when exit is allowed: the caller is told the login was cancelled before the
            // activity is closed.
            if (canExit()) {
                onCancelCallBack();
                onBackPressed();
            }
        } else if (id == R.id.ib_info_delete) {
            ((EditText) v.getTag()).setText("");
        } else if (id == R.id.tv_login_register) {
            // 跳转注册界面
            Intent intent = new Intent(this, CYBetRegisterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // setFlags replaces the flags set by the line above, so only FLAG_ACTIVITY_CLEAR_TOP
            // remains on this intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else if (id == R.id.ok_button) {
            mAccountName = mAccountEditText.getText().toString();
            mPassword = mPasswordEditText.getText().toString();
            // Only the first failing rule is shown, in this order: empty account, empty password,
            // account length 4 to 30, password length 4 to 20, then format checks. For example, a
            // 3-character account with an empty password shows the empty-password message.
            if (TextUtils.isEmpty(mAccountName)) {
                ToastMaster.makeText(this, R.string.cybet_CYBetLoginActivity_login_error_account_null, 2000);
            } else if (TextUtils.isEmpty(mPassword)) {
                ToastMaster.makeText(this, R.string.cybet_CYBetLoginActivity_login_error_pwd_null, 2000);
            } else if (mAccountName.length() < 4) {
                ToastMaster.makeText(this, R.string.cybet_CYBetLoginActivity_login_error_account_username_error_short, 2000);
            } else if (mAccountName.length() > 30) {
                ToastMaster.makeText(this, R.string.cybet_CYBetLoginActivity_login_error_account_username_error_long, 2000);
            } else if (mPassword.length() < 4) {
                ToastMaster.makeText(this, R.string.cybet_CYBetLoginActivity_login_error_account_pwd_error_short, 2000);
            } else if (mPassword.length() > 20) {
                ToastMaster.makeText(this, R.string.cybet_CYBetLoginActivity_login_error_account_pwd_error_long, 2000);
            } else if (!Validate.checkUserName(mAccountName)) {
                ToastMaster.makeText(this, R.string.cybet_CYBetLoginActivity_login_error_account_invalidate, 2000);
            } else if (!Validate.checkPassword(mPassword)) {
                ToastMaster.makeText(this, R.string.cybet_CYBetLoginActivity_login_error_pwd_invalidate, 2000);
            } else {
                // 开启登陆步骤
                mNormalLoginManager = new CYBetLoginManager(this, callback, mAccountName, mPassword, mSaveInfoCheckBox.isChecked());

                mNormalLoginManager.login();
            }

        } else if (id == R.id.reset_password) {
            // 点击忘记密码，跳转到重置密码界面
            Intent intent = new Intent(this, CYBetCheckAccountActivity.class);
            // Passes whatever is typed, possibly empty, so the reset screen can pre-fill the
            // account.
            intent.putExtra("account_name", mAccountEditText.getText().toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors the onResume call, so VK gets the matching lifecycle call whichever path ran.
        VKLoginUtils.onDestroy(this);
        super.onDestroy();
    }

    /**
     * Callback for the account/password login: results are posted through mHandler before reaching
     * sCYBetLoginCallback. On success every SDK screen closes; on failure nothing is closed, so
     * the form stays open for another try.
     */
    CYBetLoginCallback callback = new CYBetLoginCallback() {

        @Override
        public void onGetAuthorizationCodeSuccess(final Activity activity, final AuthorizationResult authorizationResult) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    sCYBetLoginCallback.onGetAuthorizationCodeSuccess(activity, authorizationResult);
                    ScreenManager.getScreenManager().finishAllActivity();
                }
            });
        }

        @Override
        public void onGetAuthorizationCodeFailed(final Activity activity, final AuthorizationErrorCode authorizationErrorCode) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    sCYBetLoginCallback.onGetAuthorizationCodeFailed(activity, authorizationErrorCode);
                }
            });
        }
    };

    /**
     * Starts a Facebook or VK login chosen by the view's tag and keeps the manager in
     * mNormalLoginManager for onActivityResult. Only the tags "facebook" and "vk" create a new
     * manager.
     */
    public void thirdPlatformLogin(View v) {
        CYLog.e("thirdPlatformLogin", "v.getTag():" + v.getTag());
        CYBetLoginCallback thirdCallback = new CYBetLoginCallback() {

            @Override
            public void onGetAuthorizationCodeSuccess(final Activity activity, final AuthorizationResult authorizationResult) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        sCYBetLoginCallback.onGetAuthorizationCodeSuccess(activity, authorizationResult);
                        ScreenManager.getScreenManager().finishAllActivity();
                    }
                });
            }

            @Override
            public void onGetAuthorizationCodeFailed(final Activity activity, final AuthorizationErrorCode authorizationErrorCode) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        sCYBetLoginCallback.onGetAuthorizationCodeFailed(activity, authorizationErrorCode);
                        // A failure closes every screen only for a direct third-party login, where
                        // no form is shown; started from the form, the user stays on it.
                        if (isThirdLogin) {
                            ScreenManager.getScreenManager().finishAllActivity();
                        }
                    }
                });
            }
        };
        if ("facebook".equals(v.getTag())) {
            mNormalLoginManager = new CYBetLoginManager(this, ThirdPlatformType.FaceBook, thirdCallback);
        } else if ("vk".equals(v.getTag())) {
            mNormalLoginManager = new CYBetLoginManager(this, ThirdPlatformType.VK, thirdCallback);
        }
        mNormalLoginManager.login();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Third-party login SDKs return their results through activity results, so the active
        // manager must see them to finish the login.
        if (mNormalLoginManager != null) {
            mNormalLoginManager.onAcvitityResult(this, requestCode, resultCode, data);
        }
        if (isBinding) {
            // The binding flow is started through ThirdPlatformLoginUtil and needs the same
            // results to complete.
            ThirdPlatformLoginUtil.onAcvitityResult(this, requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When exit is not allowed, the back key is consumed and does nothing; every other key
        // takes the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canExit()) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean canExit() {
        // The extra defaults to true, so an intent without it lets the user leave without logging
        // in.
        return getIntent().getBooleanExtra("can_exit_when_not_logged", true);
    }

    /**
     * Signs in to the given platform with ThirdPlatformLoginUtil, then binds that third-party
     * account to the current account through CYBetBindingManager. Errors are reported as BINDING
     * failures and close only this activity; a successful binding closes every SDK screen.
     */
    private void processThirdPartyBinding(final ThirdPlatformType type) {
        switch (type) {
        // VK has no break: it runs VKLoginUtils.init and then continues into the code shared with
        // FaceBook.
        case VK:
            VKLoginUtils.init(this);
        case FaceBook:
            CYBetThirdLoginCallBack thirdLoginCallback = new CYBetThirdLoginCallBack() {

                @Override
                public void onError(final String msg) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Third-party sign-in errors are reported as server errors of the
                            // BINDING operation, and only this activity is closed.
                            AuthorizationErrorCode error = new AuthorizationErrorCode(msg, AuthorizationErrorType.SERVER_RETURN_ERROR);
                            error.setAuthorizationType(CYBetAccountManager.OperationType.BINDING);
                            sCYBetLoginCallback.onGetAuthorizationCodeFailed(CYBetLoginActivity.this, error);
                            finish();
                        }
                    });
                }

                @Override
                public void onComplete(CYBetThirdLoginResult res) {
                    // Result of the binding request: success hands over the authorization and
                    // closes every SDK screen, while failure closes only this activity.
                    CYBetLoginCallback bindingCallback = new CYBetLoginCallback() {

                        @Override
                        public void onGetAuthorizationCodeSuccess(final Activity activity, final AuthorizationResult authorizationResult) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    sCYBetLoginCallback.onGetAuthorizationCodeSuccess(activity, authorizationResult);
                                    ScreenManager.getScreenManager().finishAllActivity();
                                }
                            });
                        }

                        @Override
                        public void onGetAuthorizationCodeFailed(final Activity activity, final AuthorizationErrorCode authorizationErrorCode) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    sCYBetLoginCallback.onGetAuthorizationCodeFailed(activity, authorizationErrorCode);
                                    finish();
                                }
                            });
                        }
                    };
                    // The binding source depends on how the user last logged in: a guest login is
                    // bound directly, an existing third-party login is refused, and any other
                    // login is bound with the saved account name and password.
                    if (CYBetAutoLoginUtil.isGuestLogin(CYBetLoginActivity.this)) {
                        CYBetBindingManager bindingManager = new CYBetBindingManager(CYBetLoginActivity.this, bindingCallback, type, res);
                        bindingManager.binding();
                    } else if (CYBetAutoLoginUtil.isThirdLogin(CYBetLoginActivity.this)) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Binding is refused when the current login is already a
                                // third-party one; the refusal is posted like the other results
                                // and closes this activity.
                                AuthorizationErrorCode error = new AuthorizationErrorCode("You have binding an account",
                                        AuthorizationErrorType.SERVER_RETURN_ERROR);
                                error.setAuthorizationType(CYBetAccountManager.OperationType.BINDING);
                                sCYBetLoginCallback.onGetAuthorizationCodeFailed(CYBetLoginActivity.this, error);
                                finish();
                            }
                        });
                    } else {
                        // The last saved credentials identify the account that the third-party
                        // login is bound to.
                        String name = CYBetAutoLoginUtil.getLastLoginAccountName(CYBetLoginActivity.this);
                        String pass = CYBetAutoLoginUtil.getLastLoginPassword(CYBetLoginActivity.this);
                        CYBetBindingManager bindingManager = new CYBetBindingManager(CYBetLoginActivity.this, bindingCallback, type, res, name, pass);
                        bindingManager.binding();
                    }
                }
            };
            try {
                // 反射调用第三方登录
                Class clazz = Class.forName("com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformLoginUtil");
                Method method = clazz.getMethod("startThirdLogin", ThirdPlatformType.class, Activity.class, CYBetThirdLoginCallBack.class);
                method.invoke(null, type, CYBetLoginActivity.this, thirdLoginCallback);
            } catch (Exception e) {
                // 发生异常调用失败回调
                thirdLoginCallback.onError(e.getMessage());
                CYLog.printStackTrace(e);
            }
            break;

        // Unknow and any other type start nothing, and this activity stays open with no content
        // view.
        default:
            break;
        }
    }
}

/*
 * Lets the user set a new password for an account, taking the account name and sid from the
 * launching intent. onCreate wires two password rows, each with a clear button that appears only
 * while its field has text. The OK button checks length, match and format before handing the
 * password to CYBetResetPasswordManager. Results come back through a wrapper callback that reposts
 * them via mHandler to sCYBetLoginCallback, and on success it closes every screen through
 * ScreenManager.
 */
package com.zenlanor.gamecenter.sdk.component;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybet.platform.sdk.R;
import com.zenlanor.gamecenter.sdk.CYBetResetPasswordManager;
import com.zenlanor.gamecenter.sdk.callback.CYBetLoginCallback;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationResult;
import com.zenlanor.gamecenter.sdk.ui.ToastMaster;
import com.zenlanor.gamecenter.sdk.validate.Validate;

public class CYBetResetPasswordActivity extends BaseActivity implements OnClickListener {

    /**
     * Intent extra key for the account name. The screen needs both this and the sid extra.
     */
    public static final String EXTRA_ACCOUNT = "account";

    /**
     * Intent extra key for the sid that is passed on to CYBetResetPasswordManager with the new
     * password.
     */
    public static final String EXTRA_SID = "sid";

    private EditText mPassword1EditText;
    private EditText mPassword2EditText;
    private ImageView mReturnIcon;
    private Button mOkButton;

    private String mAccountName;
    private String sid;
    private TextView mTitleTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cybet_restpassword_updatepassword);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        sid = getIntent().getStringExtra(EXTRA_SID);
        mAccountName = getIntent().getStringExtra(EXTRA_ACCOUNT);

        // finish() only asks for the activity to close and returns, so the view setup below still
        // runs when either extra is missing or empty.
        if (TextUtils.isEmpty(mAccountName) || TextUtils.isEmpty(sid)) {
            finish();
        }

        LinearLayout item_password1 = (LinearLayout) findViewById(R.id.password1_item);
        // Both rows inflate the same item layout, so the EditText and delete ids repeat; each
        // lookup is scoped to its own row container to get the right views.
        mPassword1EditText = (EditText) item_password1.findViewById(R.id.input_info_edittext);
        mPassword1EditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPassword1EditText.setHint(R.string.cybet_CYBetResetPasswordActivity_password1_hint);
        ((ImageView) item_password1.findViewById(R.id.title)).setImageResource(R.drawable.cybetsdk_ic_password);
        mPassword1ImageButton = item_password1.findViewById(R.id.ib_info_delete);
        mPassword1ImageButton.setOnClickListener(this);
        // The tag links this clear button to its own field, so onClick can handle both buttons in
        // the single ib_info_delete branch.
        mPassword1ImageButton.setTag(mPassword1EditText);
        mPassword1EditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is hidden for empty text and shown for any text, including text
                // set by code, such as the clear button's own setText("").
                if (TextUtils.isEmpty(s)) {
                    mPassword1ImageButton.setVisibility(View.GONE);
                } else {
                    mPassword1ImageButton.setVisibility(View.VISIBLE);
                }
            }
        });

        LinearLayout item_password2 = (LinearLayout) findViewById(R.id.password2_item);
        mPassword2EditText = (EditText) item_password2.findViewById(R.id.input_info_edittext);
        mPassword2EditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPassword2EditText.setHint(R.string.cybet_CYBetResetPasswordActivity_password2_hint);
        ((ImageView) item_password2.findViewById(R.id.title)).setImageResource(R.drawable.cybetsdk_ic_password2);
        mPassword2ImageButton = item_password2.findViewById(R.id.ib_info_delete);
        mPassword2ImageButton.setOnClickListener(this);
        mPassword2ImageButton.setTag(mPassword2EditText);
        mPassword2EditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    mPassword2ImageButton.setVisibility(View.GONE);
                } else {
                    mPassword2ImageButton.setVisibility(View.VISIBLE);
                }
            }
        });
        mOkButton = (Button) findViewById(R.id.ok_button);
        mReturnIcon = (ImageView) findViewById(R.id.return_icon);
        mOkButton.setOnClickListener(this);
        mReturnIcon.setOnClickListener(this);
        mTitleTV = (TextView) findViewById(R.id.title_textview);
        // The title reuses the check-account screen's title string rather than one named for this
        // screen.
        mTitleTV.setText(R.string.cybet_CYBetCheckAccountActivity_mTitleTV_text);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the return icon, both clear buttons and OK, so the action is chosen
        // by view id.
        int id = v.getId();

        if (id == R.id.return_icon) {
            // The cancel callback runs before onBackPressed, so the listener hears of the cancel
            // before this screen closes.
            onCancelCallBack();
            onBackPressed();
            return;
        }
        if (id == R.id.ib_info_delete) {
            // the delete button carries its EditText as tag
            ((EditText) v.getTag()).setText("");
            return;
        }
        if (id == R.id.ok_button) {
            String password1 = mPassword1EditText.getText().toString();
            String password2 = mPassword2EditText.getText().toString();

            // Both fields must be 4 to 20 characters inclusive: "abc" (3) gets the too-short
            // toast, and 21 characters get the too-long toast. The length checks run before the
            // equality check, so mismatched entries that are too short report length first.
            if (password1.length() < 4 || password2.length() < 4) {
                ToastMaster.makeText(this, R.string.cybet_CYBetLoginActivity_login_error_account_pwd_error_short,
                        2000);
                return;
            }
            if (password1.length() > 20 || password2.length() > 20) {
                ToastMaster.makeText(this, R.string.cybet_CYBetLoginActivity_login_error_account_pwd_error_long,
                        2000);
                return;
            }

            if (!password1.equals(password2)) {
                ToastMaster.makeText(this, R.string.cybet_CYBetResetPasswordActivity_passwords_not_equal, 2000);
                return;
            }
            // Only password1 goes through Validate.checkPassword, because the check above has
            // already shown that password2 is identical.
            if (!Validate.checkPassword(password1)) {
                ToastMaster.makeText(this, R.string.cybet_CYBetLoginActivity_login_error_pwd_invalidate, 2000);
                return;
            }
            
            // Results are posted through mHandler rather than forwarded directly, so
            // sCYBetLoginCallback is called from mHandler's thread whatever thread the manager
            // reports on.
            CYBetLoginCallback overrideListener = new CYBetLoginCallback() {
                @Override
                public void onGetAuthorizationCodeSuccess(final Activity activity, final AuthorizationResult result) {
                	mHandler.post(new Runnable() {
						@Override
						public void run() {
							sCYBetLoginCallback.onGetAuthorizationCodeSuccess(activity, result);
		                    // Only success tears down all activities; on failure this screen stays
		                    // open so the user can retry.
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
            // Only password1 is sent, since it equals password2 by this point.
            new CYBetResetPasswordManager(this, overrideListener, mAccountName, password1, sid).startResetPassword();
            return;
        }
    }

    /**
     * The clear-button views are assigned in onCreate and read by the text watchers and onClick;
     * they are set before any text change or click can occur.
     */
    View mPassword1ImageButton;
    View mPassword2ImageButton;
}

/*
 * Lets the user enter an account name, checks it locally, and asks CYBetCheckAccountManager
 * whether it can go on to a password reset. onCreate wires a clear button and a text watcher to
 * the account field and prefills it from the "account_name" extra. onClick handles the back icon,
 * the clear button and OK. On OK the text is stored in mAccountName, validated, and passed with a
 * callback to the manager. An available result opens CYBetResetPasswordActivity with the returned
 * info and that name; any other outcome is shown as a toast through mHandler.
 */
package com.zenlanor.gamecenter.sdk.component;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybet.platform.sdk.R;
import com.zenlanor.gamecenter.sdk.CYBetCheckAccountManager;
import com.zenlanor.gamecenter.sdk.callback.CYBetCheckAccountCallback;
import com.zenlanor.gamecenter.sdk.ui.ToastMaster;
import com.zenlanor.gamecenter.sdk.validate.Validate;

/**
 * 检测账号activity
 *
 */
public class CYBetCheckAccountActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * 各类组件
     */
    private EditText mAccountEditText;
    private Button mOkButton;
    private ImageView mReturnIcon;
    private TextView mTitleTV;
    /**
     * Clear button inside the account row, kept as a field so the text watcher can show or hide
     * it.
     */
    View accountImageButton;

    /**
     * Set on each OK press; the check callback reads this field rather than a local copy, so a
     * later press overwrites the name the reset screen receives.
     */
    String mAccountName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cybet_restpassword_accountcheck);
        // Keeps the keyboard closed when the screen opens, even when the account field is
        // prefilled.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        /**
         * 获取各类组件
         */
        LinearLayout accountLayout = (LinearLayout)findViewById(R.id.account_item);
        mAccountEditText = (EditText) accountLayout.findViewById(R.id.input_info_edittext);

        
        mAccountEditText.setHint(R.string.cybet_CYBetCheckAccountActivity_mAccountEditText_hint);

        ((ImageView) accountLayout.findViewById(R.id.title)).setImageResource(R.drawable.cybetsdk_ic_account);

        accountImageButton = accountLayout.findViewById(R.id.ib_info_delete);
        accountImageButton.setOnClickListener(this);
        // The button carries its EditText as its tag so onClick can clear the field through the
        // tag alone, since delete buttons in these row layouts share the id ib_info_delete.
        accountImageButton.setTag(mAccountEditText);

        // The watcher is registered before the intent prefill below, so setting the prefilled name
        // also fires afterTextChanged and shows the clear button.
        mAccountEditText.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while there is text; empty or cleared input hides it
                // with GONE.
                if(TextUtils.isEmpty(s)){
                    accountImageButton.setVisibility(View.GONE);
                }else{
                    accountImageButton.setVisibility(View.VISIBLE);
                }
            }
        });
        
        mOkButton = (Button) findViewById(R.id.ok_button);

        mReturnIcon = (ImageView) findViewById(R.id.return_icon);

        mOkButton.setOnClickListener(this);
        mReturnIcon.setOnClickListener(this);

        mTitleTV = (TextView) findViewById(R.id.title_textview);
        mTitleTV.setText(R.string.cybet_CYBetCheckAccountActivity_mTitleTV_text);

        /**
         * 获取intent
         */
        Intent intent = getIntent();
        // Stays null when there is no intent or no "account_name" extra; null and empty both leave
        // the field untouched.
        String accountName = null;
        if (intent != null) {
            accountName = intent.getStringExtra("account_name");
        }

        /**
         * 如果intent中带有账号，则将其填入账号编辑框中
         */
        if (!TextUtils.isEmpty(accountName)) {
            mAccountEditText.setText(accountName);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.return_icon) {// 触发返回键
            // The inherited cancel callback runs before the screen closes.
            onCancelCallBack();
            onBackPressed();
            
        }else if (id == R.id.ib_info_delete) {// 清除内容
            ((EditText) v.getTag()).setText("");
            
        }else if (id == R.id.ok_button) {// 提交校验
            // The text is not trimmed, so leading or trailing spaces count toward the length
            // limits.
            mAccountName = mAccountEditText.getText().toString();

            // Checks run in order and stop at the first failure: empty name, then under 4 or over
            // 30 characters, then Validate.checkUserName. For example, "abc" gives the too-short
            // toast, while "abcd" goes on to the format check.
            if (TextUtils.isEmpty(mAccountName)) {
                ToastMaster.makeText(this, R.string.cybet_CYBetLoginActivity_login_error_account_null, 2000);
            }else if(mAccountName.length()<4){
                ToastMaster.makeText(this, R.string.cybet_CYBetLoginActivity_login_error_account_username_error_short, 2000);
            }else if(mAccountName.length()>30){
                ToastMaster.makeText(this, R.string.cybet_CYBetLoginActivity_login_error_account_username_error_long, 2000);
            }else if(!Validate.checkUserName(mAccountName)){
                ToastMaster.makeText(this, R.string.cybet_CYBetLoginActivity_login_error_account_invalidate, 2000);
            }else {
                CYBetCheckAccountCallback cbCheckAccount = new CYBetCheckAccountCallback(){
                    @Override
                    public void onChecked(boolean available, final String info) {
                        // When available, info is passed on as the "sid" extra and the validated
                        // name as "account". SINGLE_TOP with CLEAR_TOP reuses an existing reset
                        // screen in the task and removes the activities above it instead of adding
                        // another.
                        if (available) {
                            Intent resetPassword = new Intent(CYBetCheckAccountActivity.this,CYBetResetPasswordActivity.class);
                            resetPassword.putExtra("sid", info);
                            resetPassword.putExtra("account", mAccountName);
                            resetPassword.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            CYBetCheckAccountActivity.this.startActivity(resetPassword);
                            
                        } else {
                            // Both failure paths hand the toast to mHandler instead of showing it
                            // from the callback directly; here info is the message text.
                            mHandler.post(new Runnable() {
                                public void run() {
                                    ToastMaster.makeText(CYBetCheckAccountActivity.this, info, Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                    @Override
                    public void onError(final String errorMessage) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                ToastMaster.makeText(CYBetCheckAccountActivity.this, errorMessage, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                };
                // A new manager is built for each valid submission, holding this activity, the
                // callback and the name.
                CYBetCheckAccountManager cbManager = new CYBetCheckAccountManager(this, cbCheckAccount, mAccountName);
                cbManager.checkAccount();
            }
        }
    }

}

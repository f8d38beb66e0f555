/*
 * Checks an account name with the server by posting it, together with the device IMEI and user ID,
 * to the pwdResetable endpoint. The answer comes back through CYBetCheckAccountCallback as a
 * yes/no result or an error. Unlike the login managers it has no base class and no retry. The
 * constructor stores the activity, callback and name, and checkAccount() sends one request whose
 * anonymous listener maps the reply to onChecked or onError.
 */
package com.zenlanor.gamecenter.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.cybet.platform.sdk.R;
import com.zenlanor.gamecenter.sdk.callback.CYBetCheckAccountCallback;
import com.zenlanor.gamecenter.sdk.constant.Constants;
import com.zenlanor.gamecenter.sdk.http.SdkHttpTask;
import com.zenlanor.gamecenter.sdk.model.ResultInfo;
import com.zenlanor.gamecenter.sdk.model.SdkHttpListener;
import com.zenlanor.gamecenter.sdk.model.bean.CYBetHttpResponse;
import com.zenlanor.gamecenter.sdk.ui.ToastMaster;
import com.zenlanor.gamecenter.sdk.util.CyouUtil;
import com.zenlanor.gamecenter.sdk.util.ProgressUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 检测用户名管理器
 */
public class CYBetCheckAccountManager {

    private String mAccountName;
    /**
     * 上下文
     */
    Activity mActivity;
    /**
     * 检测用户名回调
     */
    CYBetCheckAccountCallback mCYBetCheckAccountCallback;

    /**
     * 初始化一个检测用户名管理器
     * @param activity  当前界面
     * @param cyBetCheckAccountCallback  检测用户名回调
     * @param userName  用户名
     */
    public CYBetCheckAccountManager(Activity activity, CYBetCheckAccountCallback cyBetCheckAccountCallback, String userName) {

        // A null argument throws at once, with the message read through CYBetController.sActivity,
        // which must already be set.
        if (activity == null || cyBetCheckAccountCallback == null || userName == null) {
            throw new NullPointerException(CYBetController.sActivity.getString(R.string.cybet_CYBetBindingManager_param_null));
        }
        mActivity = activity;
        mCYBetCheckAccountCallback = cyBetCheckAccountCallback;
        mAccountName = userName;
    }

    /**
     * 开始检测用户名
     */
    public void checkAccount ()
    {
        // Without a network, the error goes to the callback and a toast shows for 2000 ms. No
        // dialog or request is started.
        if (!CyouUtil.isNetworkAvailable(mActivity)) {
            mCYBetCheckAccountCallback.onError(mActivity
                    .getString(R.string.cybet_network_error));
            ToastMaster.makeText(mActivity, R.string.cybet_network_error, 2000);
        } else {
            ProgressUtil.show(mActivity,
                    R.string.cybet_checkAccount_progressDialog_title, R.string.cybet_checkAccount_progressDialog_message);

            HashMap<String, String> params = new HashMap<String, String>();
            String url = Constants.IP_ADDRESS + "/register/pwdResetable";
            params.put("username", mAccountName);
            params.put("imei", CyouUtil.getIMEI(mActivity));
            params.put("unionKey", CyouUtil.getUSERID(mActivity));
            SdkHttpTask.doPost(url, params, new SdkHttpListener() {

                @Override
                public void onResponse(CYBetHttpResponse response) {
                    // The dialog is dismissed first so that it closes on every outcome, including
                    // parse failures.
                    ProgressUtil.dismiss();
                    String result = response.getResponse();
                    // An empty or absent body is reported with the network error text.
                    if (!TextUtils.isEmpty(result))
                    {
                        try
                        {

                            JSONObject jsonObject = new JSONObject(result);
                            ResultInfo resultInfo = ResultInfo.parseJson(jsonObject);
                            // Only the exact strings true and false count as an answer; any other
                            // result passes the server message to onError. For example, result
                            // true with message ok calls onChecked(true, "ok").
                            if(resultInfo.mResult.equals("true"))
                            {
                                mCYBetCheckAccountCallback.onChecked(true,resultInfo.mMessage);
                            }
                            else if(resultInfo.mResult.equals("false"))
                            {
                                mCYBetCheckAccountCallback.onChecked(false,resultInfo.mMessage);
                            }
                            else
                            {
                                mCYBetCheckAccountCallback.onError(resultInfo.mMessage);
                            }

                        }
                        catch (Throwable e) {
                            mCYBetCheckAccountCallback.onError(mActivity
                                    .getString(R.string.cybet_network_error));
                        }
                    }
                    else
                    {
                        mCYBetCheckAccountCallback.onError(mActivity
                                .getString(R.string.cybet_network_error));
                    }
                }
            });
        }
    }

}

/*
 * Bridges the game's native payment layer and the CYBet SDK. Static entry points, called with an
 * id and an Activity, route to one lazily created singleton that starts SDK login, account switch,
 * upgrade, register, Facebook login, friend invites and a Facebook Like button. SDK callbacks
 * store the authorization code, map the operation type to a numeric login type in
 * loginTypePending, and report results through PaymentNativeExports. Tokens can be exchanged over
 * HTTP with the server chosen by setCYServer, and are kept as JSON in CYPay.json in the app's
 * files directory, merged with any existing content. onSDKInit must run first: it sets the server
 * mode, parses the client credentials and builds the hidden Like layout that show and hide later
 * toggle.
 */
package com.cybelix.game.client.payment.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.lorviren.wrapper.BelugaTracker;
import com.zenlanor.cyanalytics.log.CYLog;
import com.zenlanor.gamecenter.sdk.CYBetAccountManager.OperationType;
import com.zenlanor.gamecenter.sdk.CYBetController;
import com.zenlanor.gamecenter.sdk.CYBetController.CyBetMode;
import com.zenlanor.gamecenter.sdk.callback.CYBetLoginCallback;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode.AuthorizationErrorType;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationResult;
import com.zenlanor.gamecenter.sdk.friend.bean.CYBetFriendErrorInfo;
import com.zenlanor.gamecenter.sdk.friend.bean.FriendInfo;
import com.zenlanor.gamecenter.sdk.friend.callback.CYBetGetFriendsListCallBack;
import com.zenlanor.gamecenter.sdk.friend.callback.CYBetInviteFriendsCallBack;
import com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformType;
import com.zenlanor.gamecenter.sdk.ui.ToastMaster;
import com.zenlanor.gamecenter.utils.FacebookUtils;
import com.zenlanor.gamecenter.utils.FacebookUtils.LikeResult;
import com.zenlanor.gamecenter.utils.FacebookUtils.LikeResultListener;
import com.mimeren.browser.http.HttpHelper;
import com.mimeren.browser.task.Logger;
import com.facebook.AppEventsLogger;
import com.cybelix.game.android.app.AppConfig;
import com.cybelix.game.android.app.CommonSettings;
import com.cybelix.game.android.app.GameActivityBase;
import com.cybelix.game.android.app.PaymentSetting;
import com.cybelix.game.client.payment.PaymentNativeExports;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CYLogin {

    /**
     * Selects which of two server modes and base addresses setCYServer stores.
     */
    enum CYServer {
        HK_TEST, OFFICIAL
    }

    /**
     * One-method callback that requestCYBetServer invokes with a non-empty response body.
     */
    interface ChangyouCallback {
        void onResponse(String data);
    }

    /**
     * Created lazily by getInstance and then shared by every static entry point.
     */
    private static CYLogin instance = null;
    private final boolean TRACKLOGIN = false;

    /**
     * Numeric login types written to loginTypePending by setLoginType and saved as "loginType" in
     * CYPay.json.
     */
    private static final int GUEST_LOGIN = 0;
    private static final int REGULAR_LOGIN = 1;
    private static final int FACEBOOK_LOGIN = 2;
    private static final int FACEBOOK_LOGIN_SUCCESS = 0;

    static final String TAG = CYLogin.class.getSimpleName();

    /**
     * Last login type read from CYPay.json; onSDKLoginType returns it, and it starts at 0 when
     * nothing has been read.
     */
    private static int loginTypeSuccess = FACEBOOK_LOGIN_SUCCESS;
    /**
     * Login type of the current session. It is -1 until setLoginType runs or readTokensFromFile
     * copies the stored type in, and it is both sent to native code and written to the file.
     */
    static int loginTypePending = -1;

    /**
     * clientID, clientSecret, appKey, pushId, likeSite and facebookAppId are filled from the
     * pipe-separated payment params in initSDK; each stays null when its token is missing.
     */
    static String clientID = null;
    private static String clientSecret = null;
    private static String pushId = null;
    private static String likeSite = null;
    private static String facebookAppId = null;
    /**
     * Set by setCYServer before initSDK passes cyBetMode to CYBetController.init, and before any
     * request builds a URL from cyServerAddr.
     */
    private static CyBetMode cyBetMode = null;
    private static String cyServerAddr = null;

    /**
     * Public user fields, set only by parseUserInfo on a response without an error key.
     */
    public static String appKey = null;
    public static String thirdUserId = null;
    public static String nickname = null;
    public static String username = null;
    public static String userinfo = null;

    /**
     * Container and bottom-right placement for the Facebook Like button. Both are built once in
     * initFBLikeLayout, and showFBLike and hideFBLike assume initSDK has already created them.
     */
    private static RelativeLayout layout = null;
    private static LayoutParams params = null;

    /**
     * Last authorization code from either login callback; getToken sends it as the code parameter.
     */
    String authorizationCode = null;
    private String refreshToken = null;
    private String accessToken = null;
    /**
     * Set to SUCCESS or FALSE by the parse methods and only ever logged.
     */
    private String loginResult = null;

    private CYBetLoginCallback facebookLoginCallback = new CYBetLoginCallback() {

        @Override
        public void onGetAuthorizationCodeSuccess(Activity activity, AuthorizationResult result) {
            authorizationCode = result.getAuthorizationCode();
            OperationType type = result.getAuthorizationType();
            setLoginType(type);

            // Reports success with status 0, the mapped login type, option 3 and "code|clientID".
            // For example, code abc with client 42 gives "abc|42".
            PaymentNativeExports.onCommunityFinishedSafe(0,
                    loginTypePending, kCommunityOptionCYPayFacebookLogin, authorizationCode + "|" + clientID);
        }

        @Override
        public void onGetAuthorizationCodeFailed(Activity activity, AuthorizationErrorCode code) {
            // Failure is reported from a posted Runnable with status 1 and an empty payload, and
            // the provider id looked up by name takes the place of the login type.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    PaymentNativeExports.onCommunityFinishedSafe(1,
                            PaymentSetting.getSharedInstance().getProviderByName("PayOrder_CYPay"),
                            kCommunityOptionCYPayFacebookLogin, "");
                }
            });

        }

    };

    /**
     * Shared by autoLogin, account switch, upgrade and register, so all of them report through
     * onPaymentLoginFinishedSafe.
     */
    private CYBetLoginCallback autoLoginCallback = new CYBetLoginCallback() {

        @Override
        public void onGetAuthorizationCodeSuccess(Activity activity, AuthorizationResult result) {
            authorizationCode = result.getAuthorizationCode();
            OperationType type = result.getAuthorizationType();
            setLoginType(type);

            PaymentNativeExports.onPaymentLoginFinishedSafe(loginTypePending, true, authorizationCode, clientID);
        }

        @Override
        public void onGetAuthorizationCodeFailed(Activity activity, AuthorizationErrorCode code) {
            // Every failure is tracked with value 1001, next to the 1000 that onSDKInit tracks.
            BelugaTracker.trackEvent("payment", "payment_login", "cypay", 1001);

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // A toast is shown for every error type except PARAM_ERROR. Only USER_CANCELED
                    // also tells native code that login failed, passing the provider id and a null
                    // code and client id, so other failures send no result.
                    if (!code.getErrorType().equals(AuthorizationErrorType.PARAM_ERROR)) {
                        Toast.makeText(activity, code.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }

                    if (code.getErrorType().equals(AuthorizationErrorType.USER_CANCELED)) {
                        PaymentNativeExports.onPaymentLoginFinishedSafe(PaymentSetting.getSharedInstance()
                                .getProviderByName("PayOrder_CYPay"), false, null, null);
                    }
                }
            });
        }
    };

    /**
     * Package-private so the static inviteFriends can reach it through the instance.
     */
    CYBetInviteFriendsCallBack inviteFacebookFriendsCallback = new CYBetInviteFriendsCallBack() {

        @Override
        public void onError(CYBetFriendErrorInfo info) {
            Logger.debug(TAG, "inviteFriends failed : " + info.getErrorMessage());
            PaymentNativeExports.onInviteFriendsFinishedSafe(false);
        }

        @Override
        public void onSuccess() {
            PaymentNativeExports.onInviteFriendsFinishedSafe(true);
        }

    };

    private CYBetGetFriendsListCallBack friendsListCallback = new CYBetGetFriendsListCallBack() {

        @Override
        public void onError(CYBetFriendErrorInfo info) {
            Toast.makeText(GameActivityBase.getInstance(), info.getErrorMessage(), Toast.LENGTH_SHORT).show();
            PaymentNativeExports.onRequestInvitableFacebookFriendsListFinishedSafe(false, null);
        }

        @Override
        public void onComplete(List<FriendInfo> friendInfos) {
            // Copies the list into an array because the native callback takes FriendInfo[]; an
            // empty list yields an empty array and still reports success.
            FriendInfo[] arrayInfos = new FriendInfo[friendInfos.size()];
            for (int i = 0; i < arrayInfos.length; i++) {
                arrayInfos[i] = friendInfos.get(i);
            }
            PaymentNativeExports.onRequestInvitableFacebookFriendsListFinishedSafe(true, arrayInfos);
        }

    };

    /**
     * Command values for onSDKLoginCommunity; 3 is also echoed back in the Facebook login result.
     */
    private static final int kCommunityOptionCYPayFacebookLogin = 3;
    private static final int kCommunityOptionShowFBLike = 4;
    private static final int kCommunityOptionHideFBLike = 5;

    public static CYLogin getInstance() {
        if (instance == null) {
            instance = new CYLogin();
        }
        return instance;
    }

    /**
     * Fixes the server to OFFICIAL before initSDK, so that cyBetMode is already set when
     * CYBetController.init reads it. The id argument is not used.
     */
    public static void onSDKInit(int id, Activity activity) {
        getInstance().setCYServer(CYServer.OFFICIAL);

        getInstance().initSDK(activity);

        BelugaTracker.trackEvent("payment", "payment_init", "cypay", 1000);
    }

    private void setCYServer(CYServer server) {
        // Both fields come from the same choice, so the mode and the base address always match.
        cyBetMode = server == CYServer.OFFICIAL ? CyBetMode.Official : CyBetMode.HK_test;
        cyServerAddr = server == CYServer.OFFICIAL ? "http://pf.open.platform.example"
                : "http://203.0.113.10:8080/bet-platform";
    }

    public static void onSDKLogin(int id, Activity activity) {
        getInstance().autoLogin(activity);
    }

    /**
     * Does nothing, so logout leaves the stored tokens and login type in place.
     */
    public static void onSDKLogout(int id, Activity activity) {
    }

    public static void onSDKSwitch(int id, Activity activity) {
        getInstance().doSDKSwitch(activity);
    }

    public static void onSDKUpdate(int id, Activity activity) {
        getInstance().doSDKUpdate(activity);
    }

    public static void onSDKRegister(int id, Activity activity) {
        getInstance().doSDKRegister(activity);
    }

    public static void onSDKLoginCommunity(int id, int cmd, String param, Activity activity) {
        CYLogin instance = getInstance();
        // Commands other than 3, 4 and 5 are ignored, and param is never read.
        switch (cmd) {
            case kCommunityOptionCYPayFacebookLogin:
                instance.doFacebookLogin(activity);
                break;
            case kCommunityOptionShowFBLike:
                instance.showFBLike();
                break;
            case kCommunityOptionHideFBLike:
                instance.hideFBLike();
                break;
        }
    }

    private void initSDK(Activity activity) {
        String settings = CommonSettings.getSharedInstance().getPaymentThirdParams();
        if (!TextUtils.isEmpty(settings)) {
            try {
                // split takes a regex, so the pipe is escaped. "a|b|c|d" sets clientID,
                // clientSecret, appKey and pushId and leaves likeSite and facebookAppId null; with
                // fewer than three tokens nothing is assigned.
                String[] tokens = settings.split("\\|");
                assert (tokens.length > 3);
                if (tokens.length >= 3) {
                    clientID = tokens[0];
                    clientSecret = tokens[1];
                    appKey = tokens[2];
                }
                if (tokens.length >= 4) {
                    pushId = tokens[3];
                }
                if (tokens.length >= 5) {
                    likeSite = tokens[4];
                }
                if (tokens.length >= 6) {
                    facebookAppId = tokens[5];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs even when settings were empty, in which case clientID and pushId are still null
        // here.
        CYBetController.init(activity, clientID, cyBetMode);
        CYBetController.setShowLoadingProgressDialog(false);
        CYBetController.initGCMPush(pushId);
        // The Like layout is built and added hidden here, which showFBLike and hideFBLike rely on.
        initFBLike();
        // Facebook app events are activated only when a sixth token was supplied.
        if (!TextUtils.isEmpty(facebookAppId)) {
            AppEventsLogger.activateApp(GameActivityBase.getInstance(), facebookAppId);
        }
        CYLog.setDebug(false);
    }

    /**
     * Milliseconds since the epoch as a decimal string, used to timestamp log lines.
     */
    private String getCurrentTime() {
        Long tsLong = Long.valueOf(System.currentTimeMillis());
        return tsLong.toString();
    }

    private void writeLogToFile(String log) {
        // Each call appends one line, "log<TAB>millis", to loginlog.txt under the "log" cache
        // path; the true flag opens the file in append mode. On IOException the line is dropped.
        String data = log + "\t" + getCurrentTime() + "\n";

        BufferedWriter out;
        try {
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(AppConfig.getInstance()
                    .getCachePath("log") + "/loginlog.txt", true)));
            out.write(data);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void autoLogin(final Activity activity) {
        CYBetController.autoLogin(activity, autoLoginCallback);
    }

    private void doFacebookLogin(final Activity activity) {
        CYBetController.startThirdLoginProcess(activity, facebookLoginCallback, ThirdPlatformType.FaceBook);
    }

    /**
     * GUEST_AUTO_LOGIN maps to 0, BINDING and THIRD_PARTY_LOGIN map to 2, and every other
     * operation type, such as USER_LOGIN or REGISTER, maps to 1.
     */
    final void setLoginType(OperationType type) {
        if (type.equals(OperationType.GUEST_AUTO_LOGIN)) {
            loginTypePending = GUEST_LOGIN;
        } else if (type.equals(OperationType.BINDING) || type.equals(OperationType.THIRD_PARTY_LOGIN)) {
            loginTypePending = FACEBOOK_LOGIN;
        } else {
            loginTypePending = REGULAR_LOGIN;
        }
    }

    /**
     * Order matters: getUserInfo reads accessToken, which getToken's synchronous request sets only
     * on success, so after a failed exchange the previous token is sent.
     */
    private void getTokenAndUserinfo() {
        getToken();
        getUserInfo();
    }

    /**
     * Exchanges authorizationCode for tokens with the authorization_code grant; all parameters,
     * including the client secret, go into the query string.
     */
    private void getToken() {
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("client_id", clientID));
        pairs.add(new BasicNameValuePair("client_secret", clientSecret));
        pairs.add(new BasicNameValuePair("grant_type", "authorization_code"));
        pairs.add(new BasicNameValuePair("scope", "read,write"));
        pairs.add(new BasicNameValuePair("redirect_uri", "none"));
        pairs.add(new BasicNameValuePair("code", authorizationCode));
        requestCYBetServer(cyServerAddr + "/oauth/token", pairs, new ChangyouCallback() {
            @Override
            public void onResponse(String data) {
                parseTokens(data);
            }
        });
    }

    private void getUserInfo() {
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token", accessToken));
        requestCYBetServer(cyServerAddr + "/oauth/userInfo", pairs, new ChangyouCallback() {
            @Override
            public void onResponse(String data) {
                parseUserInfo(data);
            }
        });
    }

    @SuppressWarnings("unused")
    private void refreshTokens() {
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        pairs.add(new BasicNameValuePair("client_id", clientID));
        pairs.add(new BasicNameValuePair("client_secret", clientSecret));
        pairs.add(new BasicNameValuePair("grant_type", "refresh_token"));
        pairs.add(new BasicNameValuePair("scope", "read,write"));
        pairs.add(new BasicNameValuePair("redirect_uri", "none"));
        pairs.add(new BasicNameValuePair("refresh_token", refreshToken));
        requestCYBetServer(cyServerAddr + "/oauth/token", pairs, new ChangyouCallback() {
            @Override
            public void onResponse(String data) {
                parseTokens(data);
            }
        });
    }

    private void requestCYBetServer(String address, List<NameValuePair> pairs, ChangyouCallback callback) {

        // Parameters are URL-encoded as UTF-8 and appended after "?". The request runs on the
        // calling thread, and the callback fires synchronously, only for a non-empty body. I/O
        // failures are printed and the callback is skipped, so callers see no error.
        String fullAddress = address + "?" + URLEncodedUtils.format(pairs, "utf-8");
        try {
            String data = HttpHelper.readString(HttpHelper.execute(fullAddress).entity);
            if (!TextUtils.isEmpty(data)) {
                callback.onResponse(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * A body with an error key only sets loginResult. Otherwise both tokens are taken, with
     * optString turning missing ones into empty strings, and saved to CYPay.json. Malformed JSON
     * leaves the previous tokens.
     */
    final void parseTokens(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                if (json.has("error")) {
                    loginResult = "FALSE";
                } else {
                    accessToken = json.optString("access_token");
                    refreshToken = json.optString("refresh_token");
                    writeTokensToFile();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.debug(TAG, "access_token received: " + !TextUtils.isEmpty(accessToken));
            Logger.debug(TAG, "refresh_token received: " + !TextUtils.isEmpty(refreshToken));
        }
    }

    /**
     * On success, userinfo is built as "id|nickname|username|clientID": id 7, nickname Bo,
     * username bo1 and client 42 give "7|Bo|bo1|42". A missing id becomes "0" through optInt.
     */
    final void parseUserInfo(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                if (json.has("error")) {
                    loginResult = "FALSE";
                } else {
                    loginResult = "SUCCESS";
                    JSONObject info = json.optJSONObject("info");
                    thirdUserId = Integer.toString(info.optInt("id"));
                    nickname = info.optString("nickname");
                    username = info.optString("username");
                    userinfo = thirdUserId + "|" + nickname + "|" + username + "|" + clientID;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.debug(TAG, "userinfo = " + userinfo);
        Logger.debug(TAG, "userinfo result =" + loginResult);
    }

    /**
     * Read-modify-write of CYPay.json: it creates the file if absent, reads it whole, treats empty
     * content as {}, and overwrites access_token, refresh_token and loginType while keeping any
     * other keys. putOpt skips null tokens, so a null value leaves the stored one unchanged.
     */
    private void writeTokensToFile() {
        Activity activity = GameActivityBase.getInstance();
        try {
            File f = new File(activity.getFilesDir() + "/CYPay.json");
            f.createNewFile();

            FileInputStream fin = activity.openFileInput("CYPay.json");
            // available() serves as the file size, so the whole file is read in one call.
            byte[] buffer = new byte[fin.available()];
            fin.read(buffer);
            String existingJSON = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();

            if (existingJSON.equals("")) {
                existingJSON = "{}";
            }
            JSONObject prevToken = new JSONObject(existingJSON);
            prevToken.putOpt("access_token", accessToken);
            prevToken.putOpt("refresh_token", refreshToken);
            prevToken.put("loginType", loginTypePending);

            String text = prevToken.toString();

            byte[] data = text.getBytes("UTF-8");

            // MODE_PRIVATE truncates the file and rewrites it with the merged JSON.
            FileOutputStream fout = activity.openFileOutput("CYPay.json", Context.MODE_PRIVATE);
            fout.write(data);
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the file exists and parses; an empty file fails to parse. Missing
     * keys give empty tokens and login type 0, and the stored type becomes loginTypePending only
     * if no login this session has set it yet.
     */
    private boolean readTokensFromFile() {
        Activity activity = GameActivityBase.getInstance();
        boolean result = false;
        try {
            File f = new File(activity.getFilesDir() + "/CYPay.json");
            if (f.exists()) {
                FileInputStream fin = activity.openFileInput("CYPay.json");
                byte[] buffer = new byte[fin.available()];
                fin.read(buffer);
                String existingJSON = EncodingUtils.getString(buffer, "UTF-8");
                fin.close();
                JSONObject prevToken = new JSONObject(existingJSON);
                accessToken = prevToken.optString("access_token");
                refreshToken = prevToken.optString("refresh_token");

                loginTypeSuccess = prevToken.optInt("loginType");
                if (loginTypePending == -1) {
                    loginTypePending = loginTypeSuccess;
                }
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Switch, upgrade and register all reuse autoLoginCallback, so they report like an automatic
     * login.
     */
    private void doSDKSwitch(Activity activity) {
        CYBetController.startChangeAccountProcess(activity, autoLoginCallback);
    }

    private void doSDKUpdate(Activity activity) {
        CYBetController.startUpdateAccountProcess(activity, autoLoginCallback);
    }

    private void doSDKRegister(Activity activity) {
        CYBetController.startRegisterProcess(activity, autoLoginCallback);
    }

    @SuppressWarnings("unused")
    private void toastLoginSuccess(OperationType type, Activity activity) {
        if (type.equals(OperationType.BINDING)) {
            ToastMaster.makeText(activity, "bind facebook success!", 4000);
        }

        if (type.equals(OperationType.UPDATE_ACCOUNT)) {
            ToastMaster.makeText(activity, "upgrade account success!", 4000);
        }

        if (type.equals(OperationType.THIRD_PARTY_LOGIN)) {
            ToastMaster.makeText(activity, "facebook login success!", 4000);
        }

        if (type.equals(OperationType.REGISTER)) {
            ToastMaster.makeText(activity, "reigster account success!", 4000);
        }

        if (type.equals(OperationType.RESER_PASSWORD)) {
            ToastMaster.makeText(activity, "reset password success!", 4000);
        }

        if (type.equals(OperationType.USER_LOGIN)) {
            ToastMaster.makeText(activity, "login success!", 4000);
        }

        if (type.equals(OperationType.CHANGE_ACCOUNT)) {
            ToastMaster.makeText(activity, "change account success!", 4000);
        }
    }

    /**
     * Refreshes loginTypeSuccess from the file when it exists and returns it. Without a file it
     * returns the last value read, or 0 if none was read.
     */
    public static int onSDKLoginType() {
        File f = new File(GameActivityBase.getInstance().getFilesDir() + "/CYPay.json");
        if (f.exists()) {
            getInstance().readTokensFromFile();
        }
        return loginTypeSuccess;
    }

    /**
     * Posted to the UI thread before calling the SDK; the result arrives through
     * inviteFacebookFriendsCallback.
     */
    public static void inviteFriends(final String friendIDs, final String message) {
        GameActivityBase.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CYBetController.inviteFriends(ThirdPlatformType.FaceBook, friendIDs, message,
                        getInstance().inviteFacebookFriendsCallback);
            }
        });
    }

    /**
     * The result arrives later through friendsListCallback; id and activity are not used.
     */
    public static void requestInvitableFriendsList(int id, Activity activity) {
        CYBetController.getInvitableFriends(ThirdPlatformType.FaceBook, getInstance().friendsListCallback);
    }

    private void initFBLikeLayout() {
        Activity activity = GameActivityBase.getInstance();
        int heightPixels = activity.getResources().getDisplayMetrics().heightPixels;
        layout = new RelativeLayout(activity);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Top and bottom margins are one eighth of the screen height: on a 1920-pixel-tall display
        // the button sits 240 pixels above the bottom edge, flush with the right edge.
        params.setMargins(0, heightPixels / 8, 0, heightPixels / 8);
    }

    private void initFBLike() {
        initFBLikeLayout();
        // The layout must exist first, because initFBLikeButton passes layout and params to the
        // SDK.
        initFBLikeButton();
    }

    private void initFBLikeButton() {
        FacebookUtils.initLikeButton(GameActivityBase.getInstance(), layout, params, likeSite, new LikeResultListener() {
            @Override
            public void onError(LikeResult result) {
                // Like errors are only logged and do not change the layout or notify native code.
                Logger.error("onError", "result: " + result.error_code + " " + result.error_description + " "
                        + result.error_reason);
            }
        });
        // Starts hidden and is added over the activity's content, so it needs no host view.
        layout.setVisibility(View.GONE);
        GameActivityBase.getInstance().addContentView(layout, params);
    }

    private void showFBLike() {
        layout.setVisibility(View.VISIBLE);
    }

    private void hideFBLike() {
        layout.setVisibility(View.GONE);
    }

    public final String getAccessToken() {
        return accessToken;
    }

    /**
     * Lets native code store tokens directly. Both fields are overwritten before saving, and
     * loginTypePending is saved alongside with whatever value it holds.
     */
    public static void writeTokenToFile(String access_token, String refresh_token) {
        CYLogin handler = CYLogin.getInstance();
        handler.accessToken = access_token;
        handler.refreshToken = refresh_token;
        handler.writeTokensToFile();
    }

    /**
     * Returns "access|refresh" after a successful read, so tokens x and y give "x|y", or an empty
     * string when the file is missing or does not parse.
     */
    public static String readTokenFromFile() {
        CYLogin handler = CYLogin.getInstance();
        if (handler.readTokensFromFile()) {
            return handler.accessToken + "|" + handler.refreshToken;
        }
        return "";
    }

    public static void trackThirdPartyLoginWithUid(String uid) {
        // Passes the uid and the fixed value 1000L to the SDK's login tracking.
        CYBetController.trackLogin(uid, 1000L);
    }
}

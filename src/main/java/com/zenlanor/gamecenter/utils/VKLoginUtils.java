/*
 * Wraps VK login for the game center. init sets up the VK SDK with an app id taken from the
 * manifest meta-data. startLogin clears cookies and any held token, then asks VK to authorize, and
 * one static listener forwards the outcome to the callback that startLogin stored. The lifecycle
 * methods hand activity events to VKUIHelper. Every entry point first checks with hasVKSDK that
 * the VK classes can be loaded, so the host app can run without them.
 */
package com.zenlanor.gamecenter.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.cybet.platform.sdk.R;
import com.zenlanor.cyanalytics.log.CYLog;
import com.zenlanor.gamecenter.sdk.CYBetController;
import com.zenlanor.gamecenter.sdk.thridlogin.callback.CYBetThirdLoginCallBack;
import com.zenlanor.gamecenter.sdk.thridlogin.callback.bean.CYBetThirdLoginResult;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;

public class VKLoginUtils {

  private static final String VKAPP_ID = "com.vk.sdk.appid";

  /**
   * Created by the first init and reused by later ones, so VKSdk is always given the same listener
   * object.
   */
  private static VKSdkListener sdkListener;

  /**
   * Scope requested by both authorize calls: the login from startLogin and the re-authorization on
   * token expiry.
   */
  static final String[] sScope = new String[]{"friends","wall", "photos", "nohttps"};

  /**
   * Each startLogin call replaces it; the shown code never clears it.
   */
  static CYBetThirdLoginCallBack loginCallback = null;

  public static void init(Activity activity) {
    CYLog.e("VKLoginUtils", "init" + activity);
    int appId = 4627874;// default VK app id
    if (hasVKSDK()) {
      VKUIHelper.onCreate(activity);
      if (sdkListener == null) {
        initListener();
      }
      try {
        // Bundle.getInt returns 0 when the "com.vk.sdk.appid" key is absent, which the check below
        // turns back into the fallback id.
        // A manifest without any meta-data gives no bundle, and the fallback id stays.
        Bundle metaData = activity.getPackageManager()
            .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        if (metaData != null) {
          appId = metaData.getInt(VKAPP_ID);
        }
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      if (appId == 0) {
        appId = 4627874;
      }

      // VKSdk.initialize receives the id as a string, so the int is concatenated with an empty
      // string.
      VKSdk.initialize(sdkListener, appId + "");
      VKSdk.wakeUpSession();
    }

  }

  private static void initListener() {
    // All callbacks report to the static loginCallback, so they reach whoever called startLogin
    // most recently; before any startLogin (a re-authorization after an expired token at init)
    // there is no one to report to.
    sdkListener = new VKSdkListener() {
      @Override
      public void onCaptchaError(VKError error) {
        CYLog.e("VKLoginUtils", "onCaptchaError" + error.errorMessage);
        if (loginCallback != null) {
          loginCallback.onError(error.errorMessage);
        }
      }

      @Override
      public void onTokenExpired(VKAccessToken token) {
        CYLog.e("VKLoginUtils", "onTokenExpired" + token);
        // Reruns authorization with the same scope; the outcome arrives through this same
        // listener.
        VKSdk.authorize(sScope);
      }

      @Override
      public void onAccessDenied(VKError error) {
        CYLog.e("VKLoginUtils", "onAccessDenied" + error.errorMessage);
        if (loginCallback != null) {
          loginCallback.onError(error.errorMessage);
        }
      }

      @Override
      public void onReceiveNewToken(VKAccessToken token) {
        CYLog.e("VKLoginUtils", "onReceiveNewToken " + token);
        CYLog.e("VKLoginUtils", "onReceiveNewToken " + token.accessToken);
        if (loginCallback != null) {
          // The result carries the new access token and its secret.
          loginCallback.onComplete(new CYBetThirdLoginResult(token.accessToken
              , token.secret));
        }
      }

      @Override
      public void onAcceptUserToken(VKAccessToken token) {
        // Only logged, so loginCallback hears nothing when VK accepts an existing token.
        CYLog.e("VKLoginUtils", "onAcceptUserToken" + token);

      }
    };
  }

  public static void startLogin(CYBetThirdLoginCallBack loginCallback) {
    CYLog.e("VKLoginUtils", "startLogin" + loginCallback);
    // Stored first so the listener reports the outcome of this authorize call to this caller.
    VKLoginUtils.loginCallback = loginCallback;
    if (hasVKSDK()) {
      try {
        // CookieSyncManager must exist before CookieManager is used on older Android versions.
        // Clearing cookies and the held token forces a fresh login, and CYBetController.sActivity
        // must already be set. Any failure here is only logged, so authorize still runs.
        CookieSyncManager.createInstance(CYBetController.sActivity.getApplicationContext());
        CookieManager.getInstance().removeAllCookie();
        VKSdk.instance().mAccessToken = null;
      } catch (Exception e) {
        CYLog.printStackTrace(e);
      }
      VKSdk.authorize(sScope, true, false);
    } else {
      // Without the SDK, the caller gets a localized error at once.
      loginCallback.onError(
          CYBetController.sActivity.getString(R.string.cybet_thirdPlatformLoginUtil_invalidType));
    }
  }

  public static boolean isLoggedIn() {
    // Returns false whenever the VK classes are absent, without touching VKSdk.
    return hasVKSDK() && VKSdk.isLoggedIn();
  }

  public static void onResume(Activity activity) {
    CYLog.e("VKLoginUtils", "onResume" + activity);
    if (hasVKSDK()) {
      VKUIHelper.onResume(activity);
    }
  }

  public static void onDestroy(Activity activity) {
    CYLog.e("VKLoginUtils", "onDestroy" + activity);
    if (hasVKSDK()) {
      VKUIHelper.onDestroy(activity);
    }
  }

  public static void onActivityResult(Activity activity, int requestCode, int resultCode,
                                      Intent intent) {
    Log.e("VKLoginUtils", "onActivityResult" + intent);
    if (hasVKSDK()) {
      VKUIHelper.onActivityResult(activity, requestCode, resultCode, intent);
    }
  }
  
  /**
   * Looks up the VK class by name, so an absent SDK yields false rather than failing. The lookup
   * runs on every call and logs the stack trace each time it fails.
   */
  public static boolean hasVKSDK() {
    boolean found = false;
    try {
      Class.forName("com.vk.sdk.VKSdk");
      found = true;
    } catch (Exception e) {
      CYLog.printStackTrace(e);
    }
    return found;
  }

}

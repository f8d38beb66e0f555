// Stand-in for the VK Android SDK 1.3 VKSdk (sign-in service), written from its callers; not the vendor's code.
// A login opens only with a token that a test's or run's own call hands over through setLoginToken; otherwise it ends
// cancelled (onAccessDenied).
package com.vk.sdk;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.VKError;

public class VKSdk {
    private static VKSdk sInstance;
    private static VKAccessToken handedToken;

    private VKSdkListener mListener;
    public VKAccessToken mAccessToken;

    /** The token the next authorization answers with (stand-in only; used once). */
    public static void setLoginToken(VKAccessToken token) {
        handedToken = token;
    }

    public static VKSdk instance() {
        return sInstance;
    }

    public static void initialize(VKSdkListener listener, String appId) {
        if (sInstance == null) {
            sInstance = new VKSdk();
        }
        sInstance.mListener = listener;
    }

    /** The stand-in stores no token between runs, so a session wakes only if one is held now. */
    public static boolean wakeUpSession() {
        return isLoggedIn();
    }

    public static void authorize(String... scope) {
        authorize(scope, false, false);
    }

    /** Runs the authorization: it ends on the main looper with the handed token or cancelled. */
    public static void authorize(String[] scope, boolean revokeAccess, boolean forceOAuth) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                VKAccessToken token = handedToken;
                handedToken = null;
                if (token != null) {
                    sInstance.mAccessToken = token;
                    sInstance.mListener.onReceiveNewToken(token);
                } else {
                    VKError error = new VKError();
                    error.errorMessage = "User canceled request";
                    sInstance.mListener.onAccessDenied(error);
                }
            }
        });
    }

    public static boolean isLoggedIn() {
        return sInstance != null && sInstance.mAccessToken != null;
    }
}

/*
 * Carries results from Java back into native game code. Most Safe wrappers first post to the UI
 * thread after a 100 ms delay. They then queue the native call on the Cocos2d-x GL thread with
 * queueEvent, so native code only runs on that thread. onProviderSelectedSafe skips the delayed UI
 * step and queues directly. onPayFinishedSafe is the only wrapper that also runs PayOrderManager's
 * security check before native code hears the result.
 */
package com.cybelix.game.client.payment;

import android.os.Bundle;
import android.util.Log;

import com.cybelix.game.android.utils.UIThread;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class PaymentNativeExports {
    /**
     * Declared native, so the implementations come from the game's loaded native library. Each
     * must be called on the GL thread, which is why the wrappers below queue them.
     */
    native static void onPaymentProviderSelected(int providerId);
    native static void onPayFinished(int providerId, int resultCode, Bundle bundle);
    native static void onPaymentCommunityFinished(int resultCode, int loginProviderName, int communityType, String extendStr);
    native static void onPaymentLoginFinished(boolean resultCode, int loginProviderName, String uid, String accessToken);
    
    native static void onInviteFriendsFinished(boolean resultCode);
	native static void onRequestInvitableFacebookFriendsListFinished(boolean resultCode, Object[] friendInfo);

	
    /**
     * Passes Bundle.EMPTY, so this path never hands native code a null bundle.
     */
    public static void onPayFinishedSafe(final int providerId, final int resultCode) {
    	onPayFinishedSafe(providerId, resultCode, Bundle.EMPTY);
    }
    
    public static void onPayFinishedSafe(final int providerId, final int resultCode, final Bundle bundle) {
        UIThread.runDelayed(new Runnable() {
            @Override
            public void run() {
            	// Runs on the UI thread before the native callback is queued. The security check
            	// for this providerId and resultCode therefore happens before native code learns
            	// the outcome.
            	PayOrderManager.paymentSecurityVerify(providerId, resultCode);
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        onPayFinished(providerId, resultCode, bundle);
                    }
                });
            }
        }, 100);
    }
    
    public static void onCommunityFinishedSafe(final int loginProviderName, final int resultCode, final int communityType, final String extendStr) {
        UIThread.runDelayed(new Runnable() {
            @Override
            public void run() {
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        onPaymentCommunityFinished(loginProviderName, resultCode, communityType, extendStr);
                    }
                });
            }
        }, 100);
    }

    /**
     * This needs no UI hop, because the selection dialog already calls it on the UI thread. It
     * only moves the id onto the GL thread.
     */
    public static void onProviderSelectedSafe(final int providerId){
    	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                onPaymentProviderSelected(providerId);
            }
        });
    }
    
    /**
     * The argument order is rearranged to match the native signature: isLogined goes first, then
     * loginType.
     */
    public static void onPaymentLoginFinishedSafe(final int loginType, final boolean isLogined, final String uid, final String accessToken){
        UIThread.runDelayed(new Runnable() {
            @Override
            public void run() {
        		Log.d("payment login", "login call with uid: " + uid);
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                    	onPaymentLoginFinished(isLogined, loginType, uid, accessToken);
                    }
                });
            }
        }, 100);
    }
    
    public static void onRequestInvitableFacebookFriendsListFinishedSafe(final boolean result, final Object[] friendInfo){
        UIThread.runDelayed(new Runnable() {
            @Override
            public void run() {
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        onRequestInvitableFacebookFriendsListFinished(result, friendInfo);
                    }
                });
            }
        }, 100);
    }
    
    /**
     * Uses the same two-step path: a UI-thread delay of 100 ms, then queueing on the GL thread.
     */
    public static void onInviteFriendsFinishedSafe(final boolean result){
        UIThread.runDelayed(new Runnable() {
            @Override
            public void run() {
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        onInviteFriendsFinished(result);
                    }
                });
            }
        }, 100);
    }
}

/*
 * Connects the game's native payment and login calls to provider classes that are registered by
 * integer provider id, and calls their static methods by reflection. Two SparseArrays hold the
 * registered classes, one for login and account hooks and one for payment hooks. A call scans the
 * keys for the provider, looks up a named static method on the matching class and invokes it,
 * usually with the current GameActivityBase. Lifecycle callbacks go instead to classes named by
 * PayOrderManager or PaymentSetting for the configured provider. Reflection failures are printed
 * and swallowed, so a missing class or method produces no callback rather than an exception.
 */
package com.cybelix.game.client.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cybelix.game.android.app.CommonSettings;
import com.cybelix.game.android.app.GameActivityBase;
import com.cybelix.game.android.app.PaymentSetting;
import com.cybelix.game.android.utils.Log;
import com.cybelix.game.android.utils.UIThread;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PaymentJavaExports {
    static final String TAG = PaymentJavaExports.class.getSimpleName();
    /**
     * Maps provider id to class. The array is created on the first addPaymentLoginListener call.
     * SparseArray keeps its keys sorted, so valueAt(0), used by several methods below, is the
     * class with the lowest registered id.
     */
    static SparseArray<Class<?>> mPaymentLoginListener;//支付登录接口实现类引用
    /**
     * Maps provider id to the class that receives onSDKPayment, onSDKPaymentCommunity and
     * onActivityResult calls. The array is created on the first addPaymentImpleListener call.
     */
    static SparseArray<Class<?>> mPaymentImpleListener;//支付接口实现类引用
    static {
        // Runs when the class loads, so the activity-result registration is in place as soon as
        // any member of this class is first used.
        GameActivityBase.addActivityResultListener(PaymentJavaExports.class);
    }

    /**
     * A repeated type replaces the earlier class: registering type 5 twice keeps only the second
     * class. The Integer is unboxed for SparseArray.put.
     */
    public static void addPaymentLoginListener(Integer type, Class<?> cls){
        if(mPaymentLoginListener == null){
            mPaymentLoginListener = new SparseArray<Class<?>>();
        }
        mPaymentLoginListener.put(type, cls);
    }

    public static void addPaymentImpleListener(Integer type, Class<?> cls){
        if(mPaymentImpleListener == null){
            mPaymentImpleListener = new SparseArray<Class<?>>();
        }
        mPaymentImpleListener.put(type, cls);
    }

    /**
     * Empties both maps but keeps them allocated. Later lookups then find no match and dispatch
     * nothing.
     */
    public static void clearPaymentListeners() {
        if (mPaymentLoginListener != null) {
            mPaymentLoginListener.clear();
        }
        if (mPaymentImpleListener != null) {
            mPaymentImpleListener.clear();
        }
    }

    static void showProviderSelectView(final Activity activity, final int[] providers, BuyInfo buyInfo) {
        // A list of the providers by name; the chosen id goes back to native. Cancelling answers
        // with the "not selected" sentinel.
        String[] names = new String[providers.length];
        // names is kept parallel to providers, so the dialog's clicked index `which` maps straight
        // back to providers[which].
        for (int i = 0; i < providers.length; i++) {
            names[i] = PaymentSetting.getSharedInstance().getNameByProvider(providers[i]);
        }
        new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PaymentNativeExports.onProviderSelectedSafe(providers[which]);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PaymentNativeExports.onProviderSelectedSafe(PaymentSetting.getSharedInstance().getProviderByName("Provider_Not_Selected"));
            }
        }).show();
    }
    
    /**
     * The activity is captured on the calling thread, and the dialog is built inside the UI-thread
     * runnable because an AlertDialog must be created and shown there.
     */
    public static void selectProvider(final int[] providers, final BuyInfo buyInfo) {//选择支付方式
    	Log.d(TAG, "OnAndroidGeneralPayOrder payOrders:" + providers);
        final GameActivityBase instance = GameActivityBase.getInstance();
        UIThread.run(new Runnable() {

            @Override
            public void run() {
                showProviderSelectView(instance, providers, buyInfo);
            }
            
        });
    }

    /**
     * Login, switch, logout, register and update all go through onPlatformAccountMethod. The
     * registered login class must declare a public static method with that name taking (int,
     * Activity).
     */
    public static void onPlatformLogin(final int provider){
    	Log.d(TAG, "onSDKLogin" + provider);
        onPlatformAccountMethod(provider, "onSDKLogin");
    }

    public static void onPlatformSwitch(final int provider){
    	Log.d(TAG, "onSDKSwitch" + provider);
        onPlatformAccountMethod(provider, "onSDKSwitch");
    }

    /**
     * The sentinel "Provider_Not_Selected" id is rejected before any work is posted. Otherwise the
     * payment class is notified first, then the login class, and each call receives provider,
     * source, extendStr and the activity.
     */
    public static void onPlatformCommunity(final int provider, final int source, final String extendStr) {
    	Log.d(TAG, "onSDKCommunity" + provider);
    	int not_selected = PaymentSetting.getSharedInstance().getProviderByName("Provider_Not_Selected");
    	if (provider == not_selected) {
            android.util.Log.e(TAG, "onPlatformCommunity failed because provider is: Provider_Not_Selected");
    		return;
    	}
        UIThread.run(new Runnable() {
            @Override
            public void run() {
            	Log.d(TAG, "payment account provider:" + provider);
                try {
                    for (int i = 0; i < mPaymentImpleListener.size(); i++) {
                        if (mPaymentImpleListener.keyAt(i) == provider) {
                            Class<?> listenerClass = mPaymentImpleListener.valueAt(i);
                            Method method = listenerClass.getMethod("onSDKPaymentCommunity", int.class,int.class, String.class, Activity.class);
                            method.invoke(null, provider, source, extendStr, GameActivityBase.getInstance());
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This is a separate try block, so a missing onSDKPaymentCommunity method or a
                // failure in it does not stop the login class from being notified.
                try {
                    for (int i = 0; i < mPaymentLoginListener.size(); i++) {
                        if (mPaymentLoginListener.keyAt(i) == provider) {
                            Class<?> listenerClass = mPaymentLoginListener.valueAt(i);
                            Method method = listenerClass.getMethod("onSDKLoginCommunity", int.class, int.class, String.class, Activity.class);
                            method.invoke(null, provider, source, extendStr, GameActivityBase.getInstance());
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void onPlatformLogout(final int provider){
    	Log.d(TAG, "onSDKLogout" + provider);
        onPlatformAccountMethod(provider, "onSDKLogout");
    }

    public static void onPlatformRegister(final int provider){
    	Log.d(TAG, "onSDKRegister" + provider);
        onPlatformAccountMethod(provider, "onSDKRegister");
    }

    public static void onPlatformUpdate(final int provider){
    	Log.d(TAG, "onSDKUpdate" + provider);
        onPlatformAccountMethod(provider, "onSDKUpdate");
    }
    
    /**
     * Runs on the UI thread and scans the login map for the provider's key. Because invoke gets a
     * null receiver, methodName must be static on the registered class. If no class is registered
     * for the provider, nothing is called and nothing reports back.
     */
    private static void onPlatformAccountMethod(final int provider, final String methodName) {
        UIThread.run(new Runnable() {
            @Override
            public void run() {
            	Log.d(TAG, "payment account provider:" + provider + "method:" + methodName);
                try {
                    for (int i = 0; i < mPaymentLoginListener.size(); i++) {
                        if (mPaymentLoginListener.keyAt(i) == provider) {
                            Class<?> listenerClass = mPaymentLoginListener.valueAt(i);
                            Method method = listenerClass.getMethod(methodName, int.class, Activity.class);
                            method.invoke(null, provider, GameActivityBase.getInstance());
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * After the sentinel check, the work is delayed by 100 ms on the UI thread.
     * pendingSecurityVerify is called before the provider's onSDKPayment, and it runs even when no
     * payment class is registered for the provider.
     */
    public static void payByProvider(final int provider, final BuyInfo buyInfo) {
    	Log.d(TAG, "payByProvider:" + provider);
    	int not_selected = PaymentSetting.getSharedInstance().getProviderByName("Provider_Not_Selected");
    	if (provider == not_selected) {
            android.util.Log.e(TAG, "payByOrder failed because provider is: Provider_Not_Selected");
    		return;
    	}
    	UIThread.runDelayed(new Runnable() {
            @Override
            public void run() {
                PayOrderManager.pendingSecurityVerify(provider, buyInfo);
                try {
                    // The size is read once. The loop stops at the first key equal to provider,
                    // and SparseArray keys are unique.
                    for (int i = 0, size = mPaymentImpleListener.size(); i < size; i++) {
                        if (mPaymentImpleListener.keyAt(i) == provider) {
                            Class<?> listenerClass = mPaymentImpleListener.valueAt(i);
                            Method method = listenerClass.getMethod("onSDKPayment", Activity.class, int.class, BuyInfo.class);
                            method.invoke(null, GameActivityBase.getInstance(), provider, buyInfo);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }
    
    public static int[] getDeviceSupportedProviders() {
    	return PayOrderManager.getSupportedProviders();
    }

    public static int[] getDpaySupportedProviders(){
        return PayOrderManager.getDpaySupportedProviders();
    }

    /**
     * For each registered payment provider, PayOrderManager supplies a handler class name and a
     * request-code count. A count of 1 compares one code, a count above 1 checks a list, and 0 or
     * less never matches. Example: a provider with count 2 and list [100, 101] matches requestCode
     * 101. On a match, the registered class's onActivityResult is invoked and true is returned. If
     * that invoke throws, the scan goes on and can end with false.
     */
    public static boolean onActivityResult(
            final int requestCode, final int resultCode, final Intent data) {
        boolean handled = false;
        for (int i = 0; i < mPaymentImpleListener.size(); i++) {
            final int key = mPaymentImpleListener.keyAt(i);
            String className = PayOrderManager.getOnActivityResultClassName(key);
            if(className != ""){
            	boolean isNeedEvent = false;
            	int amount = PayOrderManager.getRequestCodeAmount(key);
            	if(amount == 1){
            		if(requestCode == PayOrderManager.getRequestCode(key)){
            			isNeedEvent = true;
            		}
            	}else if(amount > 1){
            		if(PayOrderManager.getRequestCodeList(key).contains(requestCode)){
            			isNeedEvent = true;
            		}
            	}
            	
            	if(isNeedEvent){
            		try {
						Class<?> listenerClass = mPaymentImpleListener.valueAt(i);
						Method method = listenerClass.getMethod("onActivityResult", int.class, int.class, Intent.class);
						method.invoke(null, requestCode, resultCode, data);
						return true;
					} catch (Exception e) {
						e.printStackTrace();
					}
            	}
            }
        }
        return handled;
    }
    
    public static void onPause(){
    	// The class is chosen by the configured login provider id and loaded by name with
    	// Class.forName, not taken from the registered maps. A null or empty name skips the call.
    	String className = PayOrderManager.getOnPauseClassName(CommonSettings.getSharedInstance().getPaymentLoginProvider());
    	if (!TextUtils.isEmpty(className)) {
    		try {
                Class<?> listenerClass = Class.forName(className);
                Method method = listenerClass.getMethod("onPause", Activity.class);
                method.invoke(null, GameActivityBase.getInstance());
                Log.d(TAG, "从前台进入后台");
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
    
    public static void onResume(){
        // Mirrors onPause: the same provider lookup and the same static-method shape, with
        // onResume(Activity) invoked instead.
        String className = PayOrderManager.getOnResumeClassName(CommonSettings.getSharedInstance().getPaymentLoginProvider());
		if (!TextUtils.isEmpty(className)) {
			try {
				Class<?> listenerClass = Class.forName(className);
				Method method = listenerClass.getMethod("onResume",
						Activity.class);
				method.invoke(null, GameActivityBase.getInstance());
				Log.d(TAG, "从后台恢复到前台");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

    public static void onDestroy() {
    	String modeNames = CommonSettings.getSharedInstance().getPaymentThirdProviders();
    	// The configured provider list is split with PayOrderManager.PRODUCT_ID_SPLITTER and each
    	// trimmed piece is parsed as an int. A piece that is not a number throws
    	// NumberFormatException out of this method.
    	String[] names = PayOrderManager.PRODUCT_ID_SPLITTER.split(modeNames);
    	for (String string : names) {
    		int key = Integer.parseInt(string.trim());
	    		// Only ids 35, 36 and 37 receive onDestroy. Other configured ids are skipped.
	    		if (key == 35
				|| key == 36
				|| key == 37
				) {
	    			String className = PayOrderManager.getOnDestroyClassName(key);
	    			if (!TextUtils.isEmpty(className)) {
	    				try {
			                Class<?> listenerClass = Class.forName(className);
			                Method method = listenerClass.getMethod("onDestroy", Activity.class);
			                method.invoke(null, GameActivityBase.getInstance());
			                Log.d(TAG, "销毁操作");
						} catch (Exception e) {
							e.printStackTrace();
						}
	    			}
	    		}
		}
    	
    }
    
    /**
     * Parses the same configured provider list as onDestroy and filters it to the same three ids.
     * The class names come from PaymentSetting.getInitClassName, and each class gets a static
     * onCreate(Application).
     */
    public static void onApplicationCreate(Application application) {
    	String modeNames = CommonSettings.getSharedInstance().getPaymentThirdProviders();
    	String[] names = PayOrderManager.PRODUCT_ID_SPLITTER.split(modeNames);
    	for (String string : names) {
    		int key = Integer.parseInt(string.trim());

	    		if (key == 35
				|| key == 36
				|| key == 37
				) {
		    	String className = PaymentSetting.getSharedInstance().getInitClassName(key);
		    	if (!TextUtils.isEmpty(className)) {
		    		try {
		                Class<?> listenerClass = Class.forName(className);
		                Method method = listenerClass.getMethod("onCreate", Application.class);
		                method.invoke(null, application);
		                Log.d(TAG, "销毁操作");
		                
					} catch (Exception e) {
						e.printStackTrace();
					}
		    	}
	    	}
		}
    	
    }
    
    /**
     * Asks an optional provider class for an extra string, then appends the payment API version.
     * Example: with api 3, a returned "abc" gives "abc|#ver:3", and a null or empty result gives
     * "ver:3".
     */
    public static String getPaymentExtendStr(int key) {
    	String extendStr = null;
    
    	String className = PayOrderManager.getExtendStrClassName(key);
    	if (!TextUtils.isEmpty(className)) {
    		try {
                Class<?> listenerClass = Class.forName(className);
                Method method = listenerClass.getMethod("getExtendStr");
                GameActivityBase.getInstance();
                extendStr = (String) method.invoke(null);
                Log.d(TAG, "getExtendStr");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
    	}
    	int api = CommonSettings.getSharedInstance().getPaymentAPIVersion();
    	
        if (TextUtils.isEmpty(extendStr)) {
        	extendStr = String.format("ver:%d", api);	
    	} else {
    		extendStr = String.format("%s|#ver:%d", extendStr, api);
    	}
        
    	return extendStr;
    }

	public static int getPaymentLoginProvider() {
		return CommonSettings.getSharedInstance().getPaymentLoginProvider();
	}
	
	public static boolean isNeedThirdLogout() {
		return PaymentSetting.getSharedInstance().isNeedThirdLogout();
	}
	
	/**
	 * Asks the lowest-keyed login class for its login type through a static onSDKLoginType().
	 */
	public static int onPlatformGetLoginType() {
		// defaults to 0 when the lookup fails
		Integer loginType = 0;
		try {
            Class<?> listenerClass = mPaymentLoginListener.valueAt(0);
            Method method = listenerClass.getMethod("onSDKLoginType");
            loginType = (Integer)method.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return loginType;
	}
	
	/**
	 * The message and data are forwarded to the static inviteFriends(String, String) of the
	 * lowest-keyed login class. Completion is reported separately through
	 * PaymentNativeExports.onInviteFriendsFinishedSafe.
	 */
	public static void inviteFacebookFriends(String message, String data) {
		try {
			Class<?> listenerClass = mPaymentLoginListener.valueAt(0);
			Method method = listenerClass.getMethod("inviteFriends", String.class, String.class);
			method.invoke(null, message, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the account dispatch path, so the provider's login class needs a static
	 * requestInvitableFriendsList(int, Activity).
	 */
	public static void onRequestInvitableFriends(int provider) {
		onPlatformAccountMethod(provider, "requestInvitableFriendsList");
	}

    /**
     * 写入token，存到文件
     * @param token token
     * @param path 文件路经名称
     */
    public static void writeTokenToFile(String token, String path) {
        // Delegates to the lowest-keyed login class, the same one the other valueAt(0) methods
        // use.
        try {
            Class<?> listenerClass = mPaymentLoginListener.valueAt(0);
            Method method = listenerClass.getMethod("writeTokenToFile", String.class, String.class);
            method.invoke(null, token, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从文件中读取token
     */
    public static String readTokenFromFile() {
        // Starts as the empty string, so the caller gets "" if the lookup or invoke throws.
        String token = "";
        try {
            Class<?> listenerClass = mPaymentLoginListener.valueAt(0);
            Method method = listenerClass.getMethod("readTokenFromFile");
            token = (String) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     *  统计第三方登录
     */
    public static void trackThirdPartyLoginWithUid(String uid) {
        // Delegates to the static trackThirdPartyLoginWithUid(String) of the lowest-keyed login
        // class. Failures are only printed.
        try {
            Class<?> listenerClass = mPaymentLoginListener.valueAt(0);
            Method method = listenerClass.getMethod("trackThirdPartyLoginWithUid", String.class);
            method.invoke(null, uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

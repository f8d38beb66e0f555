/*
 * Binds optional SDK modules at run time by reflection, so the host works whether or not each
 * module's classes are packaged. Each method looks up a class by its full name, finds a static
 * method with a fixed signature and invokes it with a null receiver. A missing class is treated as
 * normal and only logged at info level, and other exceptions are logged and swallowed rather than
 * passed to the caller. The init methods take their context from the caller. The resume and
 * destroy methods use the shared CYBetController.sActivity, so that field must be set before they
 * run.
 */
package com.zenlanor.gamecenter.sdk.lifecycle;

import android.app.Activity;
import android.content.Context;

import com.zenlanor.cyanalytics.log.CYLog;
import com.zenlanor.gamecenter.sdk.CYBetController;

import java.lang.reflect.Method;

public class LifeCycleUtils {

    /**
     * Calls the pay module's static init(Activity, String) with the host activity and cooperator
     * id. ClassNotFoundException just means the module is not packaged.
     */
    public static void initCYBetOrderManager(Activity mainActivity, String cooperatorId) {
        try {
            Class<?> clazz = Class.forName("com.zenlanor.gamecenter.pay.CYBetOrderManager");
            Method m = clazz.getMethod("init", Activity.class, String.class);
            m.invoke(null, mainActivity, cooperatorId);

        } catch (ClassNotFoundException e) {
            CYLog.i("CYBetController", "initCYBetOrderManager  no " + " Jar");
        } catch (Exception e) {
            // Any other failure, such as a missing init signature or an exception thrown inside
            // init, is swallowed after printing its full stack trace. Most of the other methods
            // log only the message.
            CYLog.printStackTrace(e);
        }
    }

    /**
     * Passes the caller's context to the push module's static init(Context); failures other than a
     * missing class log only the exception message.
     */
    public static void initGCMPush(Context context) {
        try {
            Class<?> clazz = Class.forName("com.zenlanor.gamecenter.gcmpush.CYBetGCMPushManager");
            Method m = clazz.getMethod("init", Context.class);
            m.invoke(null, context);
        } catch (ClassNotFoundException e) {
            CYLog.i("CYBetController", "initGCMPush  no GCM Jar");
        } catch (Exception e) {
            CYLog.i("CYBetController", e.getMessage());
        }
    }

    public static void initUpdate(Context context) {
        try {
            Class<?> clazz = Class.forName("com.zenlanor.gamecenter.upgrade.CYBetUpdateManager");
            Method setUpDateURL = clazz.getMethod("setUpDateURL",
                    String.class);
            // The update address comes from the current mode and is set before update is invoked.
            // If setUpDateURL is absent, the NoSuchMethodException also skips the update call.
            setUpDateURL.invoke(null, CYBetController.getMode().getUpdateIP());
            CYLog.e("initUpdate", "setUpDateURL:" + CYBetController.getMode().getUpdateIP());

            Method m = clazz.getMethod("update", Context.class);
            m.invoke(null, context);
        } catch (ClassNotFoundException e) {
            CYLog.i("CYBetController", "initUpdate  no update Jar");
        } catch (Exception e) {
            CYLog.i("CYBetController", e.getMessage());
        }
    }

    /**
     * getMethod looks up init(Activity), so the context passed in must really be an Activity. Any
     * other context makes invoke throw IllegalArgumentException, which is caught and only logged.
     */
    public static void initThirdPartPlatform(Context context) {
        try {
            Class<?> clazz = Class.forName("com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformLoginUtil");
            Method m = clazz.getMethod("init", Activity.class);
            m.invoke(null, context);
            CYLog.e("initThirdPartPlatform", "init:" + context);

        } catch (ClassNotFoundException e) {
            CYLog.i("CYBetController", "initThirdPartPlatform  no ThirdPartPlatform Jar");
        } catch (Exception e) {
            CYLog.i("CYBetController", e.getMessage());
        }
    }

    /**
     * Forwards onResume to the login module using the shared CYBetController.sActivity rather than
     * a parameter, so that field must hold the current activity when this runs.
     */
    public static void resumeThirdPlatformLoginUtil() {
        try {
            Class<?> clazz = Class.forName("com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformLoginUtil");
            Method m = clazz.getMethod("onResume", Activity.class);
            m.invoke(null, CYBetController.sActivity);
            CYLog.e("initThirdPartPlatform", "resumeThirdPlatformLoginUtil:");
        } catch (ClassNotFoundException e) {
            CYLog.i("CYBetController", "resume  no ThirdPartPlatform Jar");
        } catch (Exception e) {
            CYLog.i("CYBetController", e.getMessage());
        }
    }

    /**
     * Tears down the update module through its static onDestroy(Context), passing the shared
     * activity.
     */
    public static void destroyUpdate() {
        try {
            Class<?> clazz = Class.forName("com.zenlanor.gamecenter.upgrade.CYBetUpdateManager");
            Method m = clazz.getMethod("onDestroy", Context.class);
            m.invoke(null, CYBetController.sActivity);
        } catch (ClassNotFoundException e) {
            CYLog.i("CYBetController", "destroyUpdate  no" + "Jar");
        } catch (Exception e) {
            CYLog.i("CYBetController", e.getMessage());
        }
    }

    /**
     * The pay module's onDestroy takes no arguments, unlike the other teardown calls, and its
     * failures print a full stack trace.
     */
    public static void destroyCYBetOrderManager() {
        try {
            Class<?> clazz = Class.forName("com.zenlanor.gamecenter.pay.CYBetOrderManager");
            Method m = clazz.getMethod("onDestroy");
            m.invoke(null);

        } catch (ClassNotFoundException e) {
            CYLog.i("CYBetController", "destroyCYBetOrderManager  no " + " Jar");
        } catch (Exception e) {
            CYLog.printStackTrace(e);
        }
    }

    /**
     * Mirrors resumeThirdPlatformLoginUtil but calls onDestroy(Activity) with the shared activity.
     */
    public static void destroyThirdPartPlatform() {
        try {
            Class<?> clazz = Class.forName("com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformLoginUtil");
            Method m = clazz.getMethod("onDestroy", Activity.class);
            m.invoke(null, CYBetController.sActivity);
            CYLog.e("initThirdPartPlatform", "destroyThirdPartPlatform:" + CYBetController.sActivity);
        } catch (ClassNotFoundException e) {
            CYLog.i("CYBetController", "destroyThirdPartPlatform  no ThirdPartPlatform Jar");
        } catch (Exception e) {
            CYLog.i("CYBetController", e.getMessage());
        }
    }

    /**
     * Calls the push module's static onDestroy(Context) with the shared activity.
     */
    public static void destroyGCMPush() {
        try {
            Class<?> clazz = Class.forName("com.zenlanor.gamecenter.gcmpush.CYBetGCMPushManager");
            Method m = clazz.getMethod("onDestroy", Context.class);
            m.invoke(null, CYBetController.sActivity);
        } catch (ClassNotFoundException e) {
            CYLog.i("CYBetController", "destroyGCMPush  no GCM Jar");
        } catch (Exception e) {
            CYLog.i("CYBetController", e.getMessage());
        }
    }
}

/*
 * Produces a device id and an Android id, held in static fields shared by every instance and
 * persisted in a private SharedPreferences file. The constructor fills them once per process:
 * first from preferences, otherwise from the telephony device id and Settings.Secure.ANDROID_ID.
 * Fallbacks ensure both end up non-empty, with a random UUID as the last resort. The getters
 * simply return the static values.
 */
package com.cybelix.game.android.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 *  设备识别码生成器
 *  <p>
 *    识别码规则：IMEI -> ANDROID_ID -> UUID
 *  </p>
 */
public class DeviceUuidFactory {

    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";
    protected static final String PREFS_ANDROID_ID = "android_id";
    /**
     * These are null until a constructor runs, and are then shared by all later instances.
     */
    protected static String device_id = null;
    protected static String android_id = null;

    public DeviceUuidFactory(Context context) {
        // The check outside the lock skips all work once both values are set. Inside the lock,
        // both values are reloaded from preferences before deciding.
        if (TextUtils.isEmpty(device_id) || TextUtils.isEmpty(android_id)) {
            synchronized (DeviceUuidFactory.class) {
                // Mode 0 is Context.MODE_PRIVATE.
                final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);                
                device_id = prefs.getString(PREFS_DEVICE_ID, null);
                android_id = prefs.getString(PREFS_ANDROID_ID, null);

                // If either stored value is missing, both are regenerated.
                if (TextUtils.isEmpty(device_id) || TextUtils.isEmpty(android_id)) {
                    android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                    device_id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

                    // An empty id or this one fixed value is treated as unusable. It is replaced
                    // by the device id, or by a random UUID when the device id is empty too.
                    if (TextUtils.isEmpty(android_id) || "9774d56d682e549c".equals(android_id)) {
                        if (TextUtils.isEmpty(device_id)) {
                            android_id = UUID.randomUUID().toString();
                        }
                        else {
                            android_id = device_id;
                        }
                    }

                    // When there is no device id, the Android id is copied in, so both fields are
                    // non-empty.
                    if (TextUtils.isEmpty(device_id)) {
                        device_id = android_id;
                    }

                    // commit writes synchronously, and each value goes in its own edit.
                    prefs.edit().putString(PREFS_DEVICE_ID, device_id).commit();
                    prefs.edit().putString(PREFS_ANDROID_ID, android_id).commit();
                }
            }
        }
    }

    /**
     * 返回设备识别码，检查顺序为IMEI，ANDROID_ID，UUID，即尽可能使用IMEI
     */
    public String getDeviceId() {
        return device_id;
    }
    
    public String getAndroidId() {
        return android_id;
    }
}

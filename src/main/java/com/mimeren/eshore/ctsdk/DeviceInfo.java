/*
 * A lazily created singleton that gathers device and app facts for network requests. The package,
 * version and label come from PackageManager, the device id is hashed, telephony identifiers come
 * from TelephonyHelper and pass through CryptoUtil, and system values come from Build. init must
 * run with a context before the package, version and label getters return anything other than null
 * or 0, and it runs only once per process. The device id, IMSI and IMEI are cached in fields after
 * their first lookup, and random-UUID fallbacks are saved in the default SharedPreferences so they
 * stay the same across restarts.
 */
package com.mimeren.eshore.ctsdk;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.mimeren.eshore.http.TrustStoreManager;
import com.mimeren.eshore.util.CpuInfo;
import com.mimeren.eshore.util.CryptoUtil;
import com.mimeren.eshore.util.Logger;
import com.mimeren.eshore.util.ServerConfig;
import com.mimeren.eshore.util.TelephonyHelper;

/**
 * 网络请求携带的基本设备与应用信息
 */
public class DeviceInfo {
    /**
     * Created on the first getInstance call. Because that method is synchronized, only one
     * instance is ever made.
     */
    private static DeviceInfo instance;

    /**
     * Static, so init does its work at most once per process no matter how many callers use it.
     * The flag is not guarded by a lock.
     */
    private static boolean initialized = false;

    // 版本名
    private String versionName = null;

    // 包名
    private String packageName = null;

    // 应用名字
    private String appLabel = null;

    // 设备唯一标识
    private String deviceUuid = null;

    /***
     * 应用版本号
     */
    private int versionCode = 0;

    /***
     * SIM卡编号
     */
    private String imsi = null;

    /**
     *
     * imei号
     */
    private String imei = null;

    /**
     * The application context is held instead of the caller's, so the singleton does not keep a
     * shorter-lived context alive.
     */
    private Context appContext = null;

    private DeviceInfo() {
    }

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /***
     * 用调用端传入的context初始化，只执行一次
     */
    public void init(Context context) {
        // A null context, or any call after the first, leaves every field unchanged.
        if (context != null && !initialized) {
            appContext = context.getApplicationContext();
            PackageInfo packageInfo = loadPackageInfo(appContext);
            packageName = packageInfo.applicationInfo.packageName;
            saveVersion(packageInfo);
            initTrustStore(appContext);
            // The caller's context is passed here, but getUuid resolves the application context
            // itself.
            deviceUuid = getUuid(context);
            appLabel = packageInfo.applicationInfo.loadLabel(appContext.getPackageManager())
                    .toString();

            initialized = true;
        }
    }

    private void saveVersion(PackageInfo packageInfo) {
        versionCode = packageInfo.versionCode;
        versionName = packageInfo.versionName;
    }

    private void initTrustStore(Context context) {
        // 设置信任库
        TrustStoreManager.getInstance().init(context);

    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Read from ServerConfig on every call; it is not cached here.
     */
    public String getChannelName() {
        return ServerConfig.getProductName();
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getOsName() {
        return "Android";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public String getScreenResolution(Context context) {
        Resources resources = context.getResources();
        String result;
        if (resources != null) {
            DisplayMetrics dm = resources.getDisplayMetrics();
            // Example: a 1080 by 1920 display gives "1080x1920". Current orientation decides which
            // side counts as width.
            result = String.format("%dx%d", dm.widthPixels, dm.heightPixels);
        } else {
            result = "480x800";
        }
        return result;
    }

    public String getHardwareId() {
        return CpuInfo.getCpuInfo();
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getFingerprint() {
        return Build.FINGERPRINT;
    }

    /**
     * Returns null when the package is not found; the exception is only logged.
     */
    private PackageInfo loadPackageInfo(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info(getClass().getSimpleName(), e.toString());
        }
        return packageInfo;
    }

    /**
     * 获取设备的唯一标识号
     */
    public String getUuid(Context context) {
        // Computed once, then the cached hash is returned.
        if (TextUtils.isEmpty(deviceUuid)) {
            final String kUuidKey = "key_uuid";
            Context applicationContext = context.getApplicationContext();
            ContentResolver contentResolver = applicationContext.getContentResolver();
            // ANDROID_ID is preferred. Only when it is empty does the code fall back to a random
            // UUID saved under key_uuid, which stays the same across restarts.
            String uuid = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(uuid)) {
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(applicationContext);
                uuid = sharedPreferences.getString(kUuidKey, "");
                if (TextUtils.isEmpty(uuid)) {
                    uuid = CryptoUtil.generateUuid();
                    // commit writes synchronously, so the UUID is stored before it is hashed and
                    // returned.
                    sharedPreferences.edit().putString(kUuidKey, uuid).commit();
                }
            }
            // Whichever source was used is hashed, so callers never receive the raw ANDROID_ID or
            // the saved UUID.
            deviceUuid = CryptoUtil.hash(uuid);
        }
        return deviceUuid;
    }

    /**
     * 获取SIM卡号，不加密
     */
    private String loadImsi(Context context) {
        // A null subscriber id is cached as an empty string, so with no SIM the lookup is repeated
        // on every call.
        if (TextUtils.isEmpty(imsi)){
            String result = TelephonyHelper.getTelephonyManager(context).getSubscriberId();
            imsi = result == null ? "" : result;
        }
        // Only the length is logged: the identifier itself stays out of the device log.
        Logger.info("SIMI", "getImsi string length:" + imsi.length());
        return imsi;
    }

    /**
     * 获取SIM卡号，加密
     */
    public String getEncryptedImsi(Context context) {
        // Repeats loadImsi's own emptiness check.
        if (TextUtils.isEmpty(imsi)) {
            imsi = loadImsi(context);
        }
        Logger.info("SIMI", "imsi string length:" + imsi.length());
        Logger.info("SIMI", "encryption string length:" + CryptoUtil.encrypt(imsi).length());
        return CryptoUtil.encrypt(imsi);
    }

    /**
     * 获取设备号，取不到时使用保存的随机UUID
     */
    private String loadImei(Context context) {
        // Falls back to a random UUID saved under the key "imei", so after the first call the
        // value is non-empty and stays the same.
        if (TextUtils.isEmpty(imei)) {
            String result = TelephonyHelper.getTelephonyManager(context)
                    .getDeviceId();
            if (TextUtils.isEmpty(result)) {
                final String kImeiKey = "imei";
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(context);
                result = sharedPreferences.getString(kImeiKey, "");
                if (TextUtils.isEmpty(result)) {
                    result = CryptoUtil.generateUuid();
                    sharedPreferences.edit().putString(kImeiKey, result).commit();
                }
            }
            imei = result;
        }
        return imei;
    }

    /**
     * 获取设备号，并进行哈希处理
     */
    public String getEncryptedImei(Context context) {
        if (TextUtils.isEmpty(imei)){
            imei = loadImei(context);
        }
        // Hashed on every call; the raw value stays only in the field.
        return CryptoUtil.hash(imei);
    }

    /**
     * 获取用户号码,并加密
     */
    public String getPhoneNumber(Context context) {
        // The SIM line number is preferred, then userMobile from the login_info preferences. The
        // result is the encrypted number, or an empty string when neither exists.
        String lineNumber = TelephonyHelper.getTelephonyManager(context).getLine1Number();
        String result = "";
        if (!TextUtils.isEmpty(lineNumber)) {
            result = CryptoUtil.encrypt(lineNumber);
        } else {
            String loginMobile = context.getSharedPreferences("login_info", Context.MODE_PRIVATE)
                    .getString("userMobile", "");
            if (!TextUtils.isEmpty(loginMobile)) {
                result = CryptoUtil.encrypt(loginMobile);
            }
        }
        return result;
    }

    /**
     * Returned as TelephonyManager gives it, not encrypted.
     */
    public String getSimOperator(Context context) {
        return TelephonyHelper.getTelephonyManager(context).getSimOperator();
    }
}

/*
 * A process-wide singleton over the private "config.xml" SharedPreferences file plus a
 * SdcardManager for storage paths. init must run once before getInstance. On first launch the
 * constructor seeds install time and GUID keys, and it also reads the package version. Typed
 * getValue and setValue overloads read and write arbitrary keys; every write uses a synchronous
 * commit. The remaining methods are file helpers and cached device-identity values.
 */
package com.cybelix.game.android.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.cybelix.game.android.annotation.CalledByJNI;
import com.cybelix.game.android.utils.SecurityUtil;

import java.io.File;
import java.io.IOException;

/**
 * 用于存取App应用的配置持久化信息
 */
@CalledByJNI
public class AppConfig {

	/**
	 * Preference key names; changing one makes existing installs read the default value.
	 */
	public static final String KEY_ANDROID_ID_HASH = "AndroidIDHash";
	public static final String KEY_CLIENT_GUID = "ClientGUID";
	public static final String KEY_INSTALL_TIME = "InstallationTime";
	public static final String KEY_ENABLE_SOUND = "music";
	public static final String KEY_ENABLE_SFX = "sfx";
	public static final String KEY_ENABLE_VIBRATE = "DeviceShake";
	public static final String KEY_KEEP_SCREEN_ON = "KeepScreenOn";
	public static final String KEY_PUSH_NOTIFICATION_ENABLE = "push_notification_enable";
	
	/**
	 * Preference key that stays absent, and so reads true, until saveFirstLaunch stores a value.
	 */
	private static final String FIRST_LAUNCH = "first_laucher";
	private static final String PRE_FILE = "config.xml";
	/**
	 * Set once by init and never cleared.
	 */
	private static AppConfig sInstance ;
	private final Context mContext;
	private final SharedPreferences mPreferences;
	private final SdcardManager mSdcardManager;
	private String mAndroidIdHash;
	private int mVersionCode;
	private String mVersionName;
	
	/**
	 * Later calls are ignored, including calls with a different context. The SdcardManager is
	 * initialised right after construction, before any path getter can run.
	 */
	public synchronized static void init(Context context){
		if(sInstance==null){
			sInstance = new AppConfig(context);
			sInstance.mSdcardManager.init();
		}
	}
	
	/**
	 * Throws instead of returning null when init has not run.
	 */
	public synchronized static AppConfig getInstance(){
		if(sInstance==null){
			throw new RuntimeException("please first call init(context)");
		}
		return sInstance;
	}
	
	private AppConfig(Context context){
		// The context is stored as passed and kept for the life of the singleton.
		mContext = context;
		mSdcardManager = new SdcardManager();
		mPreferences = mContext.getSharedPreferences(PRE_FILE, Context.MODE_PRIVATE);
		//不管如何，首次安装的时候一定要写入配置信息。
		if(isFirstLaunch()){
			if(!mPreferences.contains(KEY_INSTALL_TIME)){
				if(!mPreferences.contains(KEY_INSTALL_TIME)){
					mPreferences.edit().putLong(KEY_INSTALL_TIME, System.currentTimeMillis()).commit();
				}
				if(!mPreferences.contains(KEY_CLIENT_GUID)){
					mPreferences.edit().putString(KEY_CLIENT_GUID, SecurityUtil.generateGUID()).commit();
				}
				if(!mPreferences.contains(KEY_ANDROID_ID_HASH)){
					mPreferences.edit().putString(KEY_ANDROID_ID_HASH, SecurityUtil.generateGUID()).commit();
				}
			}
		}
		
		// If the package lookup fails, the version code stays 0 and the version name stays null.
		PackageManager packageManager = mContext.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			mVersionCode = packageInfo.versionCode;
			mVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public String getAndroidIdHash(){
		// Computed once and then cached in memory only: it is the MD5 of ANDROID_ID, or of the
		// client GUID when ANDROID_ID is empty.
		if(TextUtils.isEmpty(mAndroidIdHash)){
			String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			mAndroidIdHash = SecurityUtil.md5Hash(TextUtils.isEmpty(androidId) ? getClientGUID():androidId);
		}
		return mAndroidIdHash;
	}

	public Context getAppContext(){
		return mContext;
	}

	public String getResourcePath(){
		return mSdcardManager.getResourceDir().getAbsolutePath();
	}
	
	public String getCachePath(String fileName){
		return mSdcardManager.getCacheDir(fileName);
	}
	
	/**
	 * Returns false for a null path, an IOException, or a file or directory that already exists,
	 * since mkdirs and createNewFile both return false then.
	 */
	public boolean createFile(String filePath , boolean isDirectory){
		boolean result = false;
		if(filePath!=null){
			File file = new File(filePath);
			try {
				if(isDirectory){
					result = file.mkdirs();
				}else{
					result = file.createNewFile();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			Log.e("AppConfig", "create file failed, file is null");
		}
		return result;
	}
	
	/**
	 * A null path is ignored, and the result of delete is discarded.
	 */
	public void deleteFilePath(String path){
		File file = null;
		if (null != path) {
			file = new File(path);
			file.delete();
		}
	}
	
	/**
	 * Removes only direct children. A non-empty subdirectory survives its delete, and the final
	 * delete of path then has no effect; no failure is reported.
	 */
	public void deleteDirectoryPath(String path){
		File file = new File(path);
		if(file.isFile()){
			file.delete();
			return;
		}
		if(file.isDirectory()){
			File[] files = file.listFiles();
			if(files == null || files.length == 0){
				file.delete();
				return;
			}
			for(int i = 0; i < files.length; i++){
				files[i].delete();
			}
			file.delete();
		}
	}
	
	public boolean isFirstLaunch(){
		return mPreferences.getBoolean(FIRST_LAUNCH, true);
	}

    public SharedPreferences getSharedPreferences(){
        return mPreferences;
    }
	
	public void saveFirstLaunch(boolean value){
		mPreferences.edit().putBoolean(FIRST_LAUNCH, value).commit();
	}
	
	/**
	 * 根据key返回相应Int值
	 * @param key  
	 * @param defaultValue 默认值
	 * @return
	 */
	public int  getValue(String key,int defaultValue){
		return mPreferences.getInt(key, defaultValue);
	}
	
	/**
	 * 根据key返回相应Boolean值
	 * @param key
	 * @return
	 */
	public boolean getValue(String key,boolean defaultValue) {
		return mPreferences.getBoolean(key, defaultValue);
	}
	
	/**
	 * 根据key返回相应long值
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public long getValue(String key,long defaultValue){
		return mPreferences.getLong(key, defaultValue);
	}
	
	/**
	 * 根据key返回相应Float值
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public float getValue(String key,float defaultValue){
		return mPreferences.getFloat(key, defaultValue);
	}
	
	/**
	 * 根据key返回相应Double值
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public double getValue(String key,double defaultValue){
		// Doubles are stored as floats, so 0.1 comes back as 0.10000000149011612.
		return mPreferences.getFloat(key, (float)defaultValue);
	}
	
	/**
	 * 根据key返回相应String值
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public String getValue(String key,String defaultValue){
		return mPreferences.getString(key, defaultValue);
	}
	
	/**
	 * 根据key保存boolean值
	 * @param key
	 * @param value
	 */
	public void setValue(String key,boolean value){
		// Boolean and String writes are logged at debug level with key and value.
		Log.d("AppConfig", String.format("SetValue key:%s, value:%s\n", key  , value));
		mPreferences.edit().putBoolean(key, value).commit();
	}
	
	/**
	 * 根据key保存int值
	 * @param key
	 * @param value
	 */
	public void setValue(String key,int value){
		mPreferences.edit().putInt(key, value).commit();
	}
	
	/**
	 * 根据key保存long值
	 * @param key
	 * @param value
	 */
	public void setValue(String key,long value){
		mPreferences.edit().putLong(key, value).commit();
	}
	
	/**
	 * 根据key保存double值
	 * @param key
	 * @param value
	 */
	public void setValue(String key,double value){
		// Narrowed to float to match the double getter, which reads with getFloat.
		mPreferences.edit().putFloat(key, (float)value).commit();
	}
	
	/**
	 * 根据key保存string值
	 * @param key
	 * @param value
	 */
	public void setValue(String key,String value){
		Log.d("AppConfig", String.format("SetValue key:%s, value:%s\n", key  , value));
		mPreferences.edit().putString(key, value).commit();
	}

    public boolean isPushNotificationEnabled(){
        // Push notifications count as enabled until a value is stored.
        return mPreferences.getBoolean(KEY_PUSH_NOTIFICATION_ENABLE,true);
    }

    public void savePushNotificationEnable(boolean value){
        mPreferences.edit().putBoolean(KEY_PUSH_NOTIFICATION_ENABLE, value).commit();
    }
	
	public long getInstallTime() {
		// Returns 0 if no install time was ever written.
		return mPreferences.getLong(KEY_INSTALL_TIME, 0);
	}
	
	public String getClientGUID(){
		// Returns an empty string if no GUID was ever written.
		return mPreferences.getString(KEY_CLIENT_GUID, "");
	}
	
	public File getTempDir(){
		return mSdcardManager.getTempDir();
	}

	public int getVersionCode(){
		return mVersionCode;
	}

	public String getVersionName(){
		return mVersionName;
	}
}

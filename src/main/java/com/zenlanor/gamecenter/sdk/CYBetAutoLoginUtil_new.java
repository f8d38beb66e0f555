/*
 * Stores the last login and a table of saved accounts in a file-backed PreferenceUtils store named
 * by fileName. Each account name and password is encrypted with DESCoder under one fixed key and
 * hex-encoded before it is written. The wrappers without the Public suffix check their arguments,
 * run moveSharedPreferenceToFile, and then hand off to the matching Public method. That migration
 * copies the older private SharedPreferences into the file store while the file is absent. The
 * last login is kept under two fixed keys. Each saved account is one entry whose key is the
 * encoded name and whose value is the encoded password.
 */
package com.zenlanor.gamecenter.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlanor.gamecenter.sdk.codecutil.DESCoder;
import com.zenlanor.gamecenter.sdk.util.FileHelper;
import com.zenlanor.gamecenter.sdk.util.HexStringUtil;
import com.zenlanor.gamecenter.sdk.util.PreferenceUtils;

import java.util.Map;

/**
 * 保存和读取登录账号信息 <br/>
 */
public class CYBetAutoLoginUtil_new {
	/**
	 * Names the file-backed store that every method opens, and also the file whose existence
	 * decides whether the migration runs.
	 */
	private static final String fileName = "user.cyou";

	/**
	 * A null context counts as a guest. Migrating first means a login saved only in the old
	 * SharedPreferences still counts as a non-guest login.
	 */
	public static boolean isGuestLogin(Context context) {
		if (context == null) {
			return true;
		}
		moveSharedPreferenceToFile(context);
		return isGuestLoginPublic(context);
	}

	public static String getLastLoginAccountName(Context context) {
		if (context == null) {
			return null;
		}
		moveSharedPreferenceToFile(context);
		return getLastLoginAccountNamePublic(context);
	}

	public static String getLastLoginPassword(Context context) {
		if (context == null) {
			return null;
		}

		moveSharedPreferenceToFile(context);
		return getLastLoginPasswordPublic(context);
	}

	public static void saveLastAccountInfo(Context context, String accountName,
			String password) {
		// Both values must be non-empty; otherwise nothing is migrated and nothing is written.
		if (context == null || TextUtils.isEmpty(accountName)
				|| TextUtils.isEmpty(password)) {
			return;
		}
		moveSharedPreferenceToFile(context);
		saveLastAccountInfoPublic(context, accountName, password);

	}

	public static void saveAccountInfo(Context context, String accountName,
			String password) {
		if (context == null || TextUtils.isEmpty(accountName)
				|| TextUtils.isEmpty(password)) {
			return;
		}
		moveSharedPreferenceToFile(context);
		saveAccountInfoPublic(context, accountName, password);
	}

	public static boolean isAccountInfoSaved(Context context, String accountName) {
		if (context == null || TextUtils.isEmpty(accountName)) {
			return false;
		}
		moveSharedPreferenceToFile(context);
		return isAccountInfoSavedPublic(context, accountName);

	}

	public static String getPasswordByAccountName(Context context,
			String accountName) {
		if (context == null || TextUtils.isEmpty(accountName)) {
			return null;
		}
		moveSharedPreferenceToFile(context);
		return getPasswordByAccountNamePublic(context, accountName);
	}

	public static void deleteInfoByAccountName(Context context, String userName) {
		if (userName == null || context == null) {
			return;
		}

		moveSharedPreferenceToFile(context);
		deleteInfoByAccountNamePublic(context, userName);
	}

	/**
	 * Reports a guest when either last-login entry is missing or empty. The stored values are only
	 * tested for presence and are never decrypted here.
	 */
	public static boolean isGuestLoginPublic(Context context) {

		if (context == null) {
			return true;
		}
		PreferenceUtils shared = new PreferenceUtils(fileName);
		String nickname = shared.getString("last_account_name_item", null);
		String password = shared.getString("last_password_item", null);
        if(TextUtils.isEmpty(nickname) || TextUtils.isEmpty(password)) {
        	return true;
        }
		return false;
	}

	public static String getLastLoginAccountNamePublic(Context context) {
		String nickName = null;
		if (context == null) {
			return null;
		}
		PreferenceUtils shared = new PreferenceUtils(fileName);
		nickName = shared.getString("last_account_name_item", null);
		// Stored values are hex text of the DES output, so they are hex-decoded before decrypting.
		// A missing entry is returned as null and an empty one as empty.
		if (!TextUtils.isEmpty(nickName)) {
			nickName = DESCoder.getDecryptString(
					HexStringUtil.hexStr2Str(nickName),
					"12345678876543211234567887654321");
		}
		return nickName;
	}

	public static String getLastLoginPasswordPublic(Context context) {
		String password = null;
		if (context == null) {
			return null;
		}
		PreferenceUtils shared = new PreferenceUtils(fileName);
		password = shared.getString("last_password_item", null);
		if (!TextUtils.isEmpty(password)) {
			password = DESCoder
					.getDecryptString(HexStringUtil.hexStr2Str(password),
							"12345678876543211234567887654321");
		}
		return password;
	}

	public static void saveLastAccountInfoPublic(Context context,
			String acountName, String password) {
		if (context == null) {
			return;
		}
		if (TextUtils.isEmpty(acountName) || TextUtils.isEmpty(password)) {
			return;
		}

		// Both values go through the same fixed key and hex encoding that the read methods
		// reverse.
		String encodeStr = HexStringUtil.str2HexStr(DESCoder.getEncryptString(
				acountName, "12345678876543211234567887654321"));
		String encodePassword = HexStringUtil.str2HexStr(DESCoder
				.getEncryptString(password, "12345678876543211234567887654321"));

		// Writes only when both encodings are non-empty, so a failed encryption leaves the
		// previous last login in place.
		if (!TextUtils.isEmpty(encodeStr) && !TextUtils.isEmpty(encodePassword)) {
			PreferenceUtils shared = new PreferenceUtils(fileName); 
			shared.putString("last_account_name_item", encodeStr);
		    shared.putString("last_password_item", encodePassword);
		}

	}

	public static void saveAccountInfoPublic(Context context, String acountName,
			String password) {

		if (context == null || TextUtils.isEmpty(acountName)
				|| TextUtils.isEmpty(password)) {
			return;
		}
		String encodeStr = HexStringUtil.str2HexStr(DESCoder.getEncryptString(
				acountName, "12345678876543211234567887654321"));
		String encodePassword = HexStringUtil.str2HexStr(DESCoder
				.getEncryptString(password, "12345678876543211234567887654321"));
		if (!TextUtils.isEmpty(encodeStr) && !TextUtils.isEmpty(encodePassword)) {
			PreferenceUtils shared = new PreferenceUtils(fileName);
			// The encoded name is itself the key, so saving the same account again overwrites its
			// password instead of adding a second entry.
			shared.putString(encodeStr, encodePassword);
		}

	}

	public static boolean isAccountInfoSavedPublic(Context context,
			String user_name) {
		boolean bResult_flag = false;
		if (context == null || TextUtils.isEmpty(user_name)) {
			return false;
		}
		// The lookup re-encrypts the name, so it finds the entry only if encrypting the same name
		// gives the same hex string as when it was saved.
		String encodeUserName = HexStringUtil.str2HexStr(DESCoder
				.getEncryptString(user_name,
						"12345678876543211234567887654321"));
		PreferenceUtils shared = new PreferenceUtils(fileName);
		String result = shared.getString(encodeUserName, "");
		if (!TextUtils.isEmpty(result)) {
			bResult_flag = true;
		}
		return bResult_flag;
	}

	public static String getPasswordByAccountNamePublic(Context context,
			String user_name) {
		String result_password = null;
		if (context == null || TextUtils.isEmpty(user_name)) {
			return null;
		}

		String encodeUserName = HexStringUtil.str2HexStr(DESCoder
				.getEncryptString(user_name,
						"12345678876543211234567887654321"));
		if (TextUtils.isEmpty(encodeUserName)) {
			return null;
		}

		PreferenceUtils shared = new PreferenceUtils(fileName);
		// A missing account returns the empty default, so callers get an empty string here. Null
		// comes back only for a null context, an empty name or an empty encoding.
		result_password = shared.getString(encodeUserName, "");
		if (!TextUtils.isEmpty(result_password)) {
			result_password = DESCoder.getDecryptString(
					HexStringUtil.hexStr2Str(result_password),
					"12345678876543211234567887654321");
		}
		return result_password;
	}

	private static void deleteInfoByAccountNamePublic(Context context,
			String userName) {

		if (userName == null || context == null) {
			return;
		}
		String encodeUserName = HexStringUtil.str2HexStr(DESCoder
				.getEncryptString(userName, "12345678876543211234567887654321"));
		PreferenceUtils shared = new PreferenceUtils(fileName);
		shared.remove(encodeUserName);
	}

	/**
	 * shared换成文件用<br/>
	 * @param context
	 */
	private static void moveSharedPreferenceToFile(Context context) {
		// Runs on every call while FileHelper reports no file by this name. It copies every entry
		// of the private lastest_userinfo preferences into the file store, so old keys and encoded
		// values carry over unchanged.
		if (!FileHelper.isExternalStoragePublicFileExist(fileName)) {
			SharedPreferences newShared = context.getSharedPreferences(
					"lastest_userinfo", Context.MODE_PRIVATE);
			Map map = newShared.getAll();
			PreferenceUtils preferenceUtils = new PreferenceUtils(
					fileName);
			preferenceUtils.putAll(map);
		}
	}

	public static void deleteLastLoginInfo(Context context) {
		SharedPreferences shared = context.getSharedPreferences(
				"lastest_userinfo", Context.MODE_PRIVATE);
		// The old preferences are cleared and committed before the migration runs. Otherwise,
		// while no file exists, the migration would copy the last login straight back into the
		// file store.
		shared.edit().remove("last_account_name_item")
				.remove("last_password_item").commit();
		moveSharedPreferenceToFile(context);
		// Clears the same two keys from the file store; the per-account entries stay.
		PreferenceUtils preferenceUtils = new PreferenceUtils(fileName);
		preferenceUtils.remove("last_account_name_item");
		preferenceUtils.remove("last_password_item");
	}
}

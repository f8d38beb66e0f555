/*
 * Keeps login credentials in the "lastest_userinfo" preferences file in two forms: a last-login
 * slot under two fixed keys, and a map from encrypted account name to encrypted password. Values
 * are encrypted through DESCoder, then hex-encoded with str2HexStr; reads reverse this with
 * hexStr2Str and decryption. A third-party login is stored in the last-login slot as the name
 * "TP:" plus the platform name, with the access token in the password slot; that prefix is the
 * only way third-party logins are recognised later. A stored signature sits in the same file as
 * plain text.
 */
package com.zenlanor.gamecenter.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.zenlanor.gamecenter.sdk.codecutil.DESCoder;
import com.zenlanor.gamecenter.sdk.thridlogin.ThirdPlatformType;

public class CYBetAutoLoginUtil {
	private static final String THIRD_PARTY_USERNAME_STARTSWITH = "TP:";
	// Stored account names and passwords are DES-encrypted and hex-encoded with this key
	private static final String DES_ENCRYPTION_KEY = "REPLACE_WITH_DES_KEY";
	
	/**
	 * Checks only that the stored last name is non-empty, without decrypting it; a null context is
	 * treated as a guest.
	 */
	public static boolean isGuestLogin(Context context){
		if (context == null) {
			return true;
		}
		String lastUserName=context.getSharedPreferences("lastest_userinfo", 0)
                .getString("last_account_name_item",
                        null);
		if(TextUtils.isEmpty(lastUserName)){
			return true;
		}
		return false;
	}
	
	public static boolean isThirdLogin(Context context) {
		if (context == null) {
			return false;
		}
		String lastUserName = getLastLoginAccountName(context);
		// Works on the decrypted name, so an empty or undecryptable slot never matches the prefix.
		return lastUserName.startsWith(THIRD_PARTY_USERNAME_STARTSWITH);
	}

	public static ThirdPlatformType getLastThirdPartyLoginType(Context context) {
		if (context == null) {
			return ThirdPlatformType.Unknow;
		}
		ThirdPlatformType ret = ThirdPlatformType.Unknow;
		String lastAccountName = getLastLoginAccountName(context);
		// FaceBook is tested before VK by substring match; any other prefixed name stays Unknow.
		if (lastAccountName.startsWith(THIRD_PARTY_USERNAME_STARTSWITH)) {
			if (lastAccountName.contains(ThirdPlatformType.FaceBook.getName())) {
				ret = ThirdPlatformType.FaceBook;
			} else if (lastAccountName.contains(ThirdPlatformType.VK.getName())) {
				ret = ThirdPlatformType.VK;
			}
		}
		return ret;
	}

	public static String getLastLoginAccountName(Context context) {
		if (context == null) {
			return "";
		}
		SharedPreferences preferences = context.getSharedPreferences("lastest_userinfo", 0);
		String ret = preferences.getString("last_account_name_item", "");
		return TextUtils.isEmpty(ret) ? "" : DESCoder.getDecryptString(hexStr2Str(ret), DES_ENCRYPTION_KEY);
	}
	
	public static String getLastLoginPassword(Context context) {
		if (context == null) {
			return "";
		}
		SharedPreferences preferences = context.getSharedPreferences("lastest_userinfo", 0);
		String ret = preferences.getString("last_password_item", null);

		return TextUtils.isEmpty(ret) ? "" : DESCoder.getDecryptString(hexStr2Str(ret), DES_ENCRYPTION_KEY);
	}

	/**
	 * Does nothing when either value is empty or encrypts to an empty string. commit writes
	 * synchronously, so a later read in the same flow sees the new slot.
	 */
	public static void saveLastAccountInfo(Context context, String accountName, String password) {
		if (context == null || TextUtils.isEmpty(accountName) || TextUtils.isEmpty(password)) {
			return;
		}
		String temp_account = str2HexStr(DESCoder.getEncryptString(accountName, DES_ENCRYPTION_KEY));
		String temp_password = str2HexStr(DESCoder.getEncryptString(password, DES_ENCRYPTION_KEY)); 
		if(TextUtils.isEmpty(temp_account) || TextUtils.isEmpty(temp_password)){
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(
				"lastest_userinfo", 0);
		Editor editor = preferences.edit();
		editor.putString("last_account_name_item", temp_account);
		editor.putString("last_password_item", temp_password);
		editor.commit();
	}

	public static void saveLastThridPartyAccountInfo(Context context, ThirdPlatformType platformType,
			String thridPartyAccessToken) {
		// platformType must be non-null because its name is read. A FaceBook login is saved as
		// "TP:" followed by that name.
		saveLastAccountInfo(context, THIRD_PARTY_USERNAME_STARTSWITH + platformType.getName(), thridPartyAccessToken);
	}

	/**
	 * Lookups encrypt the given name again and use the result as the key, so they find an entry
	 * only when that name encrypts to the same string it did when saved.
	 */
	public static void saveAccountInfo(Context context, String accountName,
			String password) {
		if(context == null || TextUtils.isEmpty(accountName) || TextUtils.isEmpty(password)){
			return;
		}
		String temp_account = str2HexStr(DESCoder.getEncryptString(accountName, DES_ENCRYPTION_KEY));
		String temp_password = str2HexStr(DESCoder.getEncryptString(password, DES_ENCRYPTION_KEY));  
		if(TextUtils.isEmpty(temp_account) || TextUtils.isEmpty(temp_password)){
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(
				"lastest_userinfo", 0);
		Editor editor = preferences.edit();
		editor.putString(temp_account, temp_password);
		editor.commit();
	}
	
	public static boolean isAccountInfoSaved(Context context, String accountName){
		if(context == null || TextUtils.isEmpty(accountName)){
			return false;
		}
		SharedPreferences preferences = context.getSharedPreferences(
				"lastest_userinfo", 0);
		String temp_account = str2HexStr(DESCoder.getEncryptString(accountName, DES_ENCRYPTION_KEY));
		String account_password = preferences.getString(temp_account, "");
		if(TextUtils.isEmpty(account_password)){
			return false;
		}
		return true;
	}
	
	/**
	 * A token is returned only when the last name decodes to a known platform; a username login's
	 * password is never returned here.
	 */
	public static String getLastLoginAccessToken(Context context) {
		if (context == null) {
			return "";
		}
		ThirdPlatformType type = getLastThirdPartyLoginType(context);
		if (type != ThirdPlatformType.Unknow) {
			return getLastLoginPassword(context);
		}
		return "";
	}
	
	/**
	 * Unlike the credentials, the signature is stored and read without encoding; null is returned
	 * when none was saved.
	 */
	public static String getSIG(Context context) {
		if (context == null) {
			return "";
		}
		SharedPreferences preferences = context.getSharedPreferences(
				"lastest_userinfo", 0);
		return preferences.getString("SIG", null);
	}

	public static void saveSIG(Context context, String SIG) {
		if (context != null) {
			Editor editor = context.getSharedPreferences("lastest_userinfo", 0).edit();
			editor.putString("SIG", SIG).commit();
		}
	}
	
	public static String getPasswordByAccountName(Context context, String accountName){
		if (context == null || TextUtils.isEmpty(accountName)) {
			return "";
		}
		String temp_account = str2HexStr(DESCoder.getEncryptString(accountName, DES_ENCRYPTION_KEY));
		if(TextUtils.isEmpty(temp_account)){
			return "";
		}
		// A missing entry yields the empty default, which hexStr2Str turns into an empty string
		// before decryption.
		String temp_password = context.getSharedPreferences("lastest_userinfo", 0).getString(temp_account, "");
		return DESCoder.getDecryptString(hexStr2Str(temp_password), DES_ENCRYPTION_KEY);
	}
	
	/**
	 * Removes only the map entry; the last-login slot and the signature are left as they are.
	 */
	public static void deleteInfoByAccountName(Context context,String accountName) {
		if (accountName == null || context == null) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences("lastest_userinfo", 0);
		String temp_account = str2HexStr(DESCoder.getEncryptString(accountName, DES_ENCRYPTION_KEY));
		Editor editor = preferences.edit();
		editor.remove(temp_account);
		editor.commit();
	}
	
	public static void deleteLastLoginInfo(Context context) {
		context.getSharedPreferences("lastest_userinfo", 0).edit()
                .remove("last_account_name_item").remove("last_password_item").commit();
	}
	
	/**
	 * Each byte of the default-charset encoding becomes two uppercase hex digits, high nibble
	 * first. Masking with 0xFF before the shift keeps negative bytes in range: byte -1 gives
	 * 255>>4 = 15 and 15, so "FF", and "A" (65) gives "41".
	 */
	public static String str2HexStr(String str) {
		if (str != null) {
			char[] chars = "0123456789ABCDEF".toCharArray();
			StringBuilder sb = new StringBuilder("");
			byte[] bs = str.getBytes();
			for (int i = 0; i < bs.length; i++) {
				sb.append(chars[(bs[i] & 0xFF)>>4]);
				sb.append(chars[bs[i] & 0x0F]);
			}
			return sb.toString().trim();
		}
		return "";
	}

	
	/**
	 * Reads digit pairs; with an odd length the last character is dropped because the byte count
	 * is length/2. For example "41" gives 4*16+1 = 65, which is "A".
	 */
	public static String hexStr2Str(String hexStr) {
		if (hexStr != null) {
			String str = "0123456789ABCDEF";
			char[] hexs = hexStr.toCharArray();
			byte[] bytes = new byte[hexStr.length() / 2];
			int n;
			for (int i = 0; i < bytes.length; i++) {
				n = str.indexOf(hexs[2 * i]) * 16;
				n += str.indexOf(hexs[2 * i + 1]);
				bytes[i] = (byte) (n & 0xFF);
			}
			return new String(bytes);
		}
		return "";
	}
}

/*
 * Accepts or rejects user names and passwords by matching them against fixed character-set and
 * length rules.
 */
package com.zenlanor.gamecenter.sdk.validate;

import android.annotation.SuppressLint;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validate {
	
	@SuppressLint("DefaultLocale")
	public static boolean checkUserName(String userName){
		// The lookahead rejects names that begin with lowercase "guest" or whitespace, and
		// matches() then needs the whole name to be 4 to 30 allowed characters.
		Pattern pattern = Pattern.compile("(?!guest|\\s)[a-zA-Z0-9_.@-]{4,30}$");
        Matcher matcher = pattern.matcher(userName);
        return matcher.matches();
	}
	
	public static boolean checkNickName(String nickName){
		return true;
	}
	
	public static boolean checkPassword(String password){
		// Passwords use the same character set but are limited to 4 to 20 characters.
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9_.@-]{4,20}$");
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
	}
}

/*
 * Static getters and setters over one private preferences file named "setting", each reading or
 * writing a single key. Strings default to "", msgFlag defaults to 0 and pollEnabled defaults to
 * true. Every setter uses commit, which writes synchronously, so the new value can be read as soon
 * as the call returns.
 */
package com.selrimex.raynews.support.settinghelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrimex.raynews.app.AppApplication;

/**
 * The login and the user's settings, kept in the app's shared preferences.
 */
public class SettingUtility {

	private static final String FILE = "setting";

	private static SharedPreferences prefs() {
		return AppApplication.getApp().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static String getAuthId() {
		return prefs().getString("authId", "");
	}

	/**
	 * YshFragment treats a blank value here as logged out.
	 */
	public static void setAuthId(String authId) {
		prefs().edit().putString("authId", authId).commit();
	}

	public static String getNickName() {
		return prefs().getString("nickName", "");
	}

	public static void setNickName(String nickName) {
		prefs().edit().putString("nickName", nickName).commit();
	}

	public static String getUserImage() {
		return prefs().getString("userImage", "");
	}

	public static void setUserImage(String userImage) {
		prefs().edit().putString("userImage", userImage).commit();
	}

	/** The number of pushed messages not yet seen. */
	public static int getMsgFlag() {
		return prefs().getInt("msgFlag", 0);
	}

	public static void setMsgFlag(int msgFlag) {
		prefs().edit().putInt("msgFlag", msgFlag).commit();
	}

	public static boolean getPollEnabled() {
		return prefs().getBoolean("pollEnabled", true);
	}

	public static void setPollEnabled(boolean pollEnabled) {
		prefs().edit().putBoolean("pollEnabled", pollEnabled).commit();
	}
}

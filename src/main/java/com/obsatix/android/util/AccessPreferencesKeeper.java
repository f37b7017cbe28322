/*
 * Reads the saved user fields from one private preferences file, always by the same keys the tests
 * write, turning any missing value into an empty string instead of null.
 */
package com.obsatix.android.util;

import android.content.Context;
import android.content.SharedPreferences;

// 读取登录界面保存的用户信息
public class AccessPreferencesKeeper {
	public static final String PREFERENCES_NAME = "uuzu_user";
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_AUTH = "auth";
	public static final String KEY_UUID = "uuid";
	public static final String KEY_EMAIL = "email";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	// 返回 {昵称, auth}，未保存的为""
	public static String[] readUserAuth(Context context) {
		SharedPreferences sp = preferences(context);
		return new String[] { sp.getString(KEY_NICKNAME, ""), sp.getString(KEY_AUTH, "") };
	}

	/**
	 * With nothing saved this gives an empty uuid, which Util.getUserType counts as not signed in.
	 */
	public static UuzuUser readUserInfo(Context context) {
		SharedPreferences sp = preferences(context);
		return new UuzuUser(sp.getString(KEY_UUID, ""), sp.getString(KEY_EMAIL, ""));
	}
}

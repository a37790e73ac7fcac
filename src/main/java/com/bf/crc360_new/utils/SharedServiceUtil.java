/*
 * Stores and reads string settings in the shared preference file "service", opened in
 * multi-process mode on every call. One instance is kept in a static field and built from the
 * Context passed to the first getInstance call. setValuse writes a group of keys chosen by a flag
 * code, taking the values from the array by position. setRemoveData deletes the saved login keys,
 * and getVaues turns missing or empty values into null, except for "status".
 */
package com.bf.crc360_new.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sharedpreference存储类
 */
public class SharedServiceUtil {
	private Context context;
	/**
	 * Created on the first getInstance call and then reused, so any Context passed to later calls
	 * is never used.
	 */
	private static SharedServiceUtil instance = null;

	public SharedServiceUtil(Context context) {
		this.context = context;
	}
	public static SharedServiceUtil  getInstance(Context context){
		if (instance == null) {
			instance= new SharedServiceUtil(context);
		}
		return instance;
	}

	// 获取sharedpreference的值
	public String getVaues(String key, String defValue) {
		// Reopening the file on each read picks up values that another process wrote through the
		// same multi-process file.
		SharedPreferences share = this.context.getSharedPreferences("service",
				Context.MODE_MULTI_PROCESS);
		String result;
		result = share.getString(key, defValue);
		String res = null;
		// An empty stored value is treated the same as a missing one. For example,
		// getVaues("status", "") returns "-1", while getVaues("uid", "") returns null, so callers
		// must handle null.
		if (result == null || "".equals(result)) {
			if (key.equals("status"))
				res = "-1";
		} else {
			res = result.toString();
		}
		return res;

	}

	/**
	 * Each flag reads a fixed number of array entries, and a shorter array throws
	 * ArrayIndexOutOfBoundsException. Flag 0 needs six entries, in order: login name, password,
	 * uid, remd_pwd, ucid and nickname. An unknown flag writes nothing but still commits.
	 */
	public void setValuse(int flag, String[] values) {
		SharedPreferences mShared = context.getSharedPreferences("service",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = mShared.edit();
		switch (flag) {
		case 0: // 登录信息

			editor.putString("login_name", values[0]);
			editor.putString("login_pwd", values[1]);
			editor.putString("uid", values[2]);
			editor.putString("remd_pwd", values[3]);
			editor.putString("ucid", values[4]);
			editor.putString("nickname", values[5]);
			break;
		case 1:
			editor.putString("nickname", values[0]);
			break;
		case 2:
			editor.putString("appurl", values[0]);
			break;
		case 3:
			editor.putString("remd_pwd", values[0]);
			break;
		case 4:
			editor.putString("terminal_code", values[0]);
			editor.putString("has_crc", values[1]);
			editor.putString("is_master", values[2]);
			editor.putString("terminal_name", values[3]);
			break;
		case 5:
			editor.putString("url", values[0]);
			editor.putString("version_code", values[1]);
			break;
		case 6:
			editor.putString("buss_code", values[0]);
			editor.putString("buss_name", values[1]);
			break;
		case 7:
			editor.putString("nickname", values[0]);
			break;
		case 8:
			editor.putString("banner1", values[0]);
			editor.putString("banner2", values[1]);
			editor.putString("banner3", values[2]);
			editor.putString("banner4", values[3]);

		default:
			break;
		}

		// commit writes synchronously and returns whether it succeeded. That result is not checked
		// here.
		editor.commit();

	}

	/**
	 * 
	 * @param flag
	 *            1清除记住密码
	 */
	public void setRemoveData(int flag) {
		SharedPreferences share = context.getSharedPreferences("service",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = share.edit();
		// Flag 0 removes both the login name and the password, and flag 1 removes only the
		// password. Other flags commit with no change.
		switch (flag) {
		case 0: // 删除用户和密码
			editor.remove("login_name");
			editor.remove("login_pwd");
			break;
		case 1: // 删除密码
			editor.remove("login_pwd");
			break;
		default:
			break;
		}
		editor.commit();
	}

}

/*
 * Thin wrappers over android.util.Log that forward each message at its matching level unless FLAG
 * is -1, which silences all five methods at once.
 */
package com.bf.crc360_new.utils;

import android.util.Log;

public class LogUtils{
	/**
	 * Any value other than -1, including the default 0, leaves logging on.
	 */
	public static int FLAG = 0;

	public static void v(String tag, String text){
		if(FLAG != -1){
			Log.v(tag, text);
		}
	}
	
	public static void d(String tag, String text){
		if(FLAG != -1){
			Log.d(tag, text);
		}
	}
	
	public static void i(String tag, String text){
		if(FLAG != -1){
			Log.i(tag, text);
		}
	}
	
	public static void w(String tag, String text){
		if(FLAG != -1){
			Log.w(tag, text);
		}
	}
	
	public static void e(String tag, String text){
		if(FLAG != -1){
			Log.e(tag, text);
		}
	}
}

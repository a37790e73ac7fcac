/*
 * Static helpers: empty checks, phone and digit checks, formatting epoch seconds and dp/px
 * conversion.
 */
package com.bf.crc360_new.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 常用的字符串检查、时间格式化与尺寸换算。
 */
public class U {

	/** null 或 "" 时为 true */
	public static boolean isempty(String str) {
		return str == null || str.length() == 0;
	}

	/** 是否为 11 位手机号码 */
	public static boolean reg_phone(String phone) {
		// Eleven characters: a 1, then 3 to 9, then nine digits; "13800000000" matches,
		// "12800000000" does not.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	/** 是否全部是数字 */
	public static boolean isNumeric(String str) {
		// Rejects the empty string, because the pattern needs at least one digit; signs and
		// decimal points do not match.
		return str != null && str.matches("[0-9]+");
	}

	/** 按 pattern 格式化时间，time 的单位是秒 */
	public static String LongdatetoString(String pattern, long time) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Seconds are multiplied by 1000 because Date takes milliseconds; the result uses the
		// device's default time zone.
		return format.format(new Date(time * 1000));
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest; at density 1.5, 15 dp gives 22.5 + 0.5 =
		// 23 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// At density 1.5, 45 px gives 30 + 0.5, which truncates to 30 dp.
		return (int) (pxValue / scale + 0.5f);
	}
}

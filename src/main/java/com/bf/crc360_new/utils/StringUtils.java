package com.bf.crc360_new.utils;

/**
 * 字符串工具。
 */
public class StringUtils {

	/** null 或 "" 时为 true */
	public static boolean isEmptyOrNull(String str) {
		return str == null || str.length() == 0;
	}
}

/*
 * Static login and device state that is set at login and read across the app, for example
 * Term_code by ClickFilter callers.
 */
package com.bf.crc360_new.common;

/**
 * 全局登录状态，登录成功时设置。
 */
public class G {
	/** 终端编码，"0" 表示还没有绑定终端（登录前也按未绑定处理） */
	public static String Term_code = "0";
	/** 是否已登录 */
	public static boolean BLLogin = false;
	/** 是否为主账号 */
	public static boolean BL_IS_master = false;
	public static int Has_CRC = 0;
	/** 1 表示第一次登录 */
	public static int FirstLogin = 0;
	/** 设备标识 */
	public static String PHONEIMEI;
	/** 接口令牌 */
	public static String gudiToke = "YOUR_API_TOKEN";
}

package com.bf.crc360_new.common;

/**
 * 屏幕尺寸等级，启动页按屏幕像素设置（2 到 11），用作网页图片的放大倍数。
 */
public class APPScreenConfig {
	/** 未设置前按 1 倍显示 */
	public static int ScreenSize = 1;
}

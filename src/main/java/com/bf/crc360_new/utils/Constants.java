/*
 * Fixed storage paths built under the external storage root, plus one mutable static flag that
 * other code can set and read.
 */
package com.bf.crc360_new.utils;

import android.os.Environment;

public class Constants {

	public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * For example, a root of /storage/emulated/0 gives /storage/emulated/0/CRC/ here and
	 * /storage/emulated/0/CRC/cache/images/ below.
	 */
	public static final String BASE_PATH = SD_PATH + "/CRC/";
	public static final String BASE_IMAGE_CACHE = BASE_PATH + "cache/images/";
	public static boolean IS_REFRESH_ADDRESS = false;
}

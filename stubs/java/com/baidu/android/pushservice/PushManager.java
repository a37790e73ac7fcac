/*
 * Stand-in for Baidu's push service (not in any registry). There is no push server here, so
 * setting the user's tags does nothing.
 */
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.List;

public class PushManager {

	public static void setTags(Context context, List<String> tags) {
	}
}

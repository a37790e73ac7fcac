/*
 * Process-wide Volley queue, created on first use and shared by every caller that adds requests.
 */
package com.bf.crc360_new.common;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 整个应用共用的一个 Volley 请求队列。
 */
public class VolleryInstance {

	private static VolleryInstance instance;
	private RequestQueue mRequestQueue;

	private VolleryInstance(Context context) {
		// The application context is used so that the queue does not keep a reference to whatever
		// Activity first asked for the instance.
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * Synchronized so that two threads calling first at the same time cannot create two queues;
	 * later context arguments are ignored.
	 */
	public static synchronized VolleryInstance getInstance(Context context) {
		if (instance == null) {
			instance = new VolleryInstance(context);
		}
		return instance;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		mRequestQueue.add(request);
	}
}

/*
 * Sends a form-encoded POST to the base URL joined with a path and returns the response body as a
 * UTF-8 string. It blocks until done, so it must run off the main thread, for example on
 * ThreadPoolManager.
 */
package com.bf.crc360_new.urls;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 以表单（application/x-www-form-urlencoded，UTF-8）方式 POST 到 基地址 + 路径，返回响应内容。
 */
public class HttpConn {

	/**
	 * Joined to path with no separator, so either baseUrl has to end with "/" or path has to start
	 * with one.
	 */
	private String mBaseUrl;

	public HttpConn(String baseUrl, Context context) {
		this.mBaseUrl = baseUrl;
	}

	/** 参数值为 null 时按空字符串发送 */
	public String postResult(String path, HashMap<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		// Pairs are sent in HashMap iteration order; for example {a:"1 2", b:null} becomes
		// "a=1+2&b=", with the order of a and b not fixed.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		byte[] data = body.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(mBaseUrl + path).openConnection();
		try {
			// Waits up to 10 s to connect and 20 s between reads; a timeout comes out as an
			// IOException.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();

			// For an error HTTP status, getInputStream throws IOException instead of returning the
			// error body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			return bos.toString("UTF-8");
		} finally {
			// Runs on both success and exception, so the connection is released either way.
			conn.disconnect();
		}
	}
}

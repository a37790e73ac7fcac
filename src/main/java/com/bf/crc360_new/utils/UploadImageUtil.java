/*
 * Uploads one file as a multipart/form-data POST with the field name "file" on a new thread per
 * call. The outcome comes back as a what=0 Message on the given Handler, with obj holding a Bundle
 * with the response under "result" on success and null on failure.
 */
package com.bf.crc360_new.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 上传图片：把文件以 multipart/form-data（字段名 file）POST 到 url。
 * 完成后给 handler 发 what=0 的消息：成功时 obj 是 Bundle，"result" 为返回内容；失败时 obj 为 null。
 */
public class UploadImageUtil {

	/**
	 * The same fixed boundary is used for every request, both in the Content-Type header and
	 * around the body part.
	 */
	private static final String BOUNDARY = "----crc360upload";

	public void uploadFile(final File file, final String url, final Handler handler, Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// what is 0 for both outcomes, so the receiver must check obj for null to tell
				// success from failure.
				Message msg = new Message();
				msg.what = 0;
				try {
					String result = post(file, url);
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					msg.obj = bundle;
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = null;
				}
				// The message is handled on the handler's own thread, usually the main thread, not
				// on this worker.
				handler.sendMessage(msg);
			}
		}).start();
	}

	private String post(File file, String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		// Guesses the part's type from the file extension, for example "a.jpg" gives "image/jpeg".
		String type = URLConnection.guessContentTypeFromName(file.getName());
		if (type == null) {
			type = "application/octet-stream";
		}
		DataOutputStream out = null;
		FileInputStream in = null;
		InputStream is = null;
		try {
			out = new DataOutputStream(conn.getOutputStream());
			// Part header: the opening boundary line, then the disposition with the file name,
			// then the part's Content-Type and a blank line before the raw bytes.
			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: " + type + "\r\n\r\n").getBytes("UTF-8"));
			in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The closing boundary ends with "--" to mark the end of the multipart body.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();

			is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			conn.disconnect();
			return bos.toString("UTF-8");
		} finally {
			// Closing again here is harmless for streams already closed in the try, and it covers
			// the exception paths.
			closeQuietly(in);
			closeQuietly(out);
			closeQuietly(is);
			conn.disconnect();
		}
	}

	/**
	 * Errors from close are dropped so that cleanup cannot replace the exception already in
	 * flight.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}
}

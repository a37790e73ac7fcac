/*
 * Stand-in for xUtils' IOUtils (xUtils is not served by any registry): only closeQuietly.
 */
package com.lidroid.xutils.util;

import java.io.Closeable;

public class IOUtils {

	/** Closes the stream if there is one, ignoring any error. */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Throwable e) {
			}
		}
	}
}

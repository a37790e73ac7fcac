/*
 * Stand-in for the WeChat SDK (not in any registry): a message around one media object, with its
 * title, description and thumbnail bytes.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

	/** What a message carries, e.g. a WXWebpageObject. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	private final IMediaObject mMediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		mMediaObject = mediaObject;
	}

	/** Stores the bitmap as JPEG bytes in thumbData. */
	public void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}

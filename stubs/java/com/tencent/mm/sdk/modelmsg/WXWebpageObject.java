/*
 * Stand-in for the WeChat SDK (not in any registry): a web page link to share.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}

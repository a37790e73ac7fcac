/*
 * Stand-in for the WeChat SDK (not in any registry): the calls the app makes on WeChat.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean isWXAppInstalled();
}

/*
 * Stand-in for the WeChat SDK (not in any registry). There is no WeChat app here: the API counts
 * as installed and registered, and a send request that carries a message is accepted.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return req instanceof SendMessageToWX.Req && ((SendMessageToWX.Req) req).message != null;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}
		};
	}
}

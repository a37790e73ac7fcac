/*
 * Stand-in for the WeChat SDK (not in any registry): the base of the requests IWXAPI.sendReq takes.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}

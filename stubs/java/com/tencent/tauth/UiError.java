/*
 * Stand-in for the QQ open SDK (not in any registry): the error handed to IUiListener.onError.
 */
package com.tencent.tauth;

public class UiError {
	public String errorMessage;
}

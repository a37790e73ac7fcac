/*
 * Stand-in for the QQ open SDK (not in any registry): the listener a QQ call reports to.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}

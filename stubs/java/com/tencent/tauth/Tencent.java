/*
 * Stand-in for the QQ open SDK (not in any registry). There is no QQ app or network here:
 * a share takes the Bundle and reports onComplete (with that Bundle) on the main thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.open.utils.ThreadManager;

public class Tencent {

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		complete(params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		complete(params, listener);
	}

	/** No QQ screen ever returns a result here, so there is nothing to handle. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void complete(final Bundle params, final IUiListener listener) {
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(params);
			}
		});
	}
}

/*
 * Stand-in for Google Play services (not in Maven Central). There are no Play services here:
 * connecting and disconnecting do nothing.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

	public static class Builder {
		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}

	public void connect() {
	}

	public void disconnect() {
	}
}

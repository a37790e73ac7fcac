/*
 * Stand-in for Google App Indexing (Play services, not in Maven Central). Nothing is indexed
 * here: starting and ending a view do nothing.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

	public static final Api API = new Api();

	public static final IndexApi AppIndexApi = new IndexApi();

	public static class IndexApi {
		public void start(GoogleApiClient client, Action action) {
		}

		public void end(GoogleApiClient client, Action action) {
		}
	}
}

/*
 * Stand-in for Google Play services (not in Maven Central): an API that a GoogleApiClient can use.
 */
package com.google.android.gms.common.api;

public final class Api {
}

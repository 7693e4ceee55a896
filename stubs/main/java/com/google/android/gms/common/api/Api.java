/*
 * Stand-in for Google Play services' Api token (e.g. Plus.API), handed to GoogleApiClient.Builder.
 */
package com.google.android.gms.common.api;

public final class Api {
}

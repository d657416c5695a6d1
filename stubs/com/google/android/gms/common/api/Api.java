// Stand-in for com.google.android.gms.common.api.Api (Google Play services, not served here): the
// token of an API added to a GoogleApiClient (LocationServices.API).
package com.google.android.gms.common.api;

public final class Api {
}

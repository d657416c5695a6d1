// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services, not served
// here): the outcome of a GoogleApiClient connection, as GooglePlayLocationProvider reaches it by
// reflection.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }
}

/*
 * Receives the result of a location request: a Location, or one of the five error codes below.
 */
package com.zalvilor.android.browser.location;

import android.location.Location;

/**
 * Location callback
 *
 */
public interface LocationCallback {
    int ERROR_NO_PERMISSION = 1;
    int ERROR_SERVICE_UNAVAILABLE = 2;
    int ERROR_CONNECTION_FAILED = 3;
    int ERROR_NO_LOCATION = 4;
    int ERROR_PROVIDER_DISABLED = 5;

    void onLocationReceived(Location location);
    void onError(int error);
}

package com.zalvilor.android.browser.location;

/**
 * A source of the device's location; answers through the callback.
 */
public interface LocationProvider {

    void requestLocation(LocationCallback callback);
}

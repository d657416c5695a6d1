/*
 * Reaches Play services LocationServices through reflection: its API object for the client builder
 * and the fused provider's last known location. Both Play objects and the Method lookup are held
 * in static fields shared by all callers.
 */
package com.zalvilor.android.browser.location.googleplay;

import android.location.Location;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Do proxy
 * {@link com.google.android.gms.location.LocationServices}
 *
 */
class LocationServices {
    private static final Class googleLocationServicesClass = GoogleClassHolder.getInstance().getLocationServicesClass();
    private static Object api;
    private static Method getLastLocationMethod;
    private static Object fusedLocationApi;

    static {
        try {
            Field apiField = googleLocationServicesClass.getField("API");
            api = apiField.get(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static Object getApi() {
        return api;
    }

    public static Location getLastLocation(GoogleApiClient client) {
        try {
            if (getLastLocationMethod == null || fusedLocationApi == null) {
                Field fusedLocationApiField = googleLocationServicesClass.getField("FusedLocationApi");
                fusedLocationApi = fusedLocationApiField.get(null);
                getLastLocationMethod = fusedLocationApi.getClass().getMethod("getLastLocation", GoogleClassHolder.getInstance().getGoogleApiClientClass());
            }
            // The raw Play client is passed, not the wrapper. A reflective failure returns null,
            // which the provider reports as ERROR_NO_LOCATION.
            return (Location) getLastLocationMethod.invoke(fusedLocationApi, client.getClient());
        } catch (NoSuchFieldException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}

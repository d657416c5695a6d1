/*
 * Loads the seven Play services classes by name through one shared instance and hands them out to
 * the reflective wrappers. getInstance retries loading on each call until it succeeds, logging
 * every failure. It always returns the instance, whose getters give null for any class not loaded.
 */
package com.zalvilor.android.browser.location.googleplay;

import com.zalvilor.android.browser.util.log.Logger;

/**
 * Loads and holds the Google Play services classes
 */
class GoogleClassHolder {
    private static final GoogleClassHolder INSTANCE = new GoogleClassHolder();
    /**
     * Set only after all seven lookups succeed; once true, loadClasses returns at once.
     */
    private boolean loaded;
    private Class<?> googleApiClientClass;
    private Class<?> googleApiAvailabilityClass;
    private Class<?> locationServicesClass;
    private Class<?> connectionResultClass;
    private Class<?> connectionCallbacksClass;
    private Class<?> onConnectionFailedListenerClass;
    private Class<?> builderClass;

    private GoogleClassHolder() {

    }

    /**
     * Callers get the instance even after a failed load, so they must cope with null classes.
     */
    public static GoogleClassHolder getInstance() {
        if (!INSTANCE.loaded) {
            if (!loadClasses()) {
                Logger.error("Google play loading failure!");
            }
        }
        return INSTANCE;
    }

    /**
     * Loads in the order written and stops at the first missing class. For example, if the
     * LocationServices class is absent, the client and availability fields are already set, the
     * rest stay null, loaded stays false and false is returned; the next call starts over from the
     * first lookup.
     */
    public static boolean loadClasses() {
        if (INSTANCE.loaded)
            return true;
        try {
            INSTANCE.googleApiClientClass = Class.forName("com.google.android.gms.common.api.GoogleApiClient");
            INSTANCE.googleApiAvailabilityClass = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
            INSTANCE.locationServicesClass = Class.forName("com.google.android.gms.location.LocationServices");
            INSTANCE.connectionResultClass = Class.forName("com.google.android.gms.common.ConnectionResult");
            INSTANCE.builderClass = Class.forName("com.google.android.gms.common.api.GoogleApiClient$Builder");
            INSTANCE.connectionCallbacksClass = Class.forName("com.google.android.gms.common.api.GoogleApiClient$ConnectionCallbacks");
            INSTANCE.onConnectionFailedListenerClass = Class.forName("com.google.android.gms.common.api.GoogleApiClient$OnConnectionFailedListener");
            INSTANCE.loaded = true;
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    public Class<?> getGoogleApiClientClass() {
        return googleApiClientClass;
    }

    public Class<?> getGoogleApiAvailabilityClass() {
        return googleApiAvailabilityClass;
    }

    public Class<?> getLocationServicesClass() {
        return locationServicesClass;
    }

    public Class<?> getConnectionResultClass() {
        return connectionResultClass;
    }

    public Class<?> getConnectionCallbacksClass() {
        return connectionCallbacksClass;
    }

    public Class<?> getOnConnectionFailedListenerClass() {
        return onConnectionFailedListenerClass;
    }

    public Class<?> getBuilderClass() {
        return builderClass;
    }
}

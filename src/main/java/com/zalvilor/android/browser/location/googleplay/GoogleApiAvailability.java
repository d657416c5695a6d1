/*
 * Reaches the Play services GoogleApiAvailability singleton through reflection and reports its
 * availability code for a context. The holder class creates one instance on first getInstance, and
 * that constructor fetches the Play singleton once. checkAvailability then looks up and caches the
 * check method and calls it on that object.
 */
package com.zalvilor.android.browser.location.googleplay;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Proxy of
 * {@link com.google.android.gms.common.GoogleApiAvailability}
 */
class GoogleApiAvailability {
    /**
     * Read once when this class initialises; if the Play classes could not be loaded then, it
     * stays null and every call below fails into its catch.
     */
    private static Class<?> availabilityClass = GoogleClassHolder.getInstance().getGoogleApiAvailabilityClass();
    private Object instance;
    private Method getInstanceMethod;
    private Method isAvailableMethod;

    private GoogleApiAvailability() {
        try {
            if (getInstanceMethod == null) {
                getInstanceMethod = availabilityClass.getMethod("getInstance");
            }
            instance = getInstanceMethod.invoke(null);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    static class SingleHolder {
        static GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    }

    public static GoogleApiAvailability getInstance() {
        return SingleHolder.INSTANCE;
    }

    public int checkAvailability(Context context) {
        try {
            if (isAvailableMethod == null) {
                isAvailableMethod = availabilityClass.getMethod("isGooglePlayServicesAvailable", Context.class);
            }
            // A null instance makes invoke throw NullPointerException, which lands in the catch
            // below.
            return (int) isAvailableMethod.invoke(instance, context);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | NullPointerException e) {
            e.printStackTrace();
        }
        // Reflective failure, or no Play services class, yields -1. Callers treat only 0 as
        // available, so failure reads as unavailable.
        return -1;
    }
}

/*
 * Answers location requests from the Play services fused last known location, reached through the
 * reflective wrappers in this package. create builds the client at once, with this object as its
 * connection and failure listener. A request is answered directly when the client is connected;
 * otherwise its callback is queued, the client connects, and onConnected or onConnectionFailed
 * drains the queue. That queue is the state shared between these calls.
 */
package com.zalvilor.android.browser.location.googleplay;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.zalvilor.android.browser.location.LocationCallback;
import com.zalvilor.android.browser.location.LocationProvider;
import com.zalvilor.android.browser.location.LocationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Google play location provider
 *
 */
public class GooglePlayLocationProvider implements LocationProvider,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {

    private Context context;
    private GoogleApiClient apiClient;
    /**
     * Callbacks waiting for the client to connect; a callback already queued is not added twice.
     */
    private List<LocationCallback> callbacks = new ArrayList<>();

    private GooglePlayLocationProvider(Context context) {
        this.context = context;
        buildClient(context);
    }

    /**
     * create needs the Play classes, since the reflective builder calls in buildClient throw
     * without them; this checks that they load, and only then that Play services reports success.
     */
    public static boolean isAvailable(Context context) {
        return GoogleClassHolder.loadClasses() && isPlayServicesAvailable(context);
    }

    public static GooglePlayLocationProvider create(Context context) {
        return new GooglePlayLocationProvider(context);
    }

    protected synchronized void buildClient(Context context) {
        apiClient = new GoogleApiClient.Builder(context)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.getApi())
            .build();
    }

    private void addCallback(LocationCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    private void clearCallbacks() {
        callbacks.clear();
    }

    /**
     * Answers every queued callback with the same location, or ERROR_NO_LOCATION when it is null,
     * then empties the queue.
     */
    private synchronized void notifyCallbacks(Location location) {
        for (LocationCallback callback : callbacks) {
            if (location != null) {
                callback.onLocationReceived(location);
            } else {
                callback.onError(LocationCallback.ERROR_NO_LOCATION);
            }
        }
        clearCallbacks();
    }


    public static boolean isPlayServicesAvailable(Context context) {
        // 0 is the Play services success code; the -1 from a reflective failure counts as
        // unavailable.
        return GoogleApiAvailability.getInstance().checkAvailability(context) == 0;
    }

    @Override
    public void requestLocation(LocationCallback callback) {
        // Checks run in this order, so a device with location off reports ERROR_PROVIDER_DISABLED
        // even when it also lacks permission.
        if (!LocationUtils.isLocationEnabled(context)) {
            callback.onError(LocationCallback.ERROR_PROVIDER_DISABLED);
            return;
        }
        if (!isPlayServicesAvailable(context)) {
            callback.onError(LocationCallback.ERROR_SERVICE_UNAVAILABLE);
            return;
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.onError(LocationCallback.ERROR_NO_PERMISSION);
            return;
        }
        if (apiClient.isConnected()) {
            Location location = LocationServices.getLastLocation(apiClient);
            if (location != null) {
                callback.onLocationReceived(location);
            } else {
                callback.onError(LocationCallback.ERROR_NO_LOCATION);
            }
        } else {
            // Each call while unconnected queues the callback and calls connect again.
            addCallback(callback);
            apiClient.connect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Without either permission this returns early and the queued callbacks stay queued,
        // unanswered until a later connection.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location location = LocationServices.getLastLocation(apiClient);
        if (location != null) {
            notifyCallbacks(location);
        } else {
            notifyCallbacks(null);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Queued callbacks stay queued across the reconnect.
        apiClient.reconnect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Every queued request gets ERROR_CONNECTION_FAILED. The queue is emptied first, so a
        // callback may request again from onError.
        List<LocationCallback> failed = new ArrayList<>(callbacks);
        clearCallbacks();
        for (LocationCallback callback : failed) {
            callback.onError(LocationCallback.ERROR_CONNECTION_FAILED);
        }
    }
}

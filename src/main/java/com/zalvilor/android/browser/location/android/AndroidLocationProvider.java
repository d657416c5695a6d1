package com.zalvilor.android.browser.location.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import com.zalvilor.android.browser.location.LocationCallback;
import com.zalvilor.android.browser.location.LocationProvider;
import com.zalvilor.android.browser.location.LocationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Classic Android Location Provider
 *
 */
public class AndroidLocationProvider implements LocationProvider {

    private static final long LOCATION_TIMEOUT_MS = 60_000;
    private Context context;
    private List<LocationCallback> callbacks = new ArrayList<>();

    private AndroidLocationProvider(Context context) {
        this.context = context;
    }

    public static AndroidLocationProvider create(Context context) {
        return new AndroidLocationProvider(context);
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
     * Answers every queued callback, with the location or with ERROR_NO_LOCATION when it is null,
     * then empties the queue so each request is answered once.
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


    @Override
    public void requestLocation(final LocationCallback callback) {
        if (!LocationUtils.isLocationEnabled(context)) {
            callback.onError(LocationCallback.ERROR_PROVIDER_DISABLED);
            return;
        }

        // Either fine or coarse permission is enough; the request fails only when both are
        // missing.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.onError(LocationCallback.ERROR_NO_PERMISSION);
            return;
        }
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getAllProviders();
        long gpsTime = 0;
        long networkTime = 0;
        Location gpsLocation = null;
        Location networkLocation = null;
        // A throw here leaves any location not yet read as null, which the checks below treat as
        // time 0. The network fix is read first: with only coarse permission the GPS read throws.
        try {
            networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (gpsLocation != null) {
            gpsTime = gpsLocation.getTime();
        }
        if (networkLocation != null) {
            networkTime = networkLocation.getTime();
        }
        // A one-element array, so that the listener and the timeout runnable can set and read the
        // flag from a captured final local.
        final boolean[] locationFound = {false};
        // Fresh updates are requested only when neither provider has a cached fix. Otherwise the
        // newer cached fix is returned at once.
        if (networkTime == 0 && gpsTime == 0) {
            addCallback(callback);
            final LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    notifyCallbacks(location);
                    locationFound[0] = true;
                    // Stop further updates once a location has been delivered
                    locationManager.removeUpdates(this);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };
            // Updates are requested only from providers the device lists (GPS only with fine
            // permission), at most every 1000 ms and 1 m. One listener serves both, and the first
            // fix removes it from both.
            if (providers.contains(LocationManager.GPS_PROVIDER) && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, listener);
            }
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, listener);
            }
            // Handler() binds to the calling thread's Looper, so requestLocation must run on a
            // Looper thread. After 60 000 ms without a fix, this stops updates and falls back to
            // the passive provider's last fix. It answers only this callback directly, not the
            // queue, and takes it off the queue; one already answered by a fix is left alone.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (locationFound[0]) {
                        return;
                    }
                    locationManager.removeUpdates(listener);
                    if (!callbacks.remove(callback)) {
                        return;
                    }
                    Location passiveLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    if (passiveLocation != null) {
                        callback.onLocationReceived(passiveLocation);
                    } else {
                        callback.onError(LocationCallback.ERROR_NO_LOCATION);
                    }
                }
            }, LOCATION_TIMEOUT_MS);
        } else if (gpsTime > networkTime) {
            // At least one time is nonzero here. Equal times fall through to the network fix.
            callback.onLocationReceived(gpsLocation);
        } else {
            callback.onLocationReceived(networkLocation);
        }
    }
}

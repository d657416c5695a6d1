// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services, not
// served here): answers from the device's newest last known location of any android
// LocationManager provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    /**
     * Null when the client is not connected, lacks LocationServices.API, or no provider has a fix.
     */
    public Location getLastLocation(GoogleApiClient client) {
        if (!client.isConnected() || !client.hasApi(LocationServices.API)) {
            return null;
        }
        LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getAllProviders()) {
            Location location;
            try {
                location = lm.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                continue;
            }
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}

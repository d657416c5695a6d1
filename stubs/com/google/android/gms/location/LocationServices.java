// Stand-in for com.google.android.gms.location.LocationServices (Google Play services, not served
// here): the API token and the fused location provider that GooglePlayLocationProvider reaches by
// reflection.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}

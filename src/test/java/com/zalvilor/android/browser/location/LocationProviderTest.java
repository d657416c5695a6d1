package com.zalvilor.android.browser.location;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.zalvilor.android.browser.location.android.AndroidLocationProvider;
import com.zalvilor.android.browser.location.googleplay.GooglePlayLocationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.zalvilor.android.browser.location.LocationCallback.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Both location providers answer the last known fix, else the error codes. */
@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> answers = new ArrayList<Object>();
    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationReceived(Location location) {
            answers.add(location.getTime());
        }

        @Override
        public void onError(int error) {
            answers.add(error);
        }
    };

    private void expect(Object... expected) {
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS); // the Android provider's timeout
        assertEquals(Arrays.asList(expected), answers);
        answers.clear();
    }

    private void askBoth() {
        AndroidLocationProvider.create(app).requestLocation(callback);
        assertTrue(GooglePlayLocationProvider.isAvailable(app));
        GooglePlayLocationProvider.create(app).requestLocation(callback);
    }

    @Test
    public void providersAnswerLastKnownFixOrErrorCode() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        askBoth();
        expect(ERROR_NO_LOCATION, ERROR_NO_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setTime(4000);
        AndroidLocationProvider.create(app).requestLocation(callback);
        shadowOf(lm).simulateLocation(fix); // an update before the timeout
        expect(4000L);
        askBoth();
        expect(4000L, 4000L);

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        askBoth();
        expect(ERROR_NO_PERMISSION, ERROR_NO_PERMISSION);
        shadowOf(lm).setLocationEnabled(false);
        askBoth();
        expect(ERROR_PROVIDER_DISABLED, ERROR_PROVIDER_DISABLED);
    }

    @Test
    public void timedOutRequestIsNotAnsweredAgainByALaterFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        AndroidLocationProvider provider = AndroidLocationProvider.create(app);
        provider.requestLocation(callback);
        expect(ERROR_NO_LOCATION);
        provider.requestLocation(new LocationCallback() {
            @Override
            public void onLocationReceived(Location location) {
                answers.add("later");
            }

            @Override
            public void onError(int error) {
                answers.add(error);
            }
        });
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setTime(4000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        expect("later");
    }
}

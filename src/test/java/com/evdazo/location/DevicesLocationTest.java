package com.evdazo.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.evdazo.MclEngineProxy;
import com.evdazo.intent.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The BestLocationProvider service hands the device's location to the location named variables.
 * Robolectric at SDK 35 (the only one here) refuses GpsStatus.Listener registration whatever the app targets;
 * the platform accepts it for apps targeting R or lower, as this code does (its highest API level is Q).
 * The shadow below accepts that one call as such a device does; the rest runs on Robolectric's location shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DevicesLocationTest.ShadowLocationManagerTargetingQ.class)
public class DevicesLocationTest {

    @Implements(LocationManager.class)
    public static class ShadowLocationManagerTargetingQ extends ShadowLocationManager {
        @Implementation
        @Override
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return true;
        }
    }

    @Before
    public void newProcess() {
        // a new process: the named variables' provider starts again (Robolectric keeps statics between tests)
        ReflectionHelpers.setStaticField(LocationNamedVariableProvider.class, "INSTANCE", null);
    }

    /** Starts the location service as the system does for the named variables' bind, then enables the GPS. */
    private static LocationManager start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        Intent bind = new Intent("com.evdazo.android.bestlocationprovider").addCategory("com.evdazo.android.location")
                .setPackage(Const.getAgentPackageName());
        BestLocationProvider service = Robolectric.buildService(BestLocationProvider.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BestLocationProvider.class), service.onBind(bind));

        LocationNamedVariableProvider.getInstance().performRegistration();
        MclEngineProxy.SetNamedVariable("GPS_ENABLE", "Y");
        shadowOf(Looper.getMainLooper()).idle();
        return locationManager;
    }

    private static void locate(LocationManager locationManager, String provider, double latitude, long ageMs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // past the providers' update interval
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(2.3522);
        fix.setAltitude(35);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis() - ageMs);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationOfTheDeviceReachesTheLocationNamedVariables() {
        LocationManager locationManager = start();
        locate(locationManager, LocationManager.GPS_PROVIDER, 48.8566, 0);

        assertEquals("Y", MclEngineProxy.GetNamedVariable("GPS_ENABLE"));
        assertEquals("48.856600", MclEngineProxy.GetNamedVariable("LOCATION_LATITUDE"));
        assertEquals("2.352200", MclEngineProxy.GetNamedVariable("LOCATION_LONGITUDE"));
        assertEquals("gps", MclEngineProxy.GetNamedVariable("LOCATION_PROVIDER"));
        assertEquals("48.856600", MclEngineProxy.GetNamedVariable("GPS_LATITUDE"));
        assertEquals("Y", MclEngineProxy.GetNamedVariable("GPS_VALID"));
    }

    @Test
    public void gpsSpeedInMphAndCompassOfAFix() {
        LocationManager locationManager = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setAccuracy(5);
        fix.setSpeed(10); // m/s
        fix.setBearing(25);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(MclEngineProxy.GetNamedVariable("GPS_SPEED_Mph"), MclEngineProxy.GetNamedVariable("GPS_SPEED_Mph").startsWith("22.369"));
        assertEquals("NE", MclEngineProxy.GetNamedVariable("GPS_COMPASS"));
    }

    @Test
    public void sourcesAgeAndEnableDecideWhatTheVariablesShow() {
        LocationManager locationManager = start();
        assertTrue(MclEngineProxy.SetNamedVariable("LOCATION_SOURCES", "network"));
        shadowOf(Looper.getMainLooper()).idle();
        locate(locationManager, LocationManager.GPS_PROVIDER, 48.8566, 0);
        assertEquals("?", MclEngineProxy.GetNamedVariable("LOCATION_PROVIDER"));

        // a location older than the age threshold is no current location, but still the last one
        locate(locationManager, LocationManager.NETWORK_PROVIDER, 45.75, 600000);
        assertEquals("?", MclEngineProxy.GetNamedVariable("LOCATION_LATITUDE"));
        assertEquals("45.750000", MclEngineProxy.GetNamedVariable("LOCATION_LAST_LATITUDE"));

        locate(locationManager, LocationManager.NETWORK_PROVIDER, 45.76, 0);
        assertEquals("45.760000", MclEngineProxy.GetNamedVariable("LOCATION_LATITUDE"));
        assertEquals("network", MclEngineProxy.GetNamedVariable("LOCATION_PROVIDER"));
        assertEquals("?", MclEngineProxy.GetNamedVariable("GPS_LATITUDE"));

        assertTrue(MclEngineProxy.SetNamedVariable("GPS_ENABLE", "N"));
        assertEquals("N", MclEngineProxy.GetNamedVariable("GPS_ENABLE"));
    }
}

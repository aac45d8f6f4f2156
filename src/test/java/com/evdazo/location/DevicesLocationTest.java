package com.evdazo.location;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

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

    @Test
    public void locationOfTheDeviceReachesTheLocationNamedVariables() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // the service as the system starts it for the bind of the named variables
        Intent bind = new Intent("com.evdazo.android.bestlocationprovider").addCategory("com.evdazo.android.location")
                .setPackage(Const.getAgentPackageName());
        BestLocationProvider service = Robolectric.buildService(BestLocationProvider.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BestLocationProvider.class), service.onBind(bind));

        LocationNamedVariableProvider.getInstance().performRegistration();
        MclEngineProxy.SetNamedVariable("GPS_ENABLE", "Y");
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setAltitude(35);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Y", MclEngineProxy.GetNamedVariable("GPS_ENABLE"));
        assertEquals("48.856600", MclEngineProxy.GetNamedVariable("LOCATION_LATITUDE"));
        assertEquals("2.352200", MclEngineProxy.GetNamedVariable("LOCATION_LONGITUDE"));
        assertEquals("gps", MclEngineProxy.GetNamedVariable("LOCATION_PROVIDER"));
        assertEquals("48.856600", MclEngineProxy.GetNamedVariable("GPS_LATITUDE"));
        assertEquals("Y", MclEngineProxy.GetNamedVariable("GPS_VALID"));
    }
}

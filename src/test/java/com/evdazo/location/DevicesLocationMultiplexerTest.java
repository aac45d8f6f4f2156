package com.evdazo.location;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Of the locations of all providers, the one with the smallest accuracy radius is the best location. */
@RunWith(RobolectricTestRunner.class)
public class DevicesLocationMultiplexerTest {

    private static Location at(String provider, float accuracy) {
        Location l = new Location(provider);
        l.setAccuracy(accuracy);
        return l;
    }

    @Test
    public void bestLocationIsTheMostAccurateOfTheProviders() {
        final List<String> best = new ArrayList<>();
        final List<String> last = new ArrayList<>();
        LocationListenerMultiplexer multiplexer = new LocationListenerMultiplexer(
                new HashSet<>(Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)),
                new LocationListenerMultiplexer.OutputListener() {
                    @Override
                    public void onBestLocation(Location location) {
                        best.add(location.getProvider() + " " + location.getAccuracy());
                    }

                    @Override
                    public void onLastLocation(Location location) {
                        last.add(location.getProvider() + " " + location.getAccuracy());
                    }
                });

        multiplexer.getInputListeners().get(LocationManager.NETWORK_PROVIDER).onLocationChanged(at(LocationManager.NETWORK_PROVIDER, 50));
        multiplexer.getInputListeners().get(LocationManager.GPS_PROVIDER).onLocationChanged(at(LocationManager.GPS_PROVIDER, 5));
        multiplexer.getInputListeners().get(LocationManager.NETWORK_PROVIDER).onLocationChanged(at(LocationManager.NETWORK_PROVIDER, 20));

        assertEquals(Arrays.asList("network 50.0", "gps 5.0", "network 20.0"), last);
        assertEquals(Arrays.asList("network 50.0", "gps 5.0", "gps 5.0"), best);
    }

    @Test
    public void aPreciseFixLeftBehindGivesWayToFresherFixes() {
        final List<String> best = new ArrayList<>();
        LocationListenerMultiplexer multiplexer = new LocationListenerMultiplexer(
                new HashSet<>(Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)),
                new LocationListenerMultiplexer.OutputListener() {
                    @Override
                    public void onBestLocation(Location location) {
                        best.add(location.getProvider() + " " + location.getLatitude());
                    }

                    @Override
                    public void onLastLocation(Location location) {
                    }
                });

        Location gps = at(LocationManager.GPS_PROVIDER, 5);
        gps.setLatitude(48.85);
        gps.setElapsedRealtimeNanos(1_000_000_000L);
        multiplexer.getInputListeners().get(LocationManager.GPS_PROVIDER).onLocationChanged(gps);
        // the device moved about 1 km; only the network provider reports it
        Location network = at(LocationManager.NETWORK_PROVIDER, 20);
        network.setLatitude(48.86);
        network.setElapsedRealtimeNanos(60_000_000_000L);
        multiplexer.getInputListeners().get(LocationManager.NETWORK_PROVIDER).onLocationChanged(network);

        assertEquals(Arrays.asList("gps 48.85", "network 48.86"), best);
    }
}

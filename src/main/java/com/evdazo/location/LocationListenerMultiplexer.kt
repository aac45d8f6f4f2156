package com.evdazo.location

import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.util.Log

/**
 * Takes multiple location providers and calculates the best location from using some criteria (more to this in the onLocation).
 */
class LocationListenerMultiplexer(providers: Set<String>, private val outputListener: OutputListener) {

    companion object {
        val TAG = LocationListenerMultiplexer::class.java.simpleName
    }

    /**
     * Holds one newest fix per key. The key is nullable because Location.provider may be null.
     */
    internal val lastLocations = mutableMapOf<String?, Location>()

    /**
     * One listener per configured provider, keyed by that provider name.
     */
    val inputListeners = providers.associate { provider ->
        provider to object : LocationListener {
            override fun onLocationChanged(location: Location) {
                // Guards against a null fix arriving from the platform despite the non-null type.
                location ?: return
                Log.d(TAG, "New location update (provider: \"$provider\" -> long: ${location.longitude} lat: ${location.latitude}")
                lastLocations[provider] = location
                onLocation(location)
            }

            override fun onProviderDisabled(provider: String) {
                // do nothing
            }

            override fun onProviderEnabled(provider: String) {
                // do nothing
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                // do nothing
            }
        }
    }

    /**
     * onLastLocation gets every fix. onBestLocation gets the kept fix with the smallest accuracy
     * radius. Example: an older 20 m fix lies 30 m from a new 5 m fix; 30 > 20 + 5, so the older
     * one is dropped. At 20 m apart both stay, and the 5 m fix wins.
     */
    internal fun onLocation(location: Location) {
        lastLocations[location.provider] = location
        outputListener.onLastLocation(location)

        // older locations whose accuracy circle no longer overlaps the newest one are dropped
        lastLocations.values.removeAll {
            // Fixes with an equal or newer timestamp, including the new one itself, are never
            // removed.
            it.elapsedRealtimeNanos < location.elapsedRealtimeNanos &&
                it.distanceTo(location) > it.accuracy + location.accuracy
        }

        // the location with the smallest accuracy radius across the remaining providers is taken as the best one
        lastLocations.values.minByOrNull { it.accuracy }?.let { outputListener.onBestLocation(it) }
    }

    interface OutputListener {
        fun onBestLocation(location: Location)
        fun onLastLocation(location: Location)
    }
}

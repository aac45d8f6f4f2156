/*
 * Serves the ILocationProvider interface for one bound client and keeps one
 * LocationListenerMultiplexer per remote listener name. requestLocationUpdates replaces any
 * registration under that name, builds a multiplexer whose output forwards best and last locations
 * to the remote listener, and starts one platform provider for each provider in the config. A
 * RemoteException while forwarding drops that name's registration and stops its providers. The
 * methods that change the map are synchronized on the binder, so only one thread changes it at a
 * time.
 */
package com.evdazo.location

import android.location.Location
import android.os.RemoteException
import android.util.Log

class LocationProviderBinder(private val bestLocationProvider: BestLocationProvider) : ILocationProvider.Stub() {

    companion object {
        val TAG = LocationProviderBinder::class.java.simpleName

    }

    /**
     * Keyed by the listener's name, so a later request under the same name replaces the earlier
     * registration.
     */
    private val multiplexedLocationListenersByName = mutableMapOf<String, LocationListenerMultiplexer>()

    @Synchronized
    override fun requestLocationUpdates(listener: ILocationListener?, config: LocationProviderConfigParcelable?) {
        if (listener == null) {
            Log.e(TAG, "Location listener cannot be null")
            return
        }
        if (config == null) {
            Log.e(TAG, "Cannot register a null config")
            return
        }
        // This check runs before the old registration is stopped, so a request with both providers
        // disabled leaves an existing registration running.
        if (config.locationProviders.isEmpty()) {
            Log.e(TAG, "No location providers in config")
            return
        }

        // remove existing one if available
        multiplexedLocationListenersByName[listener.name]?.inputListeners?.values?.forEach { inputListener ->
            bestLocationProvider.stopLocationProvider(inputListener)
        }

        val multiplexedLocationListener = LocationListenerMultiplexer(
                config.locationProviders.toSet(),
                createMultiplexedLocationListener(listener)
        )
        multiplexedLocationListenersByName[listener.name] = multiplexedLocationListener

        // The !! holds because the multiplexer made one input listener for each name in this same
        // provider list.
        val providersWithListeners = config.locationProviders.associateWith { multiplexedLocationListener.inputListeners[it]!! }
        Log.d(TAG, "Start location updates for \"${listener.name}\"")
        // Each start is posted to the service handler after the stops posted above, so the old
        // listeners are removed before the new ones start.
        providersWithListeners.forEach { (provider, inputListener) ->
            bestLocationProvider.startLocationProvider(
                    inputListener,
                    provider,
                    config.getMinTime(provider),
                    config.getMinDistance(provider)
            )
        }
    }

    /**
     * Synchronized because it runs from location callbacks on the main thread, while the binder
     * methods arrive on binder threads.
     */
    @Synchronized
    private fun removeUnreachableListener(name: String) {
        multiplexedLocationListenersByName.remove(name)?.inputListeners?.values?.forEach { inputListener ->
            bestLocationProvider.stopLocationProvider(inputListener)
        }
    }

    private fun createMultiplexedLocationListener(listener: ILocationListener): LocationListenerMultiplexer.OutputListener {
        // The name is read once here, so cleanup uses the key the registration was stored under.
        val name = listener.name
        return object : LocationListenerMultiplexer.OutputListener {
            override fun onBestLocation(location: Location) {
                try {
                    listener.onBestLocationUpdate(location)
                } catch (e: RemoteException) {
                    // remote side unreachable, drop its registration
                    removeUnreachableListener(name)
                }
            }

            override fun onLastLocation(location: Location) {
                try {
                    listener.onLastLocationUpdate(location)
                } catch (e: RemoteException) {
                    // remote side unreachable, drop its registration
                    removeUnreachableListener(name)
                }
            }
        }
    }

    @Synchronized
    override fun removeLocationUpdates(listener: ILocationListener?) {
        listener ?: return
        try {
            // Reading listener.name is a call to the remote side, which is why this block catches
            // RemoteException.
            val listenersById = multiplexedLocationListenersByName[listener.name]
            if (listenersById != null) {
                Log.d(TAG, "Remove location updates for \"${listener.name}\"")
                listenersById.inputListeners.values.forEach { inputListener ->
                    bestLocationProvider.stopLocationProvider(inputListener)
                }
            }
        } catch (e: RemoteException) {
            // remote side unreachable, nothing to do
        }
        multiplexedLocationListenersByName.remove(listener.name)
    }

    override fun getSatCount(): Int {
        // Returns 0 both when no GPS status has arrived yet and when the LocationManager was never
        // set up.
        return bestLocationProvider.lastGpsStatus?.satellites?.count() ?: 0
    }
}

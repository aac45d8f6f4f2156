/*
 * Runs as a foreground service that owns the platform LocationManager and starts or stops location
 * updates for listeners handed to it. onCreate fetches the LocationManager only inside the
 * PermissionManager fine-location check, registers a GPS status listener that keeps lastGpsStatus
 * current, and posts a low-importance notification so the service can run in the foreground.
 * Clients reach it through the binder from onBind, which calls startLocationProvider and
 * stopLocationProvider; both post their work to one main-thread handler, so LocationManager calls
 * run one at a time in the order they were posted.
 */
package com.evdazo.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.GpsStatus
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import com.evdazo.android.common.util.R
import com.evdazo.android.common.util.device.permission.PermissionManager

class BestLocationProvider : Service() {

    companion object {
        private val TAG = BestLocationProvider::class.java.simpleName
        private const val NOTIFICATION_ID = 45486
        private const val NOTIFICATION_CHANNEL_ID = "bestLocationProvider"

        /**
         * True only when both fine and coarse location are granted; startLocationProvider checks
         * this again on every start, because the grant may have changed since onCreate.
         */
        fun isLocationPermissionGranted(context: Context?): Boolean {
            return ContextCompat.checkSelfPermission(
                    context!!,
                    Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }


    }

    /**
     * Bound to the main looper, so every block posted by startLocationProvider and
     * stopLocationProvider runs on the main thread, one after another.
     */
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Stays null if the permission-guarded block in onCreate did not run; every use goes through
     * ?., so start and stop requests then do nothing.
     */
    private var locationManager: LocationManager? = null
    /**
     * Passing the previous GpsStatus to getGpsStatus lets the platform fill that object in place
     * rather than build a new one.
     */
    private val gpsStatusListener = GpsStatus.Listener{
        @SuppressLint("MissingPermission")
        lastGpsStatus = locationManager?.getGpsStatus(lastGpsStatus)
    }
    /**
     * Read by the binder's getSatCount; null until the first GPS status event arrives.
     */
    var lastGpsStatus: GpsStatus? = null

    override fun onCreate() {
        // The LocationManager and the GPS status listener are set up only when this permission
        // check runs the block.
        PermissionManager.getInstance().checkPermissionAndRun(this, Manifest.permission.ACCESS_FINE_LOCATION) {
            locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager?.addGpsStatusListener(gpsStatusListener)
        }
        // Notification channels exist only from API 26, and on those versions the builder below
        // must name this channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            val name = getString(R.string.best_location_provider_channel_name)
            // Low importance shows the notification without making a sound.
            val importance = NotificationManager.IMPORTANCE_LOW
            val mChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance)
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            val notificationManager = getSystemService(NotificationManager::class.java)
            // If no NotificationManager is returned, the channel is not created and the failure is
            // logged through wtf.
            notificationManager?.createNotificationChannel(mChannel)
                    ?: Log.wtf(TAG, "Could not get an instance of NotificationManager.")
            mChannel.setSound(null, null)
        }
        val notificationBuilder =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
            } else {
                // TODO Put in deprecated function
                Notification.Builder(this)
            }

        // Both branches build the same notification and differ only in the small icon resource;
        // startForeground shows it and keeps the service in the foreground.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            startForeground(
                    NOTIFICATION_ID,
                    notificationBuilder
                            .setContentTitle(getText(R.string.best_location_provider_channel_name))
                            .setContentText(getText(R.string.best_location_provider_channel_description))
                            .setSmallIcon(R.drawable.ic_best_location_provider)
                            .setSubText(getString(R.string.best_location_provider_content_info))
                            .build()
            )
        } else {
            // TODO Put in deprecated function
            @Suppress("DEPRECATION")
            startForeground(
                    NOTIFICATION_ID,
                    notificationBuilder
                            .setContentTitle(getText(R.string.best_location_provider_channel_name))
                            .setContentText(getText(R.string.best_location_provider_channel_description))
                            .setSmallIcon(R.drawable.best_loc_png)
                            .setSubText(getString(R.string.best_location_provider_content_info))
                            .build()
            )
        }
    }

    /**
     * Each call builds a new LocationProviderBinder with its own registration map.
     */
    override fun onBind(intent: Intent): IBinder {
        return LocationProviderBinder(this)
    }

    override fun onDestroy() {
        // Only the GPS status listener is removed here; location update listeners are stopped
        // through the binder.
        locationManager?.removeGpsStatusListener(gpsStatusListener)
        super.onDestroy()
    }

    /**
     * Removing the listener first makes a second call with new minTime or minDist replace the
     * earlier request rather than add to it. A RuntimeException from the platform, for example for
     * an unknown provider name, is logged together with every provider name, enabled or not.
     */
    fun startLocationProvider(listener: LocationListener, provider: String, minTime: Long, minDist: Float) {
        handler.post { // run location things in main thread to ensure synchronization
            locationManager?.removeUpdates(listener)
            if (!isLocationPermissionGranted(this)) {
                Log.d(TAG, "Not allowed to start location provider \"$provider\". Location Permission is not granted.")
                return@post
            }
            try {
                locationManager?.requestLocationUpdates(provider, minTime, minDist, listener)
                Log.d(TAG, "Start location provider \"$provider\"")
            } catch (e: RuntimeException) {
                Log.e(TAG, "Cannot start location provider \"$provider\"", e)
                Log.d(TAG, "available providers :" + locationManager?.getProviders(false))
            }
        }
    }

    /**
     * Uses the same handler as startLocationProvider, so a stop issued after a start is applied
     * after it.
     */
    fun stopLocationProvider(listener: LocationListener) {
        handler.post {
            locationManager?.removeUpdates(listener)
        }
    }
}

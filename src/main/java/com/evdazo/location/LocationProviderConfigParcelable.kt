/*
 * Carries a client's choice of GPS and network providers, with each one's minimum time and
 * distance between updates, across a Parcel. writeToParcel and the Parcel constructor use the same
 * fixed order: a flag byte, then a long, then a float, first for GPS and then for network. Because
 * of this, the two must be changed together. locationProviders turns the two flags into the
 * provider names the binder iterates, and getMinTime and getMinDistance return the settings for
 * one of those names.
 */
package com.evdazo.location

import android.location.LocationManager
import android.os.Parcel
import android.os.Parcelable
import android.util.Log

/**
 * This class acts as possible config values that indicate
 *  - the configuration of which location provider should be used
 *  - the configuration of the location provider themselves (e.g. location update interval)
 *
 */
class LocationProviderConfigParcelable(
        private val enableGps: Boolean,
        private val minTimeGps: Long,
        private val minDistanceGps: Float,
        private val enableNetwork: Boolean,
        private val minTimeNetwork: Long,
        private val minDistanceNetwork: Float
) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any nonzero byte counts as
     * true.
     */
    constructor(parcel: Parcel) : this(
            parcel.readByte() != 0.toByte(),
            parcel.readLong(),
            parcel.readFloat(),
            parcel.readByte() != 0.toByte(),
            parcel.readLong(),
            parcel.readFloat()
    )

    companion object CREATOR : Parcelable.Creator<LocationProviderConfigParcelable> {
        val TAG = LocationProviderConfigParcelable::class.java.simpleName

        override fun createFromParcel(parcel: Parcel): LocationProviderConfigParcelable {
            return LocationProviderConfigParcelable(parcel)
        }

        override fun newArray(size: Int): Array<LocationProviderConfigParcelable?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Recomputed on each read, with GPS listed before network; both flags false gives an empty
     * list, which the binder rejects.
     */
    val locationProviders: List<String>
        get() {
            return mutableListOf<String>().apply {
                if (enableGps) add(LocationManager.GPS_PROVIDER)
                if (enableNetwork) add(LocationManager.NETWORK_PROVIDER)
            }
        }

    /**
     * Any other name, for example the passive provider, is logged through wtf and gets 0f.
     */
    fun getMinDistance(provider: String): Float {
        return when (provider) {
            LocationManager.NETWORK_PROVIDER -> minDistanceNetwork
            LocationManager.GPS_PROVIDER -> minDistanceGps
            else -> {
                Log.wtf(TAG, "Unknown provider $provider")
                0f
            }
        }
    }

    /**
     * Any other name is logged through wtf and gets 0L, the same fallback as getMinDistance.
     */
    fun getMinTime(provider: String): Long {
        return when (provider) {
            LocationManager.NETWORK_PROVIDER -> minTimeNetwork
            LocationManager.GPS_PROVIDER -> minTimeGps
            else -> {
                Log.wtf(TAG, "Unknown provider $provider")
                0L
            }
        }
    }

    /**
     * The flags are written as a byte of 1 or 0, and the flags argument is not used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (enableGps) 1 else 0)
        parcel.writeLong(minTimeGps)
        parcel.writeFloat(minDistanceGps)
        parcel.writeByte(if (enableNetwork) 1 else 0)
        parcel.writeLong(minTimeNetwork)
        parcel.writeFloat(minDistanceNetwork)
    }

    /**
     * Returns 0 because the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}

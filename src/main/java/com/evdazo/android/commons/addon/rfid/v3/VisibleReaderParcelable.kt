/*
 * Carries a reader's name, address and rssi, each nullable, through an Android Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order, and CREATOR rebuilds
 * instances through that constructor.
 */
package com.evdazo.android.commons.addon.rfid.v3

import android.os.Parcel
import android.os.Parcelable

data class VisibleReaderParcelable(
        val name: String? = null,
        val address: String? = null,
        val rssi: Int? = null
) : Parcelable {

    /**
     * rssi goes through writeValue and readValue so a null survives the round trip.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeValue(rssi)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<VisibleReaderParcelable> {
        override fun createFromParcel(parcel: Parcel): VisibleReaderParcelable = VisibleReaderParcelable(parcel)

        override fun newArray(size: Int): Array<VisibleReaderParcelable?> = arrayOfNulls(size)
    }
}

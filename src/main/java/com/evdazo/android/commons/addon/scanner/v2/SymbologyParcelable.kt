package com.evdazo.android.commons.addon.scanner.v2

import android.os.Parcel
import android.os.Parcelable

data class SymbologyParcelable(
        val mclCode: String,
        val mclName: String,
        val is2D: Boolean
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mclCode)
        parcel.writeString(mclName)
        parcel.writeByte(if (is2D) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SymbologyParcelable> {
        override fun createFromParcel(parcel: Parcel): SymbologyParcelable = SymbologyParcelable(parcel)

        override fun newArray(size: Int): Array<SymbologyParcelable?> = arrayOfNulls(size)
    }
}

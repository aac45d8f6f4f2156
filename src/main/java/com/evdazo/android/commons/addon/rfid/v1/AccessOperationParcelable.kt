/*
 * Describes one RFID tag access operation and passes it between processes as a Parcelable, with
 * PaperParcel-generated code doing the packing and unpacking.
 */
package com.evdazo.android.commons.addon.rfid.v1

import android.os.Parcel
import android.os.Parcelable
import paperparcel.PaperParcel

@PaperParcel
data class AccessOperationParcelable(
        val type: Int,
        val memoryBank: Int,
        val byteCount: Int,
        val byteOffset: Int,
        val writeData: String?,
        val password: String?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccessOperationParcelable> = PaperParcelAccessOperationParcelable.CREATOR
    }

    /**
     * Hands off to the generated writer, so writing and CREATOR's reading use the same field
     * layout.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) =
            PaperParcelAccessOperationParcelable.writeToParcel(this, dest, flags)

    override fun describeContents() = 0

}

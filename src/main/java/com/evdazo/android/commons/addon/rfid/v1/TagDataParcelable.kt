/*
 * Carries one tag's data across Android Parcel boundaries; every field defaults to null except
 * errorCode, which defaults to 0, and only the four memory bank strings are var. Reading and
 * writing are delegated to PaperParcelTagDataParcelable, which the PaperParcel annotation
 * processor generates.
 */
package com.evdazo.android.commons.addon.rfid.v1

import android.os.Parcel
import android.os.Parcelable
import paperparcel.PaperParcel

@PaperParcel
data class TagDataParcelable(
    val tagId:String? = null,
    val tagIDAllocatedSize:Int? = null,
    val pc:Int? = null,
    val xpcW1:Int? = null,
    val xpcW2:Int? = null,
    val crc:Int? = null,
    val peakRSSI:Short? = null,
    val phase:Short? = null,
    val channelIndex: Short? = null,
    val antennaID: Short? = null,
    val tagSeenCount: Short? = null,
    val accessOperationCode: String? = null,
    val g2v2OperationCode: String? = null,
    val operationStatus: String? = null,
    val g2v2OperationStatus: String? = null,
    val g2v2Response: String? = null,
    var memoryBankEpcData: String? = null,
    var memoryBankTidData: String? = null,
    var memoryBankRsvData: String? = null,
    var memoryBankUsrData: String? = null,
    val memoryBankDataOffset: Int? = null,
    val memoryBankDataAllocatedSize: Int? = null,
    val numberOfWords: Int? = null,
    val permaLockData: String? = null,
    val errorCode: Int = 0,
    val errorMessage: String? = null
) :Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Delegates serialization to the generated writer, so the field layout matches what CREATOR
     * reads back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelTagDataParcelable.writeToParcel(this, dest, flags)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<TagDataParcelable> = PaperParcelTagDataParcelable.CREATOR
    }

}

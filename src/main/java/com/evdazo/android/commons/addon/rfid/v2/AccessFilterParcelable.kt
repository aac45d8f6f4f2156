/*
 * Holds an RFID access filter made of an A bit pattern and an optional B pattern, and moves it
 * across Android Parcels. Both writing and CREATOR hand off to PaperParcelAccessFilterParcelable,
 * which sets the field order and encoding. The patterns and masks are ByteArrays, so equals and
 * hashCode are written out to compare array contents, and toString prints them as hex.
 */
package com.evdazo.android.commons.addon.rfid.v2

import android.os.Parcel
import android.os.Parcelable

import paperparcel.PaperParcel

/** Bit pattern filter with an A pattern and an optional B pattern, combined by [patternOperator]. */
@PaperParcel
data class AccessFilterParcelable(
    val patternOperator: PatternOperator,
    val memoryBankA: Int?,
    val bitOffsetA: Int?,
    val binaryPatternA: ByteArray?,
    val binaryMaskA: ByteArray?,
    val memoryBankB: Int?,
    val bitOffsetB: Int?,
    val binaryPatternB: ByteArray?,
    val binaryMaskB: ByteArray?
) : Parcelable {

    /**
     * Sets how the A and B matches combine; every value except A also involves pattern B.
     */
    enum class PatternOperator{
        A,
        A_AND_B,
        NOT_A_AND_B,
        NOT_A_AND_NOT_B,
        A_AND_NOT_B
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = PaperParcelAccessFilterParcelable.writeToParcel(this, dest, flags)

    override fun describeContents(): Int = 0

    /**
     * The B line is printed only when memoryBankB is non-null, even if other B fields are set.
     */
    override fun toString(): String = "AccessFilterParcelable:\n" +
            "Operator: $patternOperator \n" +
            "Pattern A (bank: $memoryBankA, bit offset: $bitOffsetA, mask: ${binaryMaskA?.toStringFormatted()}, pattern: ${binaryPatternA?.toStringFormatted()})\n" +
            (if(memoryBankB != null) "Pattern B (bank: $memoryBankB, bit offset: $bitOffsetB, mask: ${binaryMaskB?.toStringFormatted()}, pattern: ${binaryPatternB?.toStringFormatted()})" else "")

    /** Upper-case hex, two digits per byte. */
    private fun ByteArray.toStringFormatted(): String = joinToString("") { "%02X".format(it) }

    /**
     * Replaces the data-class equals, which compares ByteArray fields by reference; here, distinct
     * arrays holding the same bytes count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AccessFilterParcelable

        if (patternOperator != other.patternOperator) return false
        if (memoryBankA != other.memoryBankA) return false
        if (bitOffsetA != other.bitOffsetA) return false
        // A null array never matches a non-null one, and two nulls match. Two non-null arrays
        // match when contentEquals finds the same bytes in the same order.
        if (binaryPatternA != null) {
            if (other.binaryPatternA == null) return false
            if (!binaryPatternA.contentEquals(other.binaryPatternA)) return false
        } else if (other.binaryPatternA != null) return false
        if (binaryMaskA != null) {
            if (other.binaryMaskA == null) return false
            if (!binaryMaskA.contentEquals(other.binaryMaskA)) return false
        } else if (other.binaryMaskA != null) return false
        if (memoryBankB != other.memoryBankB) return false
        if (bitOffsetB != other.bitOffsetB) return false
        if (binaryPatternB != null) {
            if (other.binaryPatternB == null) return false
            if (!binaryPatternB.contentEquals(other.binaryPatternB)) return false
        } else if (other.binaryPatternB != null) return false
        if (binaryMaskB != null) {
            if (other.binaryMaskB == null) return false
            if (!binaryMaskB.contentEquals(other.binaryMaskB)) return false
        } else if (other.binaryMaskB != null) return false

        return true
    }

    /**
     * Mirrors equals so that equal filters hash alike: a null Int counts as 0 and arrays use
     * contentHashCode. A null memoryBankA and a memoryBankA of 0 hash the same but are not equal.
     */
    override fun hashCode(): Int {
        var result = patternOperator.hashCode()
        result = 31 * result + (memoryBankA ?: 0)
        result = 31 * result + (bitOffsetA ?: 0)
        result = 31 * result + (binaryPatternA?.contentHashCode() ?: 0)
        result = 31 * result + (binaryMaskA?.contentHashCode() ?: 0)
        result = 31 * result + (memoryBankB ?: 0)
        result = 31 * result + (bitOffsetB ?: 0)
        result = 31 * result + (binaryPatternB?.contentHashCode() ?: 0)
        result = 31 * result + (binaryMaskB?.contentHashCode() ?: 0)
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccessFilterParcelable> = PaperParcelAccessFilterParcelable.CREATOR
    }
}

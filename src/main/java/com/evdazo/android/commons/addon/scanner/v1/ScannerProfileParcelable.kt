/*
 * Carries a scanner profile as a Parcelable: its enabled symbologies and a pick-list flag. All
 * parcel reading and writing is delegated to PaperParcel-generated code.
 */
package com.evdazo.android.commons.addon.scanner.v1

import android.os.Parcel
import android.os.Parcelable
import paperparcel.PaperParcel

@PaperParcel
data class ScannerProfileParcelable
constructor(
  val enabledSymbologies: Set<SymbologyParcelable> = setOf(),
  val isPickListMode: Boolean = false
) : Parcelable {

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    PaperParcelScannerProfileParcelable.writeToParcel(this, dest, flags)
  }

  companion object {
    /**
     * JvmField makes CREATOR a static field, which the Parcelable contract requires.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<ScannerProfileParcelable> = PaperParcelScannerProfileParcelable.CREATOR
  }
}

/*
 * Lists the symbologies a scanner profile can enable, and parcels each one as its ordinal, so
 * sender and receiver must share this exact constant order.
 */
package com.evdazo.android.commons.addon.scanner.v1

import android.os.Parcel
import android.os.Parcelable

enum class SymbologyParcelable : Parcelable {
  UPC_A, UPC_E0, UPC_E1, EAN_13, EAN_8,

  Standard2Of5, Interleaved2Of5, Code39, Codabar, Code128,
  Code93, Code11, MSI, Code49, PDF417,
  UCC_EAN128, Trioptic39, Maxicode, Datamatrix, QRCode,
  Micro_PDF, Plessey, Telepen, Matrix2Of5, Codablock,
  Aztec, TCIFLinkedCode39, RSS, CompositeAB, CompositeC,
  MicroQRCode,

  IATA, Postnet, BritishPostal, CanadianPostal, DutchPostal,
  JapanPostal, AustalianPostal,

  RSS14, RSSLimited, RSSExpanded,

  ISPT128,

  Unknown;

  override fun describeContents() = 0
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(ordinal)
  }

  companion object CREATOR : Parcelable.Creator<SymbologyParcelable> {
    override fun createFromParcel(parcel: Parcel): SymbologyParcelable {
      // Maps the ordinal back through values(): for example, 0 gives UPC_A and 42 gives Unknown,
      // while any other number throws ArrayIndexOutOfBoundsException.
      return values()[parcel.readInt()]
    }

    override fun newArray(size: Int): Array<SymbologyParcelable?> {
      return arrayOfNulls(size)
    }

  }
}

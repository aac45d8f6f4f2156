/*
 * Converts an AccessOperationParcelable to and from a Parcel as four ints followed by two strings.
 * These are the type, memory bank, byte count and byte offset, then the write data and the
 * password.
 */
package com.evdazo.android.commons.addon.rfid.v1;

import android.os.Parcel;
import android.os.Parcelable;

import paperparcel.internal.StaticAdapters;

final class PaperParcelAccessOperationParcelable {
  final static Parcelable.Creator<AccessOperationParcelable> CREATOR
      = new Parcelable.Creator<AccessOperationParcelable>() {
    @Override public final AccessOperationParcelable createFromParcel(Parcel parcel) {
      // Reads fields in the order writeToParcel writes them; any change to one side must be made
      // to the other.
      return new AccessOperationParcelable(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        StaticAdapters.STRING_ADAPTER.readFromParcel(parcel),
        StaticAdapters.STRING_ADAPTER.readFromParcel(parcel)
      );
    }

    @Override public final AccessOperationParcelable[] newArray(int size) {
      return new AccessOperationParcelable[size];
    }
  };

  /**
   * Private constructor, so the class is only a holder for CREATOR and writeToParcel.
   */
  private PaperParcelAccessOperationParcelable() {}

  static void writeToParcel(AccessOperationParcelable value, Parcel parcel, int flags) {
    parcel.writeInt(value.getType());
    parcel.writeInt(value.getMemoryBank());
    parcel.writeInt(value.getByteCount());
    parcel.writeInt(value.getByteOffset());
    // Strings go through PaperParcel's string adapter, which also handles the write data or
    // password being null.
    StaticAdapters.STRING_ADAPTER.writeToParcel(value.getWriteData(), parcel, flags);
    StaticAdapters.STRING_ADAPTER.writeToParcel(value.getPassword(), parcel, flags);
  }
}

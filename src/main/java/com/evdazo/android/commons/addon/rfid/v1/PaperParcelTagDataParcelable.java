/*
 * Converts a TagDataParcelable to and from a Parcel as a fixed sequence of 26 values.
 * writeToParcel emits them in one order and CREATOR passes them to the constructor in that same
 * order, so each read lines up with its write only while both lists stay in step. Values that may
 * be null go through PaperParcel's readNullable and writeNullable helpers; plain strings use its
 * string adapter; the error code alone uses a raw int.
 */
package com.evdazo.android.commons.addon.rfid.v1;

import android.os.Parcel;
import android.os.Parcelable;

import paperparcel.internal.StaticAdapters;
import paperparcel.internal.Utils;

final class PaperParcelTagDataParcelable {
  /**
   * Builds a TagDataParcelable by reading the stream positionally; a missing or extra read would
   * shift every later field.
   */
  final static Parcelable.Creator<TagDataParcelable> CREATOR
      = new Parcelable.Creator<TagDataParcelable>() {
    @Override public final TagDataParcelable createFromParcel(Parcel parcel) {
      return new TagDataParcelable(
        StaticAdapters.STRING_ADAPTER.readFromParcel(parcel),
        Utils.readNullable(parcel, StaticAdapters.INTEGER_ADAPTER),
        Utils.readNullable(parcel, StaticAdapters.INTEGER_ADAPTER),
        Utils.readNullable(parcel, StaticAdapters.INTEGER_ADAPTER),
        Utils.readNullable(parcel, StaticAdapters.INTEGER_ADAPTER),
        Utils.readNullable(parcel, StaticAdapters.INTEGER_ADAPTER),
        Utils.readNullable(parcel, StaticAdapters.SHORT_ADAPTER),
        Utils.readNullable(parcel, StaticAdapters.SHORT_ADAPTER),
        Utils.readNullable(parcel, StaticAdapters.SHORT_ADAPTER),
        Utils.readNullable(parcel, StaticAdapters.SHORT_ADAPTER),
        Utils.readNullable(parcel, StaticAdapters.SHORT_ADAPTER),
        StaticAdapters.STRING_ADAPTER.readFromParcel(parcel),
        StaticAdapters.STRING_ADAPTER.readFromParcel(parcel),
        StaticAdapters.STRING_ADAPTER.readFromParcel(parcel),
        StaticAdapters.STRING_ADAPTER.readFromParcel(parcel),
        StaticAdapters.STRING_ADAPTER.readFromParcel(parcel),
        StaticAdapters.STRING_ADAPTER.readFromParcel(parcel),
        StaticAdapters.STRING_ADAPTER.readFromParcel(parcel),
        StaticAdapters.STRING_ADAPTER.readFromParcel(parcel),
        StaticAdapters.STRING_ADAPTER.readFromParcel(parcel),
        Utils.readNullable(parcel, StaticAdapters.INTEGER_ADAPTER),
        Utils.readNullable(parcel, StaticAdapters.INTEGER_ADAPTER),
        Utils.readNullable(parcel, StaticAdapters.INTEGER_ADAPTER),
        StaticAdapters.STRING_ADAPTER.readFromParcel(parcel),
        parcel.readInt(),
        StaticAdapters.STRING_ADAPTER.readFromParcel(parcel)
      );
    }

    @Override public final TagDataParcelable[] newArray(int size) {
      return new TagDataParcelable[size];
    }
  };

  /**
   * Private constructor; the class only holds CREATOR and writeToParcel.
   */
  private PaperParcelTagDataParcelable() {}

  /**
   * The write order here defines the layout CREATOR reads. For example, adding a field after the
   * tag ID needs a matching read in that same position.
   */
  static void writeToParcel(TagDataParcelable value, Parcel parcel, int flags) {
    StaticAdapters.STRING_ADAPTER.writeToParcel(value.getTagId(), parcel, flags);
    // Each nullable value is written through writeNullable with the adapter for its type, so a
    // null Integer or Short can be read back.
    Utils.writeNullable(value.getTagIDAllocatedSize(), parcel, flags, StaticAdapters.INTEGER_ADAPTER);
    Utils.writeNullable(value.getPc(), parcel, flags, StaticAdapters.INTEGER_ADAPTER);
    Utils.writeNullable(value.getXpcW1(), parcel, flags, StaticAdapters.INTEGER_ADAPTER);
    Utils.writeNullable(value.getXpcW2(), parcel, flags, StaticAdapters.INTEGER_ADAPTER);
    Utils.writeNullable(value.getCrc(), parcel, flags, StaticAdapters.INTEGER_ADAPTER);
    Utils.writeNullable(value.getPeakRSSI(), parcel, flags, StaticAdapters.SHORT_ADAPTER);
    Utils.writeNullable(value.getPhase(), parcel, flags, StaticAdapters.SHORT_ADAPTER);
    Utils.writeNullable(value.getChannelIndex(), parcel, flags, StaticAdapters.SHORT_ADAPTER);
    Utils.writeNullable(value.getAntennaID(), parcel, flags, StaticAdapters.SHORT_ADAPTER);
    Utils.writeNullable(value.getTagSeenCount(), parcel, flags, StaticAdapters.SHORT_ADAPTER);
    StaticAdapters.STRING_ADAPTER.writeToParcel(value.getAccessOperationCode(), parcel, flags);
    StaticAdapters.STRING_ADAPTER.writeToParcel(value.getG2v2OperationCode(), parcel, flags);
    StaticAdapters.STRING_ADAPTER.writeToParcel(value.getOperationStatus(), parcel, flags);
    StaticAdapters.STRING_ADAPTER.writeToParcel(value.getG2v2OperationStatus(), parcel, flags);
    StaticAdapters.STRING_ADAPTER.writeToParcel(value.getG2v2Response(), parcel, flags);
    StaticAdapters.STRING_ADAPTER.writeToParcel(value.getMemoryBankEpcData(), parcel, flags);
    StaticAdapters.STRING_ADAPTER.writeToParcel(value.getMemoryBankTidData(), parcel, flags);
    StaticAdapters.STRING_ADAPTER.writeToParcel(value.getMemoryBankRsvData(), parcel, flags);
    StaticAdapters.STRING_ADAPTER.writeToParcel(value.getMemoryBankUsrData(), parcel, flags);
    Utils.writeNullable(value.getMemoryBankDataOffset(), parcel, flags, StaticAdapters.INTEGER_ADAPTER);
    Utils.writeNullable(value.getMemoryBankDataAllocatedSize(), parcel, flags, StaticAdapters.INTEGER_ADAPTER);
    Utils.writeNullable(value.getNumberOfWords(), parcel, flags, StaticAdapters.INTEGER_ADAPTER);
    StaticAdapters.STRING_ADAPTER.writeToParcel(value.getPermaLockData(), parcel, flags);
    // Written with writeInt, so getErrorCode must yield a value that can be unboxed to an int.
    parcel.writeInt(value.getErrorCode());
    StaticAdapters.STRING_ADAPTER.writeToParcel(value.getErrorMessage(), parcel, flags);
  }
}

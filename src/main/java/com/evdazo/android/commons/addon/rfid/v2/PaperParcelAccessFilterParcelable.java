/*
 * Converts an AccessFilterParcelable to and from an Android Parcel, one field at a time, through
 * PaperParcel adapters. writeToParcel and CREATOR.createFromParcel go through the same nine fields
 * in the same order: the pattern operator, then memory bank, bit offset, pattern and mask for A,
 * then the same four for B. The two methods share only the static enum adapter, and their field
 * orders must stay in step.
 */
package com.evdazo.android.commons.addon.rfid.v2;

import android.os.Parcel;
import android.os.Parcelable;

import paperparcel.TypeAdapter;
import paperparcel.internal.EnumAdapter;
import paperparcel.internal.StaticAdapters;
import paperparcel.internal.Utils;

final class PaperParcelAccessFilterParcelable {
  /**
   * One adapter instance is used for both writing and reading the operator, so both directions use
   * the same enum encoding.
   */
  static final TypeAdapter<AccessFilterParcelable.PatternOperator> ACCESS_FILTER_PARCELABLE__PATTERN_OPERATOR_ENUM_ADAPTER =
      new EnumAdapter<>(AccessFilterParcelable.PatternOperator.class);

  /**
   * Reads fields strictly in the order writeToParcel wrote them; if a read is added, dropped or
   * reordered on one side only, every later field is read from the wrong position.
   */
  static final Parcelable.Creator<AccessFilterParcelable> CREATOR = new Parcelable.Creator<AccessFilterParcelable>() {
    @Override
    public AccessFilterParcelable createFromParcel(Parcel source) {
      AccessFilterParcelable.PatternOperator patternOperator = ACCESS_FILTER_PARCELABLE__PATTERN_OPERATOR_ENUM_ADAPTER.readFromParcel(source);
      // Integer fields go through the nullable helpers on both sides, so a null bank or offset can
      // round-trip instead of being forced to a number.
      Integer memoryBankA = Utils.<Integer>readNullable(source, StaticAdapters.INTEGER_ADAPTER);
      Integer bitOffsetA = Utils.<Integer>readNullable(source, StaticAdapters.INTEGER_ADAPTER);
      byte[] binaryPatternA = StaticAdapters.BYTE_ARRAY_ADAPTER.readFromParcel(source);
      byte[] binaryMaskA = StaticAdapters.BYTE_ARRAY_ADAPTER.readFromParcel(source);
      Integer memoryBankB = Utils.<Integer>readNullable(source, StaticAdapters.INTEGER_ADAPTER);
      Integer bitOffsetB = Utils.<Integer>readNullable(source, StaticAdapters.INTEGER_ADAPTER);
      byte[] binaryPatternB = StaticAdapters.BYTE_ARRAY_ADAPTER.readFromParcel(source);
      byte[] binaryMaskB = StaticAdapters.BYTE_ARRAY_ADAPTER.readFromParcel(source);
      // The constructor arguments follow the read order, with A's four values before B's four.
      return new AccessFilterParcelable(patternOperator, memoryBankA, bitOffsetA, binaryPatternA, binaryMaskA, memoryBankB, bitOffsetB, binaryPatternB, binaryMaskB);
    }

    @Override
    public AccessFilterParcelable[] newArray(int size) {
      return new AccessFilterParcelable[size];
    }
  };

  /**
   * Only static members are used, so the private constructor keeps the class from being
   * instantiated.
   */
  private PaperParcelAccessFilterParcelable() {
  }

  /**
   * The flags argument is passed unchanged to every adapter, and the write order here defines the
   * layout that createFromParcel expects.
   */
  static void writeToParcel(AccessFilterParcelable value, Parcel dest, int flags) {
    ACCESS_FILTER_PARCELABLE__PATTERN_OPERATOR_ENUM_ADAPTER.writeToParcel(value.getPatternOperator(), dest, flags);
    Utils.writeNullable(value.getMemoryBankA(), dest, flags, StaticAdapters.INTEGER_ADAPTER);
    Utils.writeNullable(value.getBitOffsetA(), dest, flags, StaticAdapters.INTEGER_ADAPTER);
    StaticAdapters.BYTE_ARRAY_ADAPTER.writeToParcel(value.getBinaryPatternA(), dest, flags);
    StaticAdapters.BYTE_ARRAY_ADAPTER.writeToParcel(value.getBinaryMaskA(), dest, flags);
    Utils.writeNullable(value.getMemoryBankB(), dest, flags, StaticAdapters.INTEGER_ADAPTER);
    Utils.writeNullable(value.getBitOffsetB(), dest, flags, StaticAdapters.INTEGER_ADAPTER);
    StaticAdapters.BYTE_ARRAY_ADAPTER.writeToParcel(value.getBinaryPatternB(), dest, flags);
    StaticAdapters.BYTE_ARRAY_ADAPTER.writeToParcel(value.getBinaryMaskB(), dest, flags);
  }
}

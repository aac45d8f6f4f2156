package com.evdazo.android.commons.addon.scanner.v1;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

import paperparcel.TypeAdapter;
import paperparcel.internal.ParcelableAdapter;
import paperparcel.internal.SetAdapter;

final class PaperParcelScannerProfileParcelable {
  static final TypeAdapter<SymbologyParcelable> SYMBOLOGY_PARCELABLE_PARCELABLE_ADAPTER = new ParcelableAdapter<SymbologyParcelable>(SymbologyParcelable.CREATOR);

  static final TypeAdapter<Set<SymbologyParcelable>> SYMBOLOGY_PARCELABLE_SET_ADAPTER = new SetAdapter<SymbologyParcelable>(SYMBOLOGY_PARCELABLE_PARCELABLE_ADAPTER);

  static final Parcelable.Creator<ScannerProfileParcelable> CREATOR = new Parcelable.Creator<ScannerProfileParcelable>() {
    @Override
    public ScannerProfileParcelable createFromParcel(Parcel source) {
      Set<SymbologyParcelable> enabledSymbologies = SYMBOLOGY_PARCELABLE_SET_ADAPTER.readFromParcel(source);
      boolean isPickListMode = source.readInt() == 1;
      return new ScannerProfileParcelable(enabledSymbologies, isPickListMode);
    }

    @Override
    public ScannerProfileParcelable[] newArray(int size) {
      return new ScannerProfileParcelable[size];
    }
  };

  private PaperParcelScannerProfileParcelable() {
  }

  static void writeToParcel(ScannerProfileParcelable value, Parcel dest, int flags) {
    SYMBOLOGY_PARCELABLE_SET_ADAPTER.writeToParcel(value.getEnabledSymbologies(), dest, flags);
    dest.writeInt(value.isPickListMode() ? 1 : 0);
  }
}

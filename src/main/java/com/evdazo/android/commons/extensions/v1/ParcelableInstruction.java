/*
 * Wraps an array of InstructionParam values so that an instruction can be carried in an Android
 * Parcel and read back by position as strings or booleans. writeToParcel and the Parcel
 * constructor use the same typed-array layout through InstructionParam.CREATOR, so the two must
 * stay in step.
 */
package com.evdazo.android.commons.extensions.v1;

public class ParcelableInstruction implements android.os.Parcelable {
  private InstructionParam[] params;

  public ParcelableInstruction(InstructionParam[] params) {
    super();

    this.params = params;
  }

  protected ParcelableInstruction(android.os.Parcel in) {
    super();

    params = in.createTypedArray(InstructionParam.CREATOR);
  }

  @Override
  public void writeToParcel(android.os.Parcel dest, int flags) {
    dest.writeTypedArray(params, flags);
  }

  /**
   * Element 0 is read without a length check, so this needs at least one parameter.
   */
  public String getTrigram() {
    return params[0].getStringData();
  }

  public InstructionParam[] getParams() {
    return params;
  }

  public String getParameterAsString(int index, String defaultValue) {
    // An index at or past the end returns defaultValue instead of throwing.
    if (index >= params.length) {
      return defaultValue;
    }
    else {
      return params[index].getStringData();
    }
  }

  public String getParameterAsString(int index) {
    return getParameterAsString(index, "");
  }

  public boolean getParameterAsBoolean(int index, boolean defaultValue) {
    if (index >= params.length) {
      return defaultValue;
    }
    else {
      String value = params[index].getStringData();

      if (!value.isEmpty()) {
        // Only the first character decides: "no" gives false, "Yes" gives true, and "x" matches
        // neither list and falls through to defaultValue, as does an empty string.
        if ("0nNdDfF".indexOf(value.charAt(0)) != -1) {
          return false;
        }
        else if ("1yYEeTt".indexOf(value.charAt(0)) != -1) {
          return true;
        }
      }

      return defaultValue;
    }
  }

  public boolean getParameterAsBoolean(int index) {
    return getParameterAsBoolean(index, false);
  }

  public int describeContents() {
    return 0;
  }

  public static final Creator<ParcelableInstruction> CREATOR = new Creator<ParcelableInstruction>() {
    @Override
    public ParcelableInstruction createFromParcel(android.os.Parcel in) {
      return new ParcelableInstruction(in);
    }

    @Override
    public ParcelableInstruction[] newArray(int size) {
      return new ParcelableInstruction[size];
    }
  };
}

package com.evdazo.android.commons.extensions.v1;

/**
 * One parameter of an instruction passed to an extension (add-on): its text, and whether the extension
 * returns it as a variable to be set in the script.
 */
public class InstructionParam implements android.os.Parcelable {
  private String stringData;
  private boolean variable;

  public InstructionParam(String stringData) {
    super();

    this.stringData = stringData;
  }

  protected InstructionParam(android.os.Parcel in) {
    super();

    stringData = in.readString();
    variable = in.readInt() != 0;
  }

  @Override
  public void writeToParcel(android.os.Parcel dest, int flags) {
    dest.writeString(stringData);
    dest.writeInt(variable ? 1 : 0);
  }

  public String getStringData() {
    return stringData;
  }

  public boolean isVariable() {
    return variable;
  }

  public int describeContents() {
    return 0;
  }

  public static final Creator<InstructionParam> CREATOR = new Creator<InstructionParam>() {
    @Override
    public InstructionParam createFromParcel(android.os.Parcel in) {
      return new InstructionParam(in);
    }

    @Override
    public InstructionParam[] newArray(int size) {
      return new InstructionParam[size];
    }
  };
}

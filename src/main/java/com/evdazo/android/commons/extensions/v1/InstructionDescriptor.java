package com.evdazo.android.commons.extensions.v1;

/** An instruction that an add-on executes: its trigram, whether it may run in background, its code level. */
public class InstructionDescriptor implements android.os.Parcelable {
  private final String trigram;
  private final boolean allowedInBackground;
  private final int codeLevel;

  public InstructionDescriptor(String trigram, boolean allowedInBackground, int codeLevel) {
    super();

    this.trigram = trigram;
    this.allowedInBackground = allowedInBackground;
    this.codeLevel = codeLevel;
  }

  protected InstructionDescriptor(android.os.Parcel in) {
    super();

    trigram = in.readString();
    allowedInBackground = in.readInt() != 0;
    codeLevel = in.readInt();
  }

  @Override
  public void writeToParcel(android.os.Parcel dest, int flags) {
    dest.writeString(trigram);
    dest.writeInt(allowedInBackground ? 1 : 0);
    dest.writeInt(codeLevel);
  }

  public String getTrigram() {
    return trigram;
  }

  public boolean isAllowedInBackground() {
    return allowedInBackground;
  }

  public int getCodeLevel() {
    return codeLevel;
  }

  public int describeContents() {
    return 0;
  }

  public static final Creator<InstructionDescriptor> CREATOR = new Creator<InstructionDescriptor>() {
    @Override
    public InstructionDescriptor createFromParcel(android.os.Parcel in) {
      return new InstructionDescriptor(in);
    }

    @Override
    public InstructionDescriptor[] newArray(int size) {
      return new InstructionDescriptor[size];
    }
  };
}

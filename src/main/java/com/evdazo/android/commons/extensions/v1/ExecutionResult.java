package com.evdazo.android.commons.extensions.v1;

/** What an add-on returns for an executed instruction: success, or the error, and the parameters it sets. */
public class ExecutionResult implements android.os.Parcelable {
  private final boolean success;
  private final boolean syntaxError;
  private final String errorMessage;
  private final String errorTrace;
  private final InstructionParam[] params;

  public ExecutionResult(boolean success, String errorMessage, InstructionParam[] params) {
    super();

    this.success = success;
    this.syntaxError = false;
    this.errorMessage = errorMessage;
    this.errorTrace = null;
    this.params = params != null ? params : new InstructionParam[0];
  }

  protected ExecutionResult(android.os.Parcel in) {
    super();

    success = in.readInt() != 0;
    syntaxError = in.readInt() != 0;
    errorMessage = in.readString();
    errorTrace = in.readString();
    params = in.createTypedArray(InstructionParam.CREATOR);
  }

  @Override
  public void writeToParcel(android.os.Parcel dest, int flags) {
    dest.writeInt(success ? 1 : 0);
    dest.writeInt(syntaxError ? 1 : 0);
    dest.writeString(errorMessage);
    dest.writeString(errorTrace);
    dest.writeTypedArray(params, flags);
  }

  public boolean isSuccess() {
    return success;
  }

  public boolean isSyntaxError() {
    return syntaxError;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public String getErrorTrace() {
    return errorTrace;
  }

  public InstructionParam[] getParams() {
    return params;
  }

  public int describeContents() {
    return 0;
  }

  public static final Creator<ExecutionResult> CREATOR = new Creator<ExecutionResult>() {
    @Override
    public ExecutionResult createFromParcel(android.os.Parcel in) {
      return new ExecutionResult(in);
    }

    @Override
    public ExecutionResult[] newArray(int size) {
      return new ExecutionResult[size];
    }
  };
}

package com.evdazo.android.engine.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Status of an application of the engine, as {@code IAppLauncher.getStatus} fills it in.
 */
public class IAppStatus implements Parcelable {
	public String mName;
	public String mVersion;
	public String mStartTime;
	public String mUpTime;
	public String mIdleTime;

	public IAppStatus() {
	}

	protected IAppStatus(Parcel in) {
		readFromParcel(in);
	}

	public void readFromParcel(Parcel in) {
		mName = in.readString();
		mVersion = in.readString();
		mStartTime = in.readString();
		mUpTime = in.readString();
		mIdleTime = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeString(mVersion);
		dest.writeString(mStartTime);
		dest.writeString(mUpTime);
		dest.writeString(mIdleTime);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<IAppStatus> CREATOR = new Creator<IAppStatus>() {
		@Override
		public IAppStatus createFromParcel(Parcel in) {
			return new IAppStatus(in);
		}

		@Override
		public IAppStatus[] newArray(int size) {
			return new IAppStatus[size];
		}
	};
}

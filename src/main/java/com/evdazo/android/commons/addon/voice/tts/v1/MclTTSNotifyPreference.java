package com.evdazo.android.commons.addon.voice.tts.v1;

import android.os.Parcel;
import android.os.Parcelable;

/** The TTS preference whose change an add-on reports through <code>IMclTTSNotify.onPreferenceChanged</code>. */
public enum MclTTSNotifyPreference implements Parcelable {
	VOLUME,
	RATE,
	SPEED,
	PITCH,
	TIMBRE;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name());
	}

	public static final Creator<MclTTSNotifyPreference> CREATOR = new Creator<MclTTSNotifyPreference>() {
		@Override
		public MclTTSNotifyPreference createFromParcel(Parcel in) {
			return MclTTSNotifyPreference.valueOf(in.readString());
		}

		@Override
		public MclTTSNotifyPreference[] newArray(int size) {
			return new MclTTSNotifyPreference[size];
		}
	};
}

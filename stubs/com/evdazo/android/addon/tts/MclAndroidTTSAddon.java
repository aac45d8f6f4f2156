// Stand-in for the TTS add-on package (a separate app in the field, found by the engine through the
// "com.evdazo.android.ADDON" intent with category "com.evdazo.android.ADDON.tts.v1"), whose speech engine is
// a native library that cannot be had. It gives the native members of MclBaseTTSAddon that the add-on
// binder reaches a Java body over Android's TextToSpeech: prompts are spoken (queued, or flushing the queue),
// the language, rate and pitch named variables are kept and applied, and the notify callback hears each prompt.
package com.evdazo.android.addon.tts;

import android.content.Context;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.evdazo.android.commons.addon.common.v1.IMclFileLocationProxy;
import com.evdazo.android.commons.addon.common.v1.IMclLicenseServiceProxy;
import com.evdazo.android.commons.addon.common.v1.IMclParameterServiceProxy;
import com.evdazo.android.commons.addon.common.v1.IMclVoiceSite;
import com.evdazo.android.commons.addon.voice.MclBaseTTSAddon;
import com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify;
import com.evdazo.android.commons.addon.voice.tts.v1.MclTTSNotifyPreference;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MclAndroidTTSAddon extends MclBaseTTSAddon {
	private Context context;
	private TextToSpeech textToSpeech;
	private IMclTTSNotify notify;
	private boolean enabled = true;
	private final Map<String, String> namedVariables = new HashMap<String, String>();

	void setContext(Context context) {
		this.context = context;
	}

	@Override public String getName() { return "MclAndroidTTS"; }
	@Override public int getVersion() { return 1; }

	@Override
	public void onServiceCreated() {
		textToSpeech = new TextToSpeech(context, status -> Log.v(TAG, "TextToSpeech init: " + status));
		namedVariables.put("VOICE_TTS_INSTALLED", "Y");
		namedVariables.put("VOICE_TTS_LANGUAGE", Locale.getDefault().toLanguageTag());
		namedVariables.put("VOICE_TTS_RATE", "100");
		namedVariables.put("VOICE_TTS_PITCH", "100");
	}

	@Override
	public void onServiceDestroyed() {
		if (textToSpeech != null) {
			textToSpeech.shutdown();
			textToSpeech = null;
		}
	}

	@Override public void onServiceBound() { }
	@Override public void onServiceUnbound() { }

	@Override public boolean Initialize() { return textToSpeech != null; }

	@Override public void SetLicenseService(IMclLicenseServiceProxy service) { }
	@Override public void SetParameterService(IMclParameterServiceProxy service) { }
	@Override public void SetFileLocationService(IMclFileLocationProxy service) { }
	@Override public void SetVoiceSite(IMclVoiceSite service) { }

	@Override public void SetNotifyCallback(IMclTTSNotify klNotify) { notify = klNotify; }

	@Override public boolean IsEnabled() { return enabled; }

	@Override
	public boolean Enable(boolean bEnable) {
		final boolean previous = enabled;
		enabled = bEnable;
		return previous;
	}

	@Override
	public boolean PromptOut(String szText, boolean bBuffered, boolean bQuiet, boolean bTalkover, boolean bRepeat) {
		if (textToSpeech == null || !enabled) {
			return false;
		}
		final int queueMode = bBuffered ? TextToSpeech.QUEUE_ADD : TextToSpeech.QUEUE_FLUSH;
		final boolean spoken = textToSpeech.speak(szText, queueMode, null, null) == TextToSpeech.SUCCESS;
		if (notify != null) {
			try {
				if (spoken) {
					notify.onPromptOut(szText);
				} else {
					notify.onError("Could not speak: " + szText);
				}
			} catch (RemoteException e) {
				Log.e(TAG, "Error notifying the engine", e);
			}
		}
		return spoken;
	}

	@Override
	public String getNamedVariable(String key) {
		return namedVariables.get(key);
	}

	@Override
	public boolean setNamedVariable(String key, String value) {
		if (textToSpeech == null) {
			return false;
		}
		try {
			if ("VOICE_TTS_LANGUAGE".equals(key)) {
				textToSpeech.setLanguage(Locale.forLanguageTag(value));
				notifyLanguage(value);
			} else if ("VOICE_TTS_RATE".equals(key)) {
				textToSpeech.setSpeechRate(Integer.parseInt(value) / 100f);
				notifyPreference(MclTTSNotifyPreference.RATE, Integer.parseInt(value));
			} else if ("VOICE_TTS_PITCH".equals(key)) {
				textToSpeech.setPitch(Integer.parseInt(value) / 100f);
				notifyPreference(MclTTSNotifyPreference.PITCH, Integer.parseInt(value));
			} else {
				return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}
		namedVariables.put(key, value);
		return true;
	}

	private void notifyPreference(MclTTSNotifyPreference preference, int value) {
		try {
			if (notify != null) {
				notify.onPreferenceChanged(preference, value);
			}
		} catch (RemoteException e) {
			Log.e(TAG, "Error notifying the engine", e);
		}
	}

	private void notifyLanguage(String language) {
		try {
			if (notify != null) {
				notify.onLanguageChange(language);
			}
		} catch (RemoteException e) {
			Log.e(TAG, "Error notifying the engine", e);
		}
	}
}

// Stand-in for the TTS add-on package's service (see MclAndroidTTSAddon): the add-on service of the
// commons library, over the TextToSpeech add-on, with the no-argument constructor that Android needs.
package com.evdazo.android.addon.tts;

import com.evdazo.android.commons.addon.voice.MclTTSAddonService;

public class MclAndroidTTSAddonService extends MclTTSAddonService<MclAndroidTTSAddon> {
	private final MclAndroidTTSAddon addon;

	public MclAndroidTTSAddonService() {
		this(new MclAndroidTTSAddon());
	}

	private MclAndroidTTSAddonService(MclAndroidTTSAddon addon) {
		super(addon);
		this.addon = addon;
	}

	@Override
	public void onCreate() {
		addon.setContext(this);
		super.onCreate();
	}
}

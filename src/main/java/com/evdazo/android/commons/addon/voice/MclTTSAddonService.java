package com.evdazo.android.commons.addon.voice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evdazo.android.commons.addon.util.IMclAddonInitializer;

/** Implementation of the base service for a MCL execution engine Android add on. 
 *	This class exposes the platform interfaces to the execution engine for a TTS addon.
 *
 */
public class MclTTSAddonService<T extends IMclTTSService & IMclAddonInitializer> extends Service  {
	private static final String TAG = "MclTTSAddon";

	/**
	 * One addon instance serves the whole service. Every binder returned from onBind wraps this
	 * same object, and all lifecycle callbacks go to it.
	 */
	private final T ttsAddon;

	/** Server side constructor for clients that have their on implementation of the 
	 * 	<code>IMclTTSSService</code> interface.  These implementations will be held and
	 * 	wrapped for use by the engine.
	 * @param ttsProvider The client implementation of the add on service.
	 */
	public MclTTSAddonService(T ttsProvider) {
		// Android creates services through a no-argument constructor, so a subclass must supply
		// one that passes its provider here.
		ttsAddon = ttsProvider;
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate(){
		super.onCreate();
		// The asset manager and root directory are set before onServiceCreated, so the addon's
		// creation hook can already use them.
		ttsAddon.SetAssetManager(getAssets());
		ttsAddon.SetRootDir(getDir("file", Context.MODE_PRIVATE).getAbsolutePath());	
		ttsAddon.onServiceCreated();
	}



	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Only intents carrying the v1 TTS category get a binder. Any other intent gets null, and
		// onServiceBound is not called for it.
		if (intent.getCategories() != null && intent.getCategories().contains("com.evdazo.android.ADDON.tts.v1")) {
			ttsAddon.onServiceBound();
			// Each accepted bind creates a new binder, but all of them share the one addon.
			return new MclTTSBinderV1<T>(ttsAddon);
		}
		return null;
	}
	/* (non-Javadoc)
	 * @see android.app.Service#onUnbind(android.content.Intent)
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		ttsAddon.onServiceUnbound();
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy(){
		// The addon is told first, while the service is still intact, and only then does the
		// platform teardown run.
		ttsAddon.onServiceDestroyed();
		super.onDestroy();
	}
}

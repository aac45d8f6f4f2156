package com.evdazo.android.commons.addon.voice;

import android.content.res.AssetManager;

import com.evdazo.android.commons.addon.common.v1.IMclFileLocationProxy;
import com.evdazo.android.commons.addon.common.v1.IMclLicenseServiceProxy;
import com.evdazo.android.commons.addon.common.v1.IMclParameterServiceProxy;
import com.evdazo.android.commons.addon.common.v1.IMclVoiceSite;
import com.evdazo.android.commons.addon.util.IMclAddonInitializer;
import com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify;

import java.lang.ref.WeakReference;

/** Base implementation of the TTS interface.  Add ons should extends from this class.
 *
 */
public abstract class  MclBaseTTSAddon implements IMclTTSService, IMclAddonInitializer {
	/**
	 * Log tag for addon subclasses. It differs from the hosting service's tag.
	 */
	protected static final String TAG = "MCLVoiceAddon";
	/**
	 * This is held weakly so the addon does not keep the asset manager reachable. It is null until
	 * SetAssetManager runs, and get() may return null later, so check both before use.
	 */
	protected WeakReference<AssetManager> assetManager = null;
	/**
	 * This is null until SetRootDir is called. After that it always ends in '/', so a file name
	 * can be appended directly.
	 */
	protected String mRootDir;

	/** 
	 * Assigns a reference to the asset manager for the process.
	 * @param assetManager The asset manager for the process.
	 */
	@Override
	public void SetAssetManager(AssetManager assetManager) {
		// Each call replaces the previous reference. Passing null gives a reference whose get()
		// returns null.
		this.assetManager = new WeakReference<AssetManager>(assetManager);
	}


	/** Implements a local reference for the path to the rootDir
	 * @param rootDir Path to the root directory for the base
	 */
	@Override
	public void  SetRootDir(String rootDir) {
		// A null rootDir throws NullPointerException on the next line, because endsWith is called
		// on it.
		mRootDir = rootDir;
		// This adds the separator only when missing, e.g. "/data/app_file" becomes
		// "/data/app_file/". An already terminated path is kept as is, so repeated calls never
		// double the slash.
		if (!mRootDir.endsWith("/")) mRootDir += '/';
	}

	/**
		Overridable state calls
	 */
	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.util.IMclAddonInitializer#onServiceCreated()
	 */
	@Override
	public native void onServiceCreated();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.util.IMclAddonInitializer#onServiceDestroyed()
	 */
	@Override
	public native void onServiceDestroyed();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.util.IMclAddonInitializer#onServiceBound()
	 */
	@Override
	public native void onServiceBound();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.util.IMclAddonInitializer#onServiceUnbound()
	 */
	@Override
	public native void onServiceUnbound();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#IsEnabled()
	 */
	@Override
	public native boolean IsEnabled();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#Enable(boolean)
	 */
	@Override
	public native boolean Enable(boolean bEnable);
	
	/*(non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#getStreamType()
	 */
	@Override
	public native int getStreamType();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#GetVolume()
	 */
	@Override
	public native int GetVolume();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#GetMclPitch()
	 */
	@Override
	public native int GetMclPitch();

	
	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#GetMclSpeed()
	 */
	@Override
	public native int GetMclSpeed();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#GetSpellingSilence()
	 */
	@Override
	public native int GetSpellingSilence();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#GetLanguage()
	 */
	@Override
	public native String GetLanguage();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#OnProjectEnding()
	 */
	@Override
	public native void OnProjectEnding();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#OnProjectStarting()
	 */
	@Override
	public native void OnProjectStarting();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#OnAudioSourceChange(int)
	 */
	@Override
	public native void OnAudioSourceChange(int dStreamType);

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#SetMclPitch(int)
	 */
	@Override
	public native boolean SetMclPitch(int nPitch);

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#SetPitch(int)
	 */
	@Override
	public native boolean SetPitch(int nParam);

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#GetPitch()
	 */
	@Override
	public native int GetPitch();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#GetTimbre()
	 */
	@Override
	public native int GetTimbre();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#GetRate()
	 */
	@Override
	public native int GetRate();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#SetMclSpeed(int)
	 */
	@Override
	public native boolean SetMclSpeed(int nParam);

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#SetRate(int)
	 */
	@Override
	public native boolean SetRate(int nParam);

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#SetTimbre(int)
	 */
	@Override
	public native boolean SetTimbre(int dParam);

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#SetVolume(int)
	 */
	@Override
	public native boolean SetVolume(int dParam);

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#SetLanguage(java.lang.String)
	 */
	@Override
	public native boolean SetLanguage(String szParam);

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#SetSpellingSilence(int)
	 */
	@Override
	public native boolean SetSpellingSilence(int nParam);

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#AddStyle(java.lang.String, java.lang.String)
	 */
	@Override
	public native boolean AddStyle(String szPrompt, String szStyle);

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#ResetStyles()
	 */
	@Override
	public native void ResetStyles();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#HasPrompts()
	 */
	@Override
	public native boolean HasPrompts();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#KillOutput(short)
	 */
	@Override
	public native boolean KillOutput(short nMySpeaker);

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#Pause()
	 */
	@Override
	public native void Pause();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#Resume()
	 */
	@Override
	public native void Resume();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#PromptOut(java.lang.String, boolean, boolean, boolean, boolean)
	 */
	@Override
	public native boolean PromptOut(String szText, boolean bSpell, boolean bInterrupt, boolean bMiddleWav, boolean bBusy);

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#PromptOut(java.lang.String, boolean)
	 */
	@Override
	public native boolean PromptOut(String szText, boolean bInterrupt);

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#PromptOut(java.lang.String)
	 */
	@Override
	public native boolean PromptOut(String szText);

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#PromptOut(java.lang.String, boolean, boolean)
	 */
	@Override
	public native boolean PromptOut(String szText, boolean bSpell, boolean bInterrupt);

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#PromptOut(java.lang.String, boolean, boolean, boolean)
	 */
	@Override
	public native boolean PromptOut(String szText, boolean bSpell, boolean bInterrupt, boolean bMiddleWav);

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#ResetOutput()
	 */
	@Override
	public native void ResetOutput();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#SayAgain()
	 */
	@Override
	public native boolean SayAgain();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#IsPaused()
	 */
	@Override
	public native boolean IsPaused();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#GetPhoneticsSubstitutionFile()
	 */
	@Override
	public native String GetPhoneticsSubstitutionFile();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#SetPhoneticsSubstitutionFile(java.lang.String)
	 */
	@Override
	public native boolean SetPhoneticsSubstitutionFile(String szText);

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#LoadPhonetics()
	 */
	@Override
	public native int LoadPhonetics();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#SetNotifyCallback(com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify)
	 */
	@Override
	public native void SetNotifyCallback(IMclTTSNotify klNotify);

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#OnInterpreterAttach(long)
	 */
	@Override
	public native void OnInterpreterAttach(long lID);

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#OnInterpreterDetach(long)
	 */
	@Override
	public native void OnInterpreterDetach(long lID);

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#IsValid()
	 */
	@Override
	public native boolean IsValid();

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.voice.IMclTTSService#QueueEcho(java.lang.String)
	 */
	@Override
	public native boolean QueueEcho(String szText);

	/**
	 * Native interface to remote engine
	 * @param key
	 * @param value
	 * @return False to halt processing by other addons and call the abstraction service
	 */
	@Override
	public native boolean setNamedVariable(String key, String value);
	
	/**
	 * Native interface to remote engine
	 * @param key
	 */
	@Override
	public native String getNamedVariable(String key);
	
	/** Sets the reference to the local (to the engine) service for 'system' license services and sends a reference to the engine bootstrap routine
	 * @param service Reference to a local service 
	 */
	@Override
	public native void SetLicenseService(IMclLicenseServiceProxy service);
	
	/** Sets the reference to the local (to the engine) service for 'system' parameters services and sends a reference to the engine bootstrap routine
	 * @param service Reference to a local service 
	 */
	@Override
	public native void SetParameterService(IMclParameterServiceProxy service);
	
	/** Sets the reference to the local (to the engine) service for 'system' file location services and sends a reference to the engine bootstrap routine
	 * @param service Reference to a local service 
	 */
	@Override
	public native void SetFileLocationService(IMclFileLocationProxy service);

	/**  Sets the reference to the local (to the engine) service for 'voice site' and sends a reference to the engine bootstrap routine
	 * @param service Reference to a local service 
	 */
	@Override
	public native void  SetVoiceSite(IMclVoiceSite service);


}

/*
 * Receives text-to-speech notifications from the service as a binder callback and relays each one
 * to native code. Every interface method calls a native counterpart of the same name with m_Peer
 * added as the first argument, so a single native peer handles every event from this wrapper.
 */
package com.evdazo.addon;

import android.os.RemoteException;

import com.evdazo.android.commons.addon.voice.tts.v1.IMclTTSNotify;
import com.evdazo.android.commons.addon.voice.tts.v1.MclTTSNotifyPreference;

public class MclTTSNotifyWrapper extends IMclTTSNotify.Stub
{
	/**
	 * Overloads of the interface methods with an extra leading handle, implemented in native code;
	 * the Java callbacks resolve to these by their argument lists.
	 */
	private native void onBeginProcess(long m_Peer, boolean isPause);
	private native void onEndProcess(long m_Peer);
	private native void onPromptOut(long m_Peer, String prompt);
	private native void onError(long m_Peer, String errorMessage);
	private native void onLanguageChange(long m_Peer, String language);
	private native void onPreferenceChanged(long m_Peer, MclTTSNotifyPreference pref, int value);
	
	
	/**
	 * Set once by the constructor and passed unchanged to every native call; this class never
	 * reads or interprets it.
	 */
	private long m_Peer;

	
	MclTTSNotifyWrapper(long peer)
	{
		super();
		m_Peer = peer;
	}


	@Override
	public void onBeginProcess(boolean isPause) throws RemoteException
	{
		onBeginProcess(m_Peer, isPause);
	}
	
	@Override
	public void onEndProcess() throws RemoteException
	{
		onEndProcess(m_Peer);
	}


	@Override
	public void onPromptOut(String prompt) throws RemoteException
	{
		onPromptOut(m_Peer, prompt);
	}


	@Override
	public void onError(String errorMessage) throws RemoteException
	{
		onError(m_Peer, errorMessage);
	}


	@Override
	public void onLanguageChange(String language) throws RemoteException
	{
		onLanguageChange(m_Peer, language);
	}


	@Override
	public void onPreferenceChanged(MclTTSNotifyPreference pref, int value) throws RemoteException
	{
		onPreferenceChanged(m_Peer, pref, value);
	}
}

/*
 * Serves the IMclVoiceSite binder interface by forwarding each SetLanguage call to native code
 * along with the stored handle.
 */
package com.evdazo;

import android.os.RemoteException;

import com.evdazo.android.commons.addon.common.v1.IMclVoiceSite;

public class MclVoiceSite extends IMclVoiceSite.Stub
{
	/**
	 * The handle is set once at construction and passed back unchanged on every native call.
	 */
	private long m_Peer;

	MclVoiceSite(long peer)
	{
		m_Peer = peer;
	}

	@Override
	public boolean SetLanguage(String language) throws RemoteException
	{
		return SetLanguage(m_Peer, language);	
	}

	private native boolean SetLanguage(long peer, String language);	

}

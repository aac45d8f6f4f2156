/*
 * Wraps the native file service: it resolves aliases, hands out location locks and queries tables.
 * Every lock from LockedLocation has AddRef called with its name before the caller gets it.
 */
package com.evdazo;

import java.io.IOException;

public class MclFileService {
	private long m_Peer;

	MclFileService(long peer)
	{
		m_Peer = peer;
	}

	public String GetAliasLocation(String name) {return GetAliasLocation(m_Peer, name); }
	/**
	 * Takes a lock on the path and closes it at once. Returns true when this succeeds or no lock
	 * comes back, and false when LockedLocation throws IOException.
	 */
	public boolean CloseTableLocation(String tablePath) { 
		try {
			MclLocationLock l = LockedLocation(tablePath);
			if(l != null) {
				l.close();
			}
			return true;
		} catch (IOException e) {
		}
		return false;
	};
	public MclLocationLock LockedLocation(String name) throws IOException { 
		MclLocationLock output = LockedLocation(m_Peer, name);
		// The native lock is given the name by AddRef before it is returned.
		output.AddRef(name); 
		return output;
	};
	
	/**
	 * A null query is sent as an empty string.
	 */
	public MclTable QueryTable(String name, String query) {return QueryTable(m_Peer, name, (query==null) ? "":query); }
	public MclFileTable GetTable(String name) {return GetTable(m_Peer, name); }
	

	private native String GetAliasLocation(long peer, String name);
	private native MclLocationLock LockedLocation(long peer, String name)throws IOException;
	private native MclTable QueryTable(long peer, String name, String query);
	private native MclFileTable GetTable(long peer, String query);

}

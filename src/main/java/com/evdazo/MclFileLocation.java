/*
 * Serves file access to remote processes through the IMclFileLocationProxy binder stub. Names are
 * resolved to paths by the native getFileLocation, then listing, reading and deleting use plain
 * java.io on the result.
 */
package com.evdazo;

import android.os.RemoteException;

import com.evdazo.android.commons.addon.common.v1.IMclFileLocationProxy;
import com.evdazo.android.commons.addon.common.v1.IMclRpcFile;
import com.evdazo.android.commons.addon.util.MclRpcFile;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * ==============================================================================
 * Rpc file location  - To be called by remote process.
 * -----------------------------------------------------------------------------
 */
public class MclFileLocation extends IMclFileLocationProxy.Stub {
	private long m_Peer;

	MclFileLocation(long peer) {m_Peer = peer; }

	/**
	 * Alias changes from a remote caller go straight to the native side.
	 */
	@Override public boolean setAliasLocation(String alias, String path) {return setAliasLocation(m_Peer, alias, path); }
	@Override public String getFileLocation(String name) { return getFileLocation(m_Peer, name); }
	
	@Override
	public String[] listFilesInFolder(String folder) throws RemoteException {
		//Resolve the folder
		String directory = this.getFileLocation(folder);
		// A HashSet removes duplicates, and the order of the returned names is not defined.
		Set<String> fileSet = new HashSet<String>();
		
		//Get file list
		File f = new File(directory);
		File[] files = f.listFiles();
		// listFiles returns null when the path is missing or is not a directory, and that gives an
		// empty array rather than an error.
		if(files == null) return new String[0];
		
		//Filter list of files to get only files.
		for (File file : files) {
			if(file.isFile()){
				fileSet.add(file.getName());
			}
		}
	    return fileSet.toArray(new String[0]);
	}
	
	@Override
	public IMclRpcFile getFile(String file) throws RemoteException {
		MclRpcFile out = new MclRpcFile(getFileLocation(file));
		// The remote caller gets null when the resolved file is not valid.
		return (!out.isValid()) ? null : out;
	}
	
	@Override
	public boolean deleteFile(String file) throws RemoteException {
		// Deletes the resolved path directly, without the location lock used in
		// MclEngineProxyHelper.delete.
		return new File(getFileLocation(file)).delete();
	}

	private native String getFileLocation(long peer, String name);
	private native boolean setAliasLocation(long peer, String alias, String path);
}

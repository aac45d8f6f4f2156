package com.evdazo.android.commons.addon.util;

import android.os.RemoteException;

import com.evdazo.android.commons.addon.common.v1.IMclRpcFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/** Implements an (RPC) interface that can be used to send arbitrarily sized files to addon processes.
 *	
 */
public class MclRpcFile extends IMclRpcFile.Stub {
	private FileInputStream mSource = null;
	private long mLength = 0;
	
	/** Open a file.
	 * @param name Full name of the file to be read.  The file must exist.
	 */
	public MclRpcFile(String name) {
		// If the file cannot be opened, the stream stays null and the length stays 0, so isValid
		// reports false and every read returns -1.
		try {
			mSource = new FileInputStream(name);
			File pTmp = new File(name);
			// The length is taken once, when the file is opened, so later growth or truncation of
			// the file is not seen.
			mLength = pTmp.length();
		}catch (FileNotFoundException e) {
			mSource = null;
			mLength = 0;
		}
	}
	
	/** Check to assure the file is valid
	 * @return true if the file (still) appears to be valid.
	 */
	public boolean isValid() {
		return mSource != null;
	}
	
	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.common.v1.IMclRpcFile#read(byte[])
	 */
	@Override
	public int read(byte[] buffer) throws RemoteException {
		int rc = -1;
		if (mSource != null && buffer != null)
			try {
				rc = mSource.read(buffer);
				// End of file is reported as 0, so -1 only means a read error, a null buffer or a
				// closed file.
				if (rc == -1) rc = 0;
			} catch (IOException e) {
				rc = -1;
			}
		return rc;
	}

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.common.v1.IMclRpcFile#length()
	 */
	@Override
	public long length() throws RemoteException {
		return mLength;
	}

	/* (non-Javadoc)
	 * @see com.evdazo.android.commons.addon.common.v1.IMclRpcFile#close()
	 */
	@Override
	public void close() throws RemoteException {
		if (mSource != null) {
			try {
				mSource.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Clearing the stream makes a second close do nothing and makes isValid false.
			mSource = null;
		}
	}

}

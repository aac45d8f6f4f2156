/*
 * Scans for BLE beacons for a set time and writes each one found to a file, one per line. The
 * checks run in order: BLE support (error 300), UUID length, then file name, and each failure sets
 * an error and returns.
 */
package com.evdazo.android.comm.instruction;

import android.content.Context;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.android.comm.util.Beacon;
import com.evdazo.android.comm.util.BeaconInventory;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ZBIInstruction extends AbstractInstruction {
	private String mFilename;
	private long mTimeout;
	private String mUUID;
	private int mMajor;
	private int mMinor;
	
	public ZBIInstruction(SmartCollection sCollection) {
		super(sCollection);
		
		mFilename = sCollection.getMclFunctionParams().GetParamAsFilename(1, true, "");
		// The timeout defaults to 500 and major and minor default to -1 when absent.
		mTimeout = sCollection.safeGetLong(2, 500L);
		mUUID = Beacon.formatUUID(sCollection.safeGetString(3, ""));
		mMajor = sCollection.safeGetInt(4, -1);
		mMinor = sCollection.safeGetInt(5, -1);
	}
	
	@Override 
	public void execute(Context context, MclEnvironment env) {
		if(!BeaconInventory.isSupported(context)) {
			env.SetError(300, "BLE not supported");
			return;
		}
		
		// A null UUID passes; otherwise the formatted value must be the 36-character hyphenated
		// form.
		if((mUUID != null) && (mUUID.length() != 36)) {
			env.SetError(1, "Invalid UUID");
			return;
		}
		
		if(mFilename.isEmpty()) {
			env.SetError(1, "Invalid file");
			return;
		}
		
		File file = new File(mFilename);
		boolean success = file.exists() ? true : false;
		// Missing parent directories and the file itself are created first, and creation failure
		// reports error 1.
		if(!file.exists()) {
			// Make sure directory exist before creating file
			file.getParentFile().mkdirs();
			
			try {
				success = file.createNewFile();
			} 
			catch (IOException e) {  }
			finally {
				if(!success) {
					env.SetError(1, "Could not create file");
					return;
				}
			}
		}
		
		BeaconInventory inventory = new BeaconInventory(mUUID, mMajor, mMinor);
		Beacon[] beacons = inventory.Inventory(context, mTimeout);
		
		try {
			FileOutputStream fos = MclEngineProxyHelper.FileOutputStream(file);
			for(int i=0; i<beacons.length; i++)
				fos.write((beacons[i].toString() + "\r\n").getBytes("ISO-8859-1"));
			fos.close();
		} 
		catch (IOException e) {
			env.SetError(1, "Could not create file");
		}
	}
}

/*
 * Reboots the device through the app manager every time it executes; the constructor reads
 * parameter 1 as a flag that is true when it is H in any letter case.
 */
package com.evdazo.android.comm.instruction;

import android.content.Context;

import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;

public class SRBInstruction extends AbstractInstruction {
	
	private boolean isHardReset = false;
	
	public SRBInstruction(SmartCollection sCollection){
		super();
		isHardReset = sCollection.safeGetString(1, "").equalsIgnoreCase("H");
	}
	
	@Override 
	public void execute(Context context, MclEnvironment mclEnvironment) {
		AbstractAppManager.getManager().reboot();
	}

}

/*
 * Implements the SKG script instruction, which clears or sets the device pin code through the
 * device admin helper, chosen by a one-letter type in parameter 1. A false result from the helper
 * and a SecurityException are both reported as error code 1 with different messages. The policy
 * type only logs, and other types do nothing.
 */
package com.evdazo.android.runtimecontroller;

import android.content.Context;
import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.admin.DeviceAdminUtil;

/**
 * Clears or sets the device pin code.
 */
public class SKGInstruction extends AbstractInstruction {
	// operation type: C (clear), S (set) or P (policy)
	private String type = "";
	// pin code
	private String newPinCode = null;

	public SKGInstruction(SmartCollection instructionData) {
		super(instructionData);
		type = instructionData.safeGetString(1, "");
		if ("S".equalsIgnoreCase(type)) {
			// The pin is read only for type S; for every other type newPinCode stays null.
			newPinCode = instructionData.safeGetString(2, null);
		}
	}

	@Override
	public void execute(Context context, MclEnvironment env) {
		// Type letters match in either case, so "c" and "C" both clear.
		if (type.equalsIgnoreCase("C")) {
			try {
				boolean success = DeviceAdminUtil.clearPinCode(context);
				// A false result is reported as the password policy requiring a pin, while a
				// SecurityException below means missing privileges.
				if (!success) {
					env.SetError(1L, "Fail to clear pin code : current password policy requires pin code");
				}
			} catch (SecurityException e) {
				env.SetError(1L, "Fail to clear pin code : insufficient privileges");
			}
		} else if (type.equalsIgnoreCase("S")) {
			// A missing pin is only logged and leaves no error on the environment.
			if (newPinCode == null) {
				Log.e("MclDroidJava-SKG", "Ignoring SKG: no pin code provided.");
			} else {
				try {
					boolean success = DeviceAdminUtil.changePinCode(context, newPinCode);
					if (!success) {
						env.SetError(1L, "Fail to set pin code : new pin code is not meeting quality requirements");
					}
				} catch (SecurityException e) {
					env.SetError(1L, "Fail to set pin code : insufficient privileges");
				}
			}
		} else if (type.equalsIgnoreCase("P")) {
			Log.i("MclDroidJava", "Ignoring SKG: set password policy not supported yet.");
		}

	}

}

/*
 * Erases the device when this instruction is executed: execute ignores the environment and passes
 * the caller context to the device admin utility's wipe.
 */
package com.evdazo.android.runtimecontroller;

import android.content.Context;

import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.admin.DeviceAdminUtil;

public class SWPInstruction extends AbstractInstruction
{

	@Override
	public void execute(Context caller, MclEnvironment environment)
	{
		DeviceAdminUtil.wipeDevice(caller);
	}
}

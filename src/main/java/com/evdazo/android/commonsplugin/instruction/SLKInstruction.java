/*
 * Locks the device when parameter 1 is true, which is its default. Outside the agent context the
 * lock is requested from the background engine over IPC; inside it, DeviceAdminUtil locks the
 * device directly.
 */
package com.evdazo.android.commonsplugin.instruction;

import android.content.Context;
import android.os.RemoteException;

import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.admin.DeviceAdminUtil;
import com.evdazo.android.rpc.IBackgroundEngineProvider;
import com.evdazo.intent.Const;

public class SLKInstruction extends AbstractInstruction {
	boolean enable = true;

	public SLKInstruction(SmartCollection sc) {
		super(sc);

		enable = sc.safeGetBoolean(1, true);
	}

	@Override
	public void execute(Context ctx, MclEnvironment mclEnv) {
		if (!enable) {
			return;
		}

		if (!Const.isAgentContext()) {
			try {
				IBackgroundEngineProvider.getIBackgroundEngine(ctx).lockDevice();
			} catch (RemoteException e) {
				// A failed IPC call surfaces as an unchecked exception, not as an environment
				// error.
				throw new RuntimeException(e);
			}
		} else {
			this.lockDevice(ctx);
		}
	}

	public void lockDevice(Context ctx) {
		DeviceAdminUtil.lockDevice(ctx);
	}
}

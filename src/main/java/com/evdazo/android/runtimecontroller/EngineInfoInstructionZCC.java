/*
 * Fills script variables with engine information values fetched one key at a time from the remote
 * app launcher. The constructor pairs each info key with the variable that receives it, and
 * execute later asks the launcher for each key and writes the returned string into the paired
 * variable. Error code 1 is recorded on the environment when the launcher is absent or the remote
 * call fails.
 */
package com.evdazo.android.runtimecontroller;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.MclFunctionParams;
import com.evdazo.MclVariable;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.engine.IAppLauncher;
import com.evdazo.android.rpc.IAppLauncherProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads engine information values into script variables.
 */
public class EngineInfoInstructionZCC extends AbstractInstruction {

	private static final String TAG = "MclDroidJava-ZCC";
	private Map<String, MclVariable> values;
	
	public EngineInfoInstructionZCC(SmartCollection instructionData) {
		super(instructionData);
		values = new HashMap<String, MclVariable>();
        // parameters come in pairs: info key followed by the variable receiving its value
        for (int i = 1; i < instructionData.size(); i++) {
            String key = instructionData.getString(i);
            MclFunctionParams functionParams = instructionData.getMclFunctionParams();
            // Moves past the key so the variable comes from the next slot: with a key at 1 and its
            // variable at 2, the loop goes on at 3.
            i++;
            MclVariable mclVar = functionParams.GetParamAsIMclVariable(i);
            values.put(key, mclVar);
        }
		
		
	}

	@Override
	public void execute(Context context, MclEnvironment env) {
		// Keys come in HashMap order, not parameter order. The launcher is looked up again for
		// each key, and each key catches its own failure, so one failing key does not stop the
		// others.
		for (String key : values.keySet()) {
			try {
				IAppLauncher appLauncher = IAppLauncherProvider.getIAppLauncher();
				if (appLauncher == null) {
					Log.d(TAG, "ZCC fail because Engine unreachable - not installed ?");
					env.SetError(1L, "Engine unreachable - not installed ?");
				} else {
					String value = appLauncher.getInfo(key);
					Log.d(TAG, "ZCC success :" + key + " = " + value);
					values.get(key).Set(value);
				}
			} catch (RemoteException e) {
				Log.e(TAG, "ZCC - getInfo : remote exception", e);
				env.SetError(1L, e.getMessage());
			}
		}

	}

}

/*
 * Reads or writes a host address stored under an alias in the project's host repository: mode "W"
 * or "S" stores parameter 3 as the address, while any other mode copies the alias's stored address
 * into the variable given as parameter 3.
 */
package com.evdazo.android.comm.instruction;

import android.content.Context;

import com.evdazo.MclEnvironment;
import com.evdazo.MclVariable;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;

public class CNAInstruction extends AbstractInstruction {
	private String alias;
	private String address;
	private boolean isSet;
	private MclVariable var;

	public CNAInstruction(SmartCollection pSmartCollection) {
		super(pSmartCollection);
		// The alias falls back to "Default" when parameter 2 is absent.
		alias = pSmartCollection.safeGetString(2, "Default");
		String mode = pSmartCollection.getString(1);
		isSet = (mode.equals("W") || mode.equals("S"));
		if(isSet) {
			address = pSmartCollection.getString(3);
		} else {
			var = pSmartCollection.getMclFunctionParams().GetParamAsIMclVariable(3L);
		}
	}

	@Override
	public void execute(Context ctx, MclEnvironment environment) {
		if(isSet) {
			((MclAppContext)ctx).getMclProjectContext().getHostRepository().SetHostAddress(alias, address);
		} else {
			var.Set(((MclAppContext)ctx).getMclProjectContext().getHostRepository().getHostAddress(alias));
		}
	}
}

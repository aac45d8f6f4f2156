/*
 * Base for network instructions whose first parameter is a URL. The constructor replaces a
 * "<name>" placeholder with an address from a host repository and, when the URL has a scheme,
 * splits it into protocol and host. startComm registers an abortable that aborts the given
 * CommClient with the environment's PIN session, and endComm must follow on the same instance
 * because it unregisters that same abortable.
 */
package com.evdazo.android.comm.instruction;

import android.content.Context;

import com.evdazo.IMclAbortable;
import com.evdazo.MclEnvironment;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.comm.client.Protocol;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.MclContext;
import com.evdazo.android.common.util.SmartCollection;

import java.util.Locale;

public abstract class AbstractNetCommInstruction extends AbstractInstruction {
	private final Object LOCK[] = new Object[0];
	/**
	 * Stays true unless the resolved URL contains "://", in which case protocol and host stay
	 * null.
	 */
	protected boolean unresolvedHost = true;
	protected String url;
	protected String host;
	protected Protocol protocol;
	private IMclAbortable abortable;

	protected AbstractNetCommInstruction(SmartCollection params, Context ctx) {
		super(params);
		GetParamAsURL(params, 1, ctx);
	}

	private void GetParamAsURL(SmartCollection params, int i, Context ctx) {
		url = params.safeGetString(1, "<Default>");

		int open = url.indexOf("<");
		int close = url.indexOf(">");

		// Only the first "<" and the first ">" are used: "<srv>/data" becomes the address of "srv"
		// followed by "/data", and the default "<Default>" is looked up as "Default".
		if (open >= 0 && close >= open) {
			String hostName = url.substring(open + 1, close);
			String address;
			if (ctx instanceof MclAppContext) {
				address = ((MclAppContext) ctx).getMclProjectContext().getHostRepository().getHostAddress(hostName);
			} else {
				address = MclContext.getContext().getHostRepository().getHostAddress(hostName);
			}
			url = url.substring(0, open) + address + url.substring(close + 1);
		}

		if (url.contains("://")) {
			String[] split = url.split("://");
			protocol = Protocol.valueOf(split[0].toUpperCase(Locale.ENGLISH));
			host = split[1];
			unresolvedHost = false;
		}
	}


	protected void startComm(final CommClient client, MclEnvironment theEnv) {
		abortable = new IMclAbortable() {
			@Override
			public boolean Abort() {
				client.abort();
				return true;
			}
		};
		theEnv.StartPIN(abortable);
	}

	protected void endComm(MclEnvironment theEnv) {
		theEnv.StopPIN(abortable);
	}

}

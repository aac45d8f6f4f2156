/*
 * Sets the device clock from a "yyyyMMddHHmmss" string, or in read mode stores the current time in
 * that format into a dynamic variable. Parameter 1 selects write ("W", the default) or read, and
 * parameter 2 holds the string or the variable. A 'U' in parameter 3 switches the formatter to
 * UTC. Failures are reported to the environment as error 1.
 */
package com.evdazo.android.commonsplugin.instruction;

import android.content.Context;
import android.util.Log;

import com.evdazo.MclDynamicVariable;
import com.evdazo.MclEngineProxy;
import com.evdazo.MclEnvironment;
import com.evdazo.MclParameterService;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PGDInstruction extends AbstractInstruction {

	private SimpleDateFormat FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

	private boolean isWrite = true;
	private MclDynamicVariable dateVar;

	private Date date;

	public PGDInstruction(SmartCollection sc) {
		super(sc);
		isWrite = "W".equals(sc.safeGetString(1, "W"));
		// The time zone is set before parsing so that a write-mode string is read as UTC when
		// requested.
		if (sc.getMclFunctionParams().GetParamAsByte(3, 'L') == 'U') {
			FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		if (!isWrite) {
			dateVar = sc.getMclFunctionParams().GetParamAsIMclDynamicVariable(2, true);
		} else {
			String dateStr = sc.safeGetString(2, null);
			if (dateStr != null) {
				try {
					date = FORMAT.parse(dateStr);
				} catch (ParseException e) {
					// An unparsable string leaves date null, which execute reports as an error
					// rather than setting the clock.
					date = null;
					Log.e("MclDroidJava", "PGD failed to parse : " + dateStr);
				}
			}
		}

	}

	@Override
	public void execute(Context context, MclEnvironment env) {
		try {
			if (isWrite) {
				if (isAutomaticDateTimeEnabled()) {
					env.SetError(1L, "Device time cannot be changed. Settings force usage of Automatic time by OS.");
					return;
				}
				if (date == null || !DateUtil.SetDeviceDateTime(context, date)) {
					env.SetError(1L, "Device time cannot be changed");
					return;
				}
			} else if (dateVar != null) {
				Log.d("MclDroidJava", "PGD read : " + FORMAT.format(new Date()));
				dateVar.Set(FORMAT.format(new Date()));
			}
		} finally {
			// Only read mode holds a variable, and it is released after every execution, whether
			// it succeeded or not.
			if (dateVar != null) {
				dateVar.Release();
			}
		}
	}

	private boolean isAutomaticDateTimeEnabled() {
		MclParameterService pS = MclEngineProxy.GetParameterService();
		if (pS == null) {
			return false;
		}
		// Returns true only when the parameter service exists and "DateTime.AutoTime" is present
		// and true.
		return pS.Get("DateTime.AutoTime", null) != null ? pS.GetAsBool("DateTime.AutoTime", false) : false;
	}

}

/*
 * Declares a getter and setter for attaching a project context to implementers.
 */
package com.evdazo.android;

import com.evdazo.android.common.util.MclProjectContext;

public interface MclAppContext {
	public MclProjectContext getMclProjectContext();

	public void setMclProjectContext(MclProjectContext mclProjectContext);
}

/*
 * Callback that receives a throwable raised while executing an instruction, together with its
 * parameters, syntax error and environment.
 */
package com.evdazo.android.common.util;

import com.evdazo.MclEnvironment;
import com.evdazo.MclFunctionParams;
import com.evdazo.MclSyntaxError;

public interface ExecuteExceptionHandler
{
	void onExecuteException(Throwable throwable, AbstractInstruction instruction, MclFunctionParams functionParams, MclSyntaxError mclSyntaxError, MclEnvironment currentEnv);
}

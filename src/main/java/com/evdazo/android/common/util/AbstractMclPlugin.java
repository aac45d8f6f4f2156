package com.evdazo.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.MclEventCallback;
import com.evdazo.MclEventParameters;
import com.evdazo.MclFunctionParams;
import com.evdazo.MclSyntaxError;

/**
 * Default exception handler for its own execute calls. Subclasses register functions and react to
 * hot keys, events and project launch.
 */
public abstract class AbstractMclPlugin implements ExecuteExceptionHandler {
    protected final Context currentContext;

    protected AbstractMclPlugin(Context ctx) {
        this.currentContext = ctx;
    }

    protected void execute(InstructionInstantiator instruction, MclFunctionParams params, MclSyntaxError mclSyntaxError,
                        MclEnvironment env
                        ) {
        execute(instruction, params, mclSyntaxError, env, this);
    }

    /**
     * This is used by methods of plugin, in order to :
     * <ul>
     *     <li>execute the instruction built by wantedInstruction from the specified param object</li>
     *     <li>notify the engine of the start and the end of the instruction</li>
     *     <li>handle exceptions through the given handler</li>
     * </ul>
     * @param wantedInstruction the instantiator building the instruction to run, cannot be null
     * @param params the params object coming from the engine
     * @param mclSyntaxError object through which the errors are raised, can be null
     * @param environment environment in which the plugin method will run, can be null
     * @param exceptionHandler class that will be called to handle exceptions (can be <code>this</code> )
     */
    protected void execute(InstructionInstantiator wantedInstruction, MclFunctionParams params, MclSyntaxError mclSyntaxError,
                        MclEnvironment environment, ExecuteExceptionHandler exceptionHandler
                        ) {
        // Gives the calling thread a Looper if it has none, so instruction code that needs one on
        // this thread does not fail.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        // Always paired with instructionFinish in the finally block, so the engine sees the end
        // even when building or running the instruction throws.
        MclEngineProxyHelper.instructionStart();

        AbstractInstruction instruction = null;
        try {
            // A null instruction runs nothing and reports no error, but start and finish are still
            // signalled.
            instruction = wantedInstruction.createInstruction(new SmartCollection(params, environment));
            if (instruction != null) {
                instruction.execute(currentContext, environment);
                // Runs only after a successful execute. An exception thrown here reaches the
                // handler like one from execute.
                onBeforeFinishExecute(instruction, mclSyntaxError, environment);
            }
        } catch (Throwable t) {
            // instruction is still null if createInstruction threw, so the handler describes the
            // failing call from params instead.
            exceptionHandler.onExecuteException(t, instruction, params, mclSyntaxError, environment);
        } finally {
            MclEngineProxyHelper.instructionFinish();
        }
    }

    public void onExecuteException(Throwable t, AbstractInstruction instruction, MclFunctionParams params, MclSyntaxError mclSyntaxError, MclEnvironment environment) {
        notifyAndLog(t, mclSyntaxError, environment, params, instruction);
    }

    protected void onBeforeFinishExecute(AbstractInstruction instruction, MclSyntaxError mclSyntaxError, MclEnvironment environment) {

    }

    public void notifyAndLog(Throwable t, MclSyntaxError mclSyntaxError, MclEnvironment environment, AbstractInstruction instruction) {
        notifyAndLog(t, mclSyntaxError, environment, null, instruction);
    }

    public void notifyAndLog(Throwable t, MclSyntaxError mclSyntaxError, MclEnvironment environment, MclFunctionParams params) {
        notifyAndLog(t, mclSyntaxError, environment, params, null);
    }

    public void notifyAndLog(Throwable t, MclSyntaxError mclSyntaxError, MclEnvironment environment, MclFunctionParams params, AbstractInstruction instruction) {
        String toLog;
        // The instruction is preferred over params for describing the failure. With neither, a
        // generic text is logged.
        if (params == null && instruction == null) {
            toLog = "while executing or parsing an unknown instruction...";
        } else if (instruction != null) {
            toLog = "while executing " +
                    instruction.getClass().getName() + " from line :"
                    + instruction.print();
        } else {
            // Building a SmartCollection for the message can itself throw. That secondary failure
            // is logged and replaced by fixed text so the original error is still reported.
            try {
                SmartCollection col = new SmartCollection(params, environment);
                toLog = "while building instruction for line:" + col.print();
            } catch (Exception e) {
                Log.e("MclDroidJava", "SECONDARY ERROR " + e.getMessage(), e);
                toLog = "secondary error while building instruction error message";
            }
        }
        final String toDisplay = (t != null && t.getMessage() != null ? toLog + ": " + t.getMessage() : toLog);
        Log.e("MclDroidJava", "Exception " + toDisplay, t);
        // Order matters here: argument-count, stack-overflow and syntax errors are matched on t or
        // its direct cause and go only to mclSyntaxError. With a null mclSyntaxError they are
        // logged and nothing else happens. Only when none of them matches is the error set on
        // environment.
        if (t != null && ((t instanceof InvalidNumberOfArgumentsException) || t.getCause() instanceof InvalidNumberOfArgumentsException)) {
            if (mclSyntaxError != null) {
                mclSyntaxError.RaiseInvalidNumerOfArguments();
            }
        } else if (t != null && ((t instanceof StackOverflowError) || t.getCause() instanceof StackOverflowError)) {
            if (mclSyntaxError != null) {
                mclSyntaxError.RaiseStackOverflow();
            }
        } else if (t != null && ((t instanceof SyntaxErrorException) || t.getCause() instanceof SyntaxErrorException)) {
            if (mclSyntaxError != null) {
                // The cast relies on SyntaxErrorException being an InstructionException, so that
                // its error code can be read.
                mclSyntaxError.RaiseSyntaxError(((InstructionException) (t instanceof SyntaxErrorException ? t : t.getCause())).getErrorCode());
            }
        } else if (environment != null) {
            // Unlike the checks above, only t itself is tested here, not its cause. Any other
            // throwable is reported with the catch-all code 1, and a null t or null message gives
            // "No details".
            if (t instanceof InstructionException) {
                InstructionException instructionException = (InstructionException) t;
                //on fait remonter simplement ce qu'on sait (errorCode + msg)
                environment.SetError(instructionException.getErrorCode(), t.getMessage() != null ? t.getMessage() : "No details");
            } else {
                //sinon, on fait remonter un catch-all
                environment.SetError(1L, t != null && t.getMessage() != null ? t.getMessage() : "No details");
            }
        }
    }

    public Context getCurrentContext() {
        return currentContext;
    }

    public abstract void performRegistration();

    public boolean fireEvent(MclEventBase eventCode, MclEventParameters eventParametersObject, String arg, MclEventCallback mclEventCallback) {
        //by default, do nothing
        return false;
    }

    public abstract boolean handleHotKey(KeyEvent event);

    public void init(Context appContext) {
        //by default, do nothing
    }

    public boolean isForegroundOnly() {
        return false;
    }

    public abstract void terminate();

    public void onBeforeLaunchProject(Activity activity) {

    }
}

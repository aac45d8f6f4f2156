/*
 * Registers the ZRT, ZCC, SWP and SKG script functions and turns each call into an instruction
 * that runs on the application context. ZRT and ZCC go through the private execute, which checks
 * that the engine package is installed and tries to bind the app launcher. It brackets the run
 * with instructionStart and instructionFinish and converts any failure into error code 1. SWP and
 * SKG are handed to an execute overload that takes an instruction factory. The most recently
 * constructed plugin is kept in a static field for getInstance.
 */
package com.evdazo.android.runtimecontroller;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.MclFunctionParams;
import com.evdazo.MclSyntaxError;
import com.evdazo.MclVariable;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.AbstractMclPlugin;
import com.evdazo.android.common.util.InstructionInstantiator;
import com.evdazo.android.common.util.Notifier;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.rpc.IAppLauncherProvider;

public class RuntimeControllerPlugin extends AbstractMclPlugin {

    public RuntimeControllerPlugin(Context context) {
        super(context);
        // Each construction overwrites the shared instance, which stays null until the first one.
        INSTANCE = this;
    }

    @Override
    public void performRegistration() {
        // Each script function name is paired with the name of the handler method in this class
        // that serves it.
        MclEngineProxy.RegisterFunctionEx("ZRT", this, "handleZRT", true, 400l);
        MclEngineProxy.RegisterFunctionEx("ZCC", this, "handleZCC", true, 400l);
        MclEngineProxy.RegisterFunctionEx("SWP", this, "handleSWP", true, 400l);
        MclEngineProxy.RegisterFunctionEx("SKG", this, "handleSKG", true, 400l);
    }

    public void handleZRT(final MclEnvironment theEnv, final MclFunctionParams theParameters, final MclSyntaxError sex) {
        // The logged collection is built only for printing; the instruction gets a separate one.
        Log.d("MclDroidJava", "handleZRT:" + new SmartCollection(theParameters, theEnv).print());
        execute(new RuntimeControlInstructionZRT(new SmartCollection(theParameters, theEnv)), sex, theEnv, theParameters);
    }

    public void handleZCC(final MclEnvironment theEnv, final MclFunctionParams theParameters, final MclSyntaxError sex) {
        Log.d("MclDroidJava", "handleZCC:" + new SmartCollection(theParameters, theEnv).print());
        // Parameters are passed as null so a failure cannot overwrite parameter 4, which for ZCC
        // holds one of its own result variables.
        execute(new EngineInfoInstructionZCC(new SmartCollection(theParameters, theEnv)), sex, theEnv, null);
    }

    public void handleSWP(final MclEnvironment theEnv, final MclFunctionParams theParameters, final MclSyntaxError sex) {
        Log.d("MclDroidJava", "handleSWP");
        InstructionInstantiator instruction = new InstructionInstantiator() {
            @Override
            public AbstractInstruction createInstruction(SmartCollection instructionData) {
                return new SWPInstruction();
            }
        };

        // This resolves to the execute overload that takes an InstructionInstantiator, not the
        // private one below, so its engine-installed check does not apply.
        execute(instruction, theParameters, sex, theEnv);
    }

    public void handleSKG(final MclEnvironment theEnv, final MclFunctionParams theParameters, final MclSyntaxError sex) {
        Log.d("MclDroidJava", "handleSKG");
        InstructionInstantiator instruction = new InstructionInstantiator() {
            @Override
            public AbstractInstruction createInstruction(SmartCollection instructionData) {
                // The instruction is built from the captured parameters and environment, not from
                // the factory's instructionData argument.
                return new SKGInstruction(new SmartCollection(theParameters, theEnv));
            }
        };

        execute(instruction, theParameters, sex, theEnv);
    }

    /**
     * Records error code 1 and, when parameters are given, writes "!" into parameter 4, the ZRT
     * status result slot. With no throwable, a new RuntimeException is logged so the log still
     * carries the caller's stack trace.
     */
    private void appLauncherUnreachable(MclEnvironment theEnv, MclFunctionParams theParameters, String message, Throwable throwable) {
        theEnv.SetError(1L, "AppLauncher not reachable");
        if (theParameters != null) {
            MclVariable zrtResult = theParameters.GetParamAsIMclVariable(4L);
            if (zrtResult != null) {
                zrtResult.Set("!");
            }
        }
        if (message != null) {
            Log.v("MCLSERVICE", message, throwable == null ? new RuntimeException() : throwable);
        } else {
            Log.v("MCLSERVICE", "appLauncherUnreachable ! (no more explicit message)", (throwable == null ? new RuntimeException() : throwable));
        }
    }

    @Override
    public boolean handleHotKey(KeyEvent keyEvent) {
        return false;
    }

    public boolean isAppLauncherUIStarted() {
        try {
            // Each getIAppLauncher call may start and bind the service and wait for a pending
            // bind. A RemoteException from the UI query is logged and reported as false.
            return IAppLauncherProvider.getIAppLauncher() != null && IAppLauncherProvider.getIAppLauncher().isAppLauncherUIStarted();
        } catch (RemoteException e) {

            Log.e("MCLSERVICE", e.getMessage(), e);

        }
        return false;

    }

    @Override
    public void terminate() {

    }

    private void execute(AbstractInstruction instruction, MclSyntaxError sex, MclEnvironment theEnv, MclFunctionParams theParameters) {
        if (!IAppLauncherProvider.isEngineInstalled()) {
            // Asking for the launcher still attempts to start the service; if that start fails,
            // the notifier is told the engine is not installed.
            IAppLauncherProvider.getIAppLauncher();
        }
        // ZRT status for APL is built locally and needs no engine, so it runs even when the engine
        // package is absent.
        if (IAppLauncherProvider.isEngineInstalled()
                || (instruction instanceof RuntimeControlInstructionZRT && "APL".equals(((RuntimeControlInstructionZRT) instruction).getApplicationToControl()))) {
        	
        	MclEngineProxyHelper.instructionStart();
        	try {
        		instruction.execute(MclAndroidApplication.getAppContext(), theEnv);
        	} catch (Throwable t) {
        		Log.e("MclDroidJava-MCLSERVICE", "Exception during RPC", t);
        		if (IAppLauncherProvider.getIAppLauncher() == null) {
        			appLauncherUnreachable(theEnv, theParameters, "AppLauncher Service abruptly disconnected", t);
        		} else {
        			appLauncherUnreachable(theEnv, theParameters, "Unexpected exception while calling appLauncher", t);
        		}
        	} finally {
        		// Runs whether the instruction returned or threw, so every instructionStart is
        		// matched.
        		MclEngineProxyHelper.instructionFinish();
        	}
        } else if (!IAppLauncherProvider.isEngineInstalled()) {
            appLauncherUnreachable(theEnv, theParameters, "Mcl Runtime not installed", null);
            if(Notifier.NotifierHolder.getInstance() != null)
            Notifier.NotifierHolder.getInstance().refreshEngineInstalledStatus(false);

        } else {
            // Reached only when this package check succeeds after the one just above it failed.
            appLauncherUnreachable(theEnv, theParameters, "AppLauncher deployed, but cannot connect it", null);
            if(Notifier.NotifierHolder.getInstance() != null)
            Notifier.NotifierHolder.getInstance().refreshNotification("MclLauncher deployed, but cannot connect it", R.drawable.ic_launcher_ko);
        }
    }
    
    private static RuntimeControllerPlugin INSTANCE;
    
    
    /**
     * Returns null until a plugin has been constructed.
     */
    public static RuntimeControllerPlugin getInstance()
    {
    	return INSTANCE;
    }

}

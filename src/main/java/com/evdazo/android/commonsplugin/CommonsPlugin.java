/*
 * Registers the plugin's script functions with the engine proxy, a file system IO trigger provider
 * and a handler for "*.apk" installations, then loads job definitions. Each function name is bound
 * to a handle* method on this object. Each handler logs its call and passes an instantiator to the
 * inherited execute, which builds the matching instruction from the call's parameters and
 * environment. The most recently constructed plugin is kept in a static field so instructions can
 * reach it through getInstance. A per-thread slot links BAR and BSA: BAR stores itself with
 * registerBar, and a later BSA on the same thread takes it with consumeLatestBar.
 */
package com.evdazo.android.commonsplugin;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEnvironment;
import com.evdazo.MclFunctionParams;
import com.evdazo.MclSyntaxError;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.AbstractMclPlugin;
import com.evdazo.android.common.util.InstructionInstantiator;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.commonsplugin.handler.ApkInstallationHandler;
import com.evdazo.android.commonsplugin.instruction.BARResultFromAgentInstruction;
import com.evdazo.android.commonsplugin.instruction.BSAStartActivityFromAgentInstruction;
import com.evdazo.android.commonsplugin.instruction.BSBSendBroadcastInstruction;
import com.evdazo.android.commonsplugin.instruction.PGDInstruction;
import com.evdazo.android.commonsplugin.instruction.SLKInstruction;
import com.evdazo.android.commonsplugin.instruction.StartServiceInstructionBSS;
import com.evdazo.android.commonsplugin.instruction.ZBCGenerateBarcodeInstruction;
import com.evdazo.android.commonsplugin.instruction.ZSJInstruction;
import com.evdazo.android.commonsplugin.instruction.util.JobDefinitionRepository;
import com.evdazo.android.commonsplugin.service.MclIoTriggerFileSystemProvider;
import com.evdazo.intent.Const;

public class CommonsPlugin extends AbstractMclPlugin {

	/**
	 * Overwritten by every constructor call, so getInstance returns the latest plugin, or null
	 * before any has been built.
	 */
	private static CommonsPlugin INSTANCE;
	/**
	 * Per-thread, so a BAR registered on one thread is only seen by a BSA run on that same thread;
	 * the value stays until consumed.
	 */
	private ThreadLocal<BARResultFromAgentInstruction> latestBar = new ThreadLocal<BARResultFromAgentInstruction>();

	public CommonsPlugin(Context context) {
		super(context);
		INSTANCE = this;
	}

	public static CommonsPlugin getInstance() {
		return INSTANCE;
	}

	@Override
	public void performRegistration() {
		// Passed unchanged as the last argument of every RegisterFunctionEx call below.
		long maxEngine = 400;

		// The third argument names the handler method as a string, so renaming a handle* method
		// means changing the matching string here as well.
		MclEngineProxy.RegisterFunctionEx("SLK", this, "handleSLK", true, maxEngine);
		MclEngineProxy.RegisterFunctionEx("PGD", this, "handlePGD", true, maxEngine);
		MclEngineProxy.RegisterFunctionEx("BSS", this, "handleBSS", true, maxEngine);
		MclEngineProxy.RegisterFunctionEx("BSB", this, "handleBSB", true, maxEngine);
		MclEngineProxy.RegisterFunctionEx("BSA", this, "handleBSA", true, maxEngine);
		MclEngineProxy.RegisterFunctionEx("BAR", this, "handleBAR", true, maxEngine);
		// Register the file system IO trigger
		MclIoTriggerFileSystemProvider triggerFileSystemProvider = new MclIoTriggerFileSystemProvider();
		// The provider is registered under the prefix it reports itself.
		MclEngineProxy.RegisterIoTriggerProvider(triggerFileSystemProvider.GetPrefix(), triggerFileSystemProvider);

		MclEngineProxy.RegisterFunctionEx("ZSJ", this, "handleZSJ", true, maxEngine);
		MclEngineProxy.RegisterFunctionEx("ZBC", this, "handleZBC", true, maxEngine);
		// Jobs are loaded on every registration, but startup-triggered jobs start only in the
		// agent context, after ZSJ and ZBC are registered.
		JobDefinitionRepository.loadJobs();
		if (Const.isAgentContext()) {
			JobDefinitionRepository.startJobTriggeredOnStartup();
		}

		// installApk is bound by name, so its signature and name must match what this registration
		// expects.
		MclEngineProxy.RegisterInstallationHandler("*.apk", new ApkInstallationHandler(), "installApk");
	}

	public void handleSLK(final MclEnvironment theEnv, final MclFunctionParams theParameters, final MclSyntaxError e) {
		Log.d("MclDroidJava", "handleSLK");
		// The smartCollection argument is ignored; a fresh SmartCollection is built from the
		// captured parameters and environment, and every handler below does the same.
		execute(new InstructionInstantiator() {
			@Override
			public AbstractInstruction createInstruction(SmartCollection smartCollection) {
				return new SLKInstruction(new SmartCollection(theParameters, theEnv));
			}
		}, theParameters, e, theEnv);
	}

	public void handlePGD(final MclEnvironment theEnv, final MclFunctionParams theParameters, final MclSyntaxError e) {
		Log.d("MclDroidJava", "handlePGD");
		execute(new InstructionInstantiator() {
			@Override
			public AbstractInstruction createInstruction(SmartCollection smartCollection) {
				return new PGDInstruction(new SmartCollection(theParameters, theEnv));
			}
		}, theParameters, e, theEnv);
	}

	public void handleBSS(final MclEnvironment theEnv, final MclFunctionParams theParameters, final MclSyntaxError e) {
		Log.d("MclDroidJava", "handleBSS");
		execute(new InstructionInstantiator() {
			@Override
			public AbstractInstruction createInstruction(SmartCollection smartCollection) {
				return new StartServiceInstructionBSS(new SmartCollection(theParameters, theEnv));
			}
		}, theParameters, e, theEnv);
	}

	public void handleBSA(final MclEnvironment theEnv, final MclFunctionParams theParameters, final MclSyntaxError e) {
		Log.d("MclDroidJava", "handleBSA");
		execute(new InstructionInstantiator() {
			@Override
			public AbstractInstruction createInstruction(SmartCollection smartCollection) {
				return new BSAStartActivityFromAgentInstruction(new SmartCollection(theParameters, theEnv));
			}
		}, theParameters, e, theEnv);
	}

	public void handleBAR(final MclEnvironment theEnv, final MclFunctionParams theParameters, final MclSyntaxError e) {
		Log.d("MclDroidJava", "handleBAR");
		execute(new InstructionInstantiator() {
			@Override
			public AbstractInstruction createInstruction(SmartCollection smartCollection) {
				// This instruction's execute starts nothing; it only stores itself for the next
				// BSA on this thread.
				return new BARResultFromAgentInstruction(new SmartCollection(theParameters, theEnv));
			}
		}, theParameters, e, theEnv);
	}

	public void handleBSB(final MclEnvironment theEnv, final MclFunctionParams theParameters, final MclSyntaxError e) {
		Log.d("MclDroidJava", "handleBSB");
		execute(new InstructionInstantiator() {
			@Override
			public AbstractInstruction createInstruction(SmartCollection smartCollection) {
				return new BSBSendBroadcastInstruction(new SmartCollection(theParameters, theEnv));
			}
		}, theParameters, e, theEnv);
	}

	public void handleZSJ(final MclEnvironment theEnv, final MclFunctionParams theParameters, final MclSyntaxError e) {
		Log.d("MclDroidJava", "handleZSJ");
		execute(new InstructionInstantiator() {
			@Override
			public AbstractInstruction createInstruction(SmartCollection smartCollection) {
				return new ZSJInstruction(new SmartCollection(theParameters, theEnv));
			}
		}, theParameters, e, theEnv);
	}

	public void handleZBC(final MclEnvironment theEnv, final MclFunctionParams theParameters, final MclSyntaxError e) {
		Log.d("MclDroidJava", "handleZBC");
		execute(new InstructionInstantiator() {
			@Override
			public AbstractInstruction createInstruction(SmartCollection smartCollection) {
				return new ZBCGenerateBarcodeInstruction(new SmartCollection(theParameters, theEnv));
			}
		}, theParameters, e, theEnv);
	}

	/**
	 * Reads and clears the slot, so each registered BAR goes to at most one BSA; returns null when
	 * none is pending on this thread.
	 */
	public BARResultFromAgentInstruction consumeLatestBar() {
		BARResultFromAgentInstruction barResult = latestBar.get();
		latestBar.remove();
		return barResult;
	}

	public void registerBar(BARResultFromAgentInstruction barResult) {
		// A second call before consumption replaces the earlier value.
		latestBar.set(barResult);
	}

	@Override
	public boolean handleHotKey(KeyEvent event) {
		// This plugin does not use hotkeys
		return false;
	}

	@Override
	public void terminate() {
		// nothing to terminate
	}
}

/*
 * Connects script functions to Android communication features. performRegistration binds
 * three-letter function names to the handleXXX methods of this object, and each handler hands
 * execute an anonymous InstructionInstantiator that builds the matching instruction object. The
 * four-argument execute holds a full Wi-Fi lock while the superclass run lasts and releases it
 * even when that run throws. Lifecycle hooks reset the HTTP client on terminate and on instruction
 * failure, shut down the aux repository, and load authentication configs before a project
 * launches. The most recently constructed plugin is kept in a static field so other code can look
 * it up.
 */
package com.evdazo.android.comm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEnvironment;
import com.evdazo.MclFunctionParams;
import com.evdazo.MclSyntaxError;
import com.evdazo.android.comm.auxdevice.AuxRepository;
import com.evdazo.android.comm.client.CommClientHttp;
import com.evdazo.android.comm.device.instruction.CDAInstruction;
import com.evdazo.android.comm.device.instruction.CDCInstruction;
import com.evdazo.android.comm.device.instruction.CDDInstruction;
import com.evdazo.android.comm.device.instruction.CDFInstruction;
import com.evdazo.android.comm.device.instruction.CDIInstruction;
import com.evdazo.android.comm.device.instruction.CDOInstruction;
import com.evdazo.android.comm.device.instruction.CDPInstruction;
import com.evdazo.android.comm.device.instruction.PCDInstruction;
import com.evdazo.android.comm.instruction.CBPBluetoothPairingInstruction;
import com.evdazo.android.comm.instruction.CHPHeadsetPairingInstruction;
import com.evdazo.android.comm.instruction.CNAInstruction;
import com.evdazo.android.comm.instruction.CNCInstruction;
import com.evdazo.android.comm.instruction.CNDInstruction;
import com.evdazo.android.comm.instruction.CNHInstruction;
import com.evdazo.android.comm.instruction.CNJInstruction;
import com.evdazo.android.comm.instruction.CNXInstruction;
import com.evdazo.android.comm.instruction.CPDInstruction;
import com.evdazo.android.comm.instruction.CSMInstruction;
import com.evdazo.android.comm.instruction.MessageQueueInstructionCMQ;
import com.evdazo.android.comm.instruction.SRBInstruction;
import com.evdazo.android.comm.instruction.SXAInstruction;
import com.evdazo.android.comm.instruction.VCRInstruction;
import com.evdazo.android.comm.instruction.ZBIInstruction;
import com.evdazo.android.comm.instruction.ZBLInstruction;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.AbstractMclPlugin;
import com.evdazo.android.common.util.ExecuteExceptionHandler;
import com.evdazo.android.common.util.InstructionInstantiator;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.crypto.NativeCredentialProvider;
import com.evdazo.intent.Const;
import com.evdazo.messaging.MclIoTriggerMessagingProvider;

import cz.msebera.android.httpclient.client.CredentialsProvider;

import net.openid.appauth.RedirectUriReceiverActivity;

/**
 * MCLDroid plugin implementation for all device-specific functions
 */
public class CommPlugin extends AbstractMclPlugin
{
	/**
	 * One provider is shared by every instance and by static callers through
	 * getCredentialsProvider; it is created when the class loads, not once per plugin.
	 */
	private static CredentialsProvider  credentialsProvider  = new NativeCredentialProvider();
	/**
	 * Created with the plugin and handed out by getAuxRepository; terminate shuts it down, but
	 * getAuxRepository still returns the same object afterwards.
	 */
	private              AuxRepository auxRepository = new AuxRepository();
	/**
	 * Holds the last plugin constructed; it stays null until a constructor first runs, and a later
	 * construction replaces the earlier one without any check.
	 */
	private static CommPlugin INSTANCE = null;

    public CommPlugin(Context currentContext)
    {
        super(currentContext);
        // From this point getInstance returns this plugin, replacing any instance published before
        // it.
        INSTANCE = this;
    }

    public static CommPlugin getInstance(){
    	// Returns null if no plugin has been built yet, so callers need to handle that case.
    	return INSTANCE;
    }
    
    public AuxRepository getAuxRepository() {
    	return this.auxRepository;
    }

    /**
     * Each binding refers to its handler only by the method-name string, so renaming a handleXXX
     * method without changing its string here cuts that function off from its handler.
     */
    public void performRegistration()
    {
        // Every function registered below uses this same priority value.
        long functionPriority = 400L;
        MclEngineProxy.RegisterFunctionEx("CNX", this, "handleCNX", true, functionPriority);
        MclEngineProxy.RegisterFunctionEx("CND", this, "handleCND", true, functionPriority);
        MclEngineProxy.RegisterFunctionEx("CNC", this, "handleCNC", true, functionPriority);
        MclEngineProxy.RegisterFunctionEx("CNH", this, "handleCNH", true, functionPriority);
        MclEngineProxy.RegisterFunctionEx("CNA", this, "handleCNA", true, functionPriority);
        MclEngineProxy.RegisterFunctionEx("VCR", this, "handleVCR", true, functionPriority);
        MclEngineProxy.RegisterFunctionEx("PCD", this, "handlePCD", true, functionPriority);
        MclEngineProxy.RegisterFunctionEx("CDA", this, "handleCDA", true, functionPriority);
        MclEngineProxy.RegisterFunctionEx("CDO", this, "handleCDO", true, functionPriority);
        MclEngineProxy.RegisterFunctionEx("CDI", this, "handleCDI", true, functionPriority);
        MclEngineProxy.RegisterFunctionEx("CDF", this, "handleCDF", true, functionPriority);
        MclEngineProxy.RegisterFunctionEx("CDP", this, "handleCDP", true, functionPriority);
        MclEngineProxy.RegisterFunctionEx("CDC", this, "handleCDC", true, functionPriority);
        MclEngineProxy.RegisterFunctionEx("CDD", this, "handleCDD", true, functionPriority);
        MclEngineProxy.RegisterFunctionEx("SXA", this, "handleSXA", true, functionPriority);
        MclEngineProxy.RegisterFunctionEx("SRB", this, "handleSRB", true, functionPriority);
      
        // CPD and CHP are the only two functions registered with false as the fourth argument; all
        // the others pass true.
        MclEngineProxy.RegisterFunctionEx("CPD", this, "handleCPD", !true,
                functionPriority);
    
        MclEngineProxy.RegisterFunctionEx("ZBL", this, "handleZBL", true, functionPriority);
        MclEngineProxy.RegisterFunctionEx("ZBI", this, "handleZBI", true, functionPriority);
        MclEngineProxy.RegisterFunctionEx("CMQ", this, "handleCMQ", true, functionPriority);
        MclEngineProxy.RegisterFunctionEx("CNJ", this, "handleCNJ", true, functionPriority);
        // JELLY_BEAN_MR2 is API level 18. On older devices CSM is never registered, so the
        // function does not exist there even though handleCSM does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            MclEngineProxy.RegisterFunctionEx("CSM", this, "handleCSM", true, functionPriority);
        }
        MclEngineProxy.RegisterFunctionEx("CBP", this, "handleCBP", true, functionPriority);
        MclEngineProxy.RegisterFunctionEx("CHP", this, "handleCHP", !true, functionPriority);
      
        //register the IO trigger provider
        MclIoTriggerMessagingProvider messagingProvider = new MclIoTriggerMessagingProvider();
        // The provider is registered under the prefix it reports itself, so its own prefix and the
        // registration key always match.
        MclEngineProxy.RegisterIoTriggerProvider(
                messagingProvider.GetPrefix(),
                messagingProvider);
        
        if( Const.isAgentContext() )  //if we are in agent context
        { //disable the redirect uri redirect activity
            // The component setting persists across app restarts, and DONT_KILL_APP keeps the
            // running process alive while the state changes. Outside agent context the activity
            // keeps whatever state it already had.
            currentContext.getPackageManager()
                    .setComponentEnabledSetting(
                            new ComponentName(currentContext, RedirectUriReceiverActivity.class),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
        }
    }
  
    public void init( Context ctx )
    {
      super.init(ctx);
    }
    
    /**
     * Resets the HTTP client before shutting down the aux repository. Neither step is guarded, so
     * an exception from the first skips the second.
     */
    public void terminate(){
    	//reset credentials provider
    	CommClientHttp.resetClient();
    	this.auxRepository.terminate();
    }

    /**
     * Passes straight to the superclass. The Wi-Fi lock below applies only to the four-argument
     * overload, which is the one every handler here calls.
     */
    protected void execute(InstructionInstantiator creator,
                           MclFunctionParams params, MclSyntaxError syntaxError,
                           MclEnvironment env, ExecuteExceptionHandler handler)
    {
      super.execute(creator,params,syntaxError,env,handler);
    }

    @Override
    public void onBeforeLaunchProject(Activity parentActivity)
    {
		// Runs on every project launch, so changes to .mauth files take effect at the next launch.
		// The activity is passed through to the OAuth registration.
		MauthLoader.init(parentActivity);
    }
    
    /**
     * Resets the HTTP client, the same step terminate takes, before the superclass handles the
     * failure.
     */
    public void onExecuteException(Throwable t, AbstractInstruction instruction, MclFunctionParams params, MclSyntaxError syntaxError, MclEnvironment environment){
    	//reset credentials provider
    	CommClientHttp.resetClient();
    	super.onExecuteException(t, instruction, params, syntaxError,
				environment);		
    }

    /**
     * Every handler below follows this pattern. It logs its name, then gives execute a factory
     * that builds the matching instruction from the SmartCollection passed into createInstruction.
     * The factory is called, if at all, inside execute while the Wi-Fi lock is held.
     */
    public void handleCNX(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        Log.d("MclDroidJava", "handleCNX");
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection
                    smartCollection) {
                // currentContext is read when the factory runs, not when the handler is called.
                // Only CNX, CND, CNC and CNH receive it; the other instructions are built from the
                // collection alone.
                return new CNXInstruction(smartCollection, currentContext );
            }
        }, params, sysNtaxError, env);
    }

    public void handleCND(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        Log.d("MclDroidJava", "handleCND");
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection
                    smartCollection) {
                return new CNDInstruction(smartCollection, currentContext );
            }
        }, params, sysNtaxError, env);
    }

    public void handleCNC(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        Log.d("MclDroidJava", "handleCNC");
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection
                    smartCollection) {
                return new CNCInstruction(smartCollection, currentContext );
            }
        }, params, sysNtaxError, env);
    }

    public void handleCNH(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        Log.d("MclDroidJava", "handleCNH");
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection
                    smartCollection) {
                return new CNHInstruction(smartCollection, currentContext );
            }
        }, params, sysNtaxError, env);
    }

    public void handleCNA(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        Log.d("MclDroidJava", "handleCNA");
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection
                    smartCollection) {
                return new CNAInstruction( smartCollection );
            }
        }, params, sysNtaxError, env);
    }

    public void handleVCR(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        Log.d("MclDroidJava", "handleVCR");
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection
                    smartCollection) {
                return new VCRInstruction( smartCollection );
            }
        }, params, sysNtaxError, env);
    }

    
    public void handleSXA(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        // Builds a second SmartCollection from params and env only to print it in the log. The
        // instruction receives the collection supplied to createInstruction, not this one.
        Log.d("MclDroidJava", "handleSXA:"+new SmartCollection( params, env ).print());
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection
                    smartCollection) {
                return new SXAInstruction(smartCollection);
            }
        }, params, sysNtaxError, env);
    }    
    public void handleSRB(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        // Logs the same way as SXA; the printed collection is separate from the one the
        // instruction receives.
        Log.d("MclDroidJava", "handleSRB:"+new SmartCollection( params, env ).print());
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection
                    smartCollection) {
                return new SRBInstruction(smartCollection);
            }
        }, params, sysNtaxError, env);
    }    
    
    
    public void handlePCD(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        Log.d("MclDroidJava", "handlePCD");
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection
                    smartCollection) {
                return new PCDInstruction( smartCollection );
            }
        }, params, sysNtaxError, env);
    }

    public void handleCDA(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        Log.d("MclDroidJava", "handleCDA");
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection
                    smartCollection) {
                return new CDAInstruction( smartCollection );
            }
        }, params, sysNtaxError, env);
    }

    public void handleCDO(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        Log.d("MclDroidJava", "handleCDO");
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection
                    smartCollection) {
                return new CDOInstruction( smartCollection );
            }
        }, params, sysNtaxError, env);
    }

    public void handleCDI(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        Log.d("MclDroidJava", "handleCDI");
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection
                    smartCollection) {
                return new CDIInstruction( smartCollection );
            }
        }, params, sysNtaxError, env);
    }

    public void handleCDF(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        Log.d("MclDroidJava", "handleCDF");
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection
                    smartCollection) {
                return new CDFInstruction( smartCollection );
            }
        }, params, sysNtaxError, env);
    }

    public void handleCDP(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        Log.d("MclDroidJava", "handleCDP");
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection
                    smartCollection) {
                return new CDPInstruction(smartCollection);
            }
        }, params, sysNtaxError, env);
    }

    public void handleCDD(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        Log.d("MclDroidJava", "handleCDD");
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection
                    smartCollection) {
                return new CDDInstruction(smartCollection);
            }
        }, params, sysNtaxError, env);
    }

    public void handleCDC(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        Log.d("MclDroidJava", "handleCDC");
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection
                    smartCollection) {
                return new CDCInstruction(smartCollection);
            }
        }, params, sysNtaxError, env);
    }

    /**
     * One of the two handlers registered with false as the fourth argument.
     */
    public void handleCPD(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        Log.d("MclDroidJava", "handleCPD");
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection
                    smartCollection) {
                return new CPDInstruction(smartCollection);
            }
        }, params, sysNtaxError, env);
    }

    public void handleZBL(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        Log.d("MclDroidJava", "handleZBL");

        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection
                    smartCollection) {
                return new ZBLInstruction(smartCollection);
            }
        }, params, sysNtaxError, env);
    }

    /**
     * Reports every key event as unhandled, because no hot key is bound here.
     */
    public boolean handleHotKey(KeyEvent event)
    {
        return false;
    }
    
    public void handleZBI(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        Log.d("MclDroidJava", "handleZBI");

        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection smartCollection) {
                return new ZBIInstruction(smartCollection);
            }
        }, params, sysNtaxError, env);
    }

    public void handleCMQ(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        Log.d("MclDroidJava", "handleCMQ");
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection smartCollection) {
                // CMQ maps to the class MessageQueueInstructionCMQ, so the function-code-to-class
                // naming used elsewhere does not apply to this handler.
                return new MessageQueueInstructionCMQ(smartCollection);
            }
        }, params, sysNtaxError, env);
    }

    /**
     * Reached only on API 18 and above, because registration skips CSM below that level.
     */
    public void handleCSM(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        Log.d("MclDroidJava", "handleCSM");
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection smartCollection) {
                return new CSMInstruction(smartCollection);
            }
        }, params, sysNtaxError, env);
    }

    public void handleCBP(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        Log.d("MclDroidJava", "handleCBP");
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection smartCollection) {
                // CBP and CHP also map to classes whose names go beyond the bare function code,
                // like CMQ.
                return new CBPBluetoothPairingInstruction(smartCollection);
            }
        }, params, sysNtaxError, env);
    }

    /**
     * Registered with false as the fourth argument, the same as handleCPD.
     */
    public void handleCHP(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        Log.d("MclDroidJava", "handleCHP");
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection smartCollection) {
                return new CHPHeadsetPairingInstruction(smartCollection);
            }
        }, params, sysNtaxError, env);
    }

    public void handleCNJ(final MclEnvironment env, final MclFunctionParams params,
            final MclSyntaxError sysNtaxError)
    {
        Log.d("MclDroidJava", "handleCNJ");
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection smartCollection) {
                return new CNJInstruction(smartCollection);
            }
        }, params, sysNtaxError, env);
    }



    /**
     * Every handler passes through here. Each call creates its own lock, so overlapping
     * instructions each hold a separate lock, and one instruction finishing does not release the
     * lock held by another.
     */
    protected void execute(InstructionInstantiator creator,
                           MclFunctionParams params, MclSyntaxError syntaxError,
                           MclEnvironment env)
    {
        // keep the wifi turned on while a comm instruction is running

        WifiManager wm = (WifiManager) currentContext.getSystemService(Context.WIFI_SERVICE);
        // WIFI_MODE_FULL keeps the Wi-Fi radio active and associated instead of letting it sleep,
        // for example while the screen is off.
        WifiManager.WifiLock lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "CommPlugin wifi lock");
        lock.acquire();
        try
        {
            super.execute(creator, params, syntaxError, env);
        } finally
        {
            // Released in finally so an instruction that throws does not leave Wi-Fi held on.
            // Because acquire is called before the try, a failed acquire never reaches this
            // release.
            lock.release();
        }
    }

	/**
	 * @return the credentialsProvider
	 */
	public static CredentialsProvider getCredentialsProvider() {
		// Returns the single static instance created at class load; this class never replaces it.
		return credentialsProvider;
	}
    
}

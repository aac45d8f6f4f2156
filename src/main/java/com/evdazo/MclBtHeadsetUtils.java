/*
 * Tracks which audio input is live on an Android device (built-in mic, wired headset, or a
 * Bluetooth headset carrying SCO audio) and exposes that headset's state to the Mcl engine.
 * Register starts everything: it requests the Bluetooth headset profile proxy, whose listener then
 * registers a receiver for connection, SCO-audio and vendor AT events, and it registers a second
 * receiver for wired plug events. Those events update shared flags and AT-reported fields under
 * the object's lock, recompute mSource, and push the change to notifiers, MclEngineProxy callbacks
 * and the USR_HEADSET_INFO variable. Engine-registered getters and setters read these fields,
 * while the volume and mic-gain methods convert between percentages, steps, stream indices and
 * headset gain codes.
 */
package com.evdazo;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MclBtHeadsetUtils implements IMclBtAudioService, IMclHeadsetManager, IMclIoTriggerProvider {
	private static final String TAG = "MclDroid-Headset";

	/**
	 * Usage values passed as the first argument of setForceUse/getForceUse; this class only ever
	 * routes FOR_COMMUNICATION.
	 */
	public static final int FOR_COMMUNICATION = 0;
	public static final int FOR_MEDIA = 1;
	public static final int FOR_RECORD = 2;
	public static final int FOR_DOCK = 3;
	public static final int FOR_SYSTEM = 4;
	public static final int FOR_HDMI_SYSTEM_AUDIO = 5;
	public static final int FOR_ENCODED_SURROUND = 6;

	/**
	 * Config values passed as the second argument of setForceUse; the code here uses
	 * FORCE_SPEAKER, FORCE_BT_SCO and FORCE_DEFAULT, which equals FORCE_NONE (0).
	 */
	public static final int FORCE_NONE = 0;
	public static final int FORCE_SPEAKER = 1;
	public static final int FORCE_HEADPHONES = 2;
	public static final int FORCE_BT_SCO = 3;
	public static final int FORCE_BT_A2DP = 4;
	public static final int FORCE_WIRED_ACCESSORY = 5;
	public static final int FORCE_BT_CAR_DOCK = 6;
	public static final int FORCE_BT_DESK_DOCK = 7;
	public static final int FORCE_ANALOG_DOCK = 8;
	public static final int FORCE_DIGITAL_DOCK = 9;
	public static final int FORCE_NO_BT_A2DP = 10;
	public static final int FORCE_SYSTEM_ENFORCED = 11;
	public static final int FORCE_HDMI_SYSTEM_AUDIO_ENFORCED = 12;
	public static final int FORCE_ENCODED_SURROUND_NEVER = 13;
	public static final int FORCE_ENCODED_SURROUND_ALWAYS = 14;
	public static final int FORCE_DEFAULT = FORCE_NONE;
	public static final int NUM_FORCE_CONFIG = 15;
	
	/**
	 * Caps the number of volume steps exposed by getVolumeStep/setVolumeStep/getVolumeMaxStep;
	 * streams with more indices are rescaled onto 0..20.
	 */
	private final int MAX_STEP=20;

	private AudioManager mAudioManager;
	/**
	 * Taken from the profile's first connected device or from a connection-state broadcast, and
	 * cleared on disconnect; isBtHeadsetConnected tests only this, so it can be set while SCO
	 * audio is still down.
	 */
	private BluetoothDevice mConnectedHeadset;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothHeadset mBluetoothHeadset;
	
	
	/**
	 * Set by plug/unplug events; the Bluetooth flag below follows the SCO audio state, and
	 * fire_onAudioSourceChange lets it win over the wired one.
	 */
	private boolean mWiredHeadsetConnected=false;
	private boolean mBtHeadsetConnected=false;
	/**
	 * sendVendorSpecificResultCode sends nothing unless this is 1; each SCO connect resets it to 1
	 * and then takes the current profile's value.
	 */
	private int mGainControlVersion = 1;

	private Context mContext;
	
	/**
	 * Battery percentages strictly below this count as low in isBatteryLow.
	 */
	private int mLowBatteryTreshold=25;
	
	// variables managed via AT commands
	private int mBtBatteryHealth = -1;
	/**
	 * -1 means not reported yet; every AT handler falls back to its unknown value (-1 or null)
	 * when the payload cannot be cast.
	 */
	private int mBtBatteryLevel = -1;
	private int mBtPowerSource = 0; // PowerSourceType_t = MAIN
	private boolean mBtEchoCancellation = false;
	private boolean mBtNoiseReduction = false;
	/**
	 * Boxed so null can mean unknown: isMute then reports false, getAUDIO_BTH_MUTE reports an
	 * empty string and fireHeadsetMuteEvent sends nothing.
	 */
	private Boolean mBtIsMute = null;
	/**
	 * These three strings are overwritten with "!" as soon as an XHSTCAP reply arrives, before
	 * parsing, so fields a short payload does not reach stay "!".
	 */
	private String mBtFirmwareVersion = "";
	private String mBtHardwareVersion = "";
	private String mBtSerialNumber = "";
	private int mBtMicGain = -1;
	/**
	 * Capability bitmask from XHSTCAP. While it is -1 every bit is set, so each support method
	 * below returns true until a real value arrives.
	 */
	private int mBtCapabilities = -1;
	/**
	 * Each headset mic-gain code is worth 1.25 dB; setAudioInputGainDB and getAudioInputGainDB
	 * convert through this factor.
	 */
	private double mHS3100_GainStep = 1.25;
	private double mHS3100_GainRange = 20;
    
    /**
     * Called on source changes, mute reports and battery reports; a plain ArrayList, so the same
     * notifier added twice receives each event twice.
     */
    private List<IMclHeadsetNotifier> mclHeadsetNotifiers = new ArrayList<>();
    
    /**
     * Capability bits tested by these five methods: 1 mute, 2 state of charge, 4 state of health,
     * 8 backup-power switch, 16 manual gain control.
     */
    public boolean supportMicMuted() {
    	return ((mBtCapabilities&1)>0);
    }
    
    public boolean supportReportingStateOfCharge() {
    	return ((mBtCapabilities&2)>0);
    }
    
    public boolean supportReportingStateOfHealth() {
    	return ((mBtCapabilities&4)>0);
    }
    
    public boolean supportReportingSwitchToBackupPower() {
    	return ((mBtCapabilities&8)>0);
    }

    public boolean supportManualGainControl() {
    	return ((mBtCapabilities&16)>0);
    }

	boolean isBtHeadsetConnected(){
    	return mConnectedHeadset!=null;
    }

    /**
     * Calls the hidden AudioSystem.setForceUse through reflection and returns its int result; a
     * missing class or method, denied access, or an exception thrown by the call is printed and
     * yields -1.
     */
    public static int setForceUse(int usage, int config) {
        int id = -1;
        try {
            final Class<?> cls = Class.forName("android.media.AudioSystem");
            Class<?>[] types = {int.class, int.class};
            Object[] args = {usage, config};
            Method method = cls.getMethod("setForceUse", types);
            id = (Integer) method.invoke(null, args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Reflective counterpart for reading the current force-use config of a usage; it also returns
     * -1 on any of the caught reflection failures.
     */
    public static int getForceUse(int usage) {
        int id = -1;
        try {
            final Class<?> cls = Class.forName("android.media.AudioSystem");
            Class<?>[] types = {int.class};
            Object[] args = {usage};
            Method method = cls.getMethod("getForceUse", types);
            id = (Integer) method.invoke(null, args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return id;
    }
	
	/**
	 * Handler() binds to the Looper of the constructing thread, so construction must happen on a
	 * looper thread, and delayed headset events later run there.
	 */
	public MclBtHeadsetUtils(Context ctx)
	    {
		mContext = ctx;
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		mHeadsetEventHandler = new Handler();
	    }
	 
	/**
	 * Reset on every wired insertion or removal; getHeadsetChangedElapseTime measures from here,
	 * or from construction if no plug event has happened.
	 */
	long lastHeadsetChangeTick = System.currentTimeMillis();
	Runnable onHeadsetInsertion = MclEngineProxy::OnHeadsetInsertion;
	Runnable onHeadsetRemoval = MclEngineProxy::OnHeadsetRemoval;
	/**
	 * 0 internal, 1 wired, 2 Bluetooth, matching the hs_type letters I, W and B in
	 * UpdateUserVariables; recomputed only by fire_onAudioSourceChange.
	 */
	private int mSource = 0;
	private String mSourceName = "_INTERNAL";
	/**
	 * Reads mSource and mSourceName when it runs rather than when it is posted, so with a post
	 * delay it reports the state current at run time. Notifiers are called before MclEngineProxy.
	 */
	Runnable onAudioSourceChange = ()->{
		// allow apps to listen for these events ahead of the engine
    	for ( IMclHeadsetNotifier item : mclHeadsetNotifiers) {
    		item.onAudioSourceChange(mSource, mSourceName);
    	}
		MclEngineProxy.onAudioSourceChange(mSource, mSourceName);
	};
	private boolean bOutputToSpeaker = false;
	/**
	 * Passed to notifiers with each mute or unmute report; null when unset or when a blank string
	 * was set.
	 */
	String onMuteKeycode = null;
	String onUnmuteKeycode = null;

	/**
	 * Writes key:"value" pairs joined by semicolons. Example: Bluetooth source, device name HS,
	 * battery 80, empty serial gives hs_type:"B";hs_name:"HS";hs_mac:"<address>";hs_batlevel:"80",
	 * with the final semicolon trimmed.
	 */
	void UpdateUserVariables() {
		// retrieve the built-in variable
		String userValue = MclEngineProxy.GetNamedVariable("USR_HEADSET_INFO");

		// build the new value according to the current state of the headset
        StringBuilder sb = new StringBuilder();
        switch (mSource) {
            case 0:
            	sb.append("hs_type:\"I\";");
            	break;
            case 1:
            	sb.append("hs_type:\"W\";");
            	break;
            case 2:
            	sb.append("hs_type:\"B\";");
            	break;
            default:
            	sb.append("hs_type:\"?;");
            	break;
        }
		// Copied into a local so that the null check and the later getName/getAddress calls use
		// the same reference even if a broadcast clears the field meanwhile.
		BluetoothDevice device = mConnectedHeadset;
        if (mSource == 2 && device!=null) {
            sb.append("hs_name:\"" + device.getName() + "\";");
            sb.append("hs_mac:\"" + device.getAddress() + "\";");
			if (mBtBatteryLevel!=-1)
				sb.append("hs_batlevel:\"" + mBtBatteryLevel + "\";");
			if (!mBtSerialNumber.isEmpty())
				sb.append("hs_sn:\"" + mBtSerialNumber + "\";");
        }
		// Removes the trailing semicolon; the hs_type entry is always appended, so the builder is
		// never empty here.
		sb.setLength(sb.length()-1);
		String newValue = sb.toString();

		// if the new value is different than the current, update the variable, otherwise leave it unmodified
		if (!(userValue.equalsIgnoreCase(newValue)))
            MclEngineProxy.SetNamedVariable("USR_HEADSET_INFO", newValue);

	}

	/**
	 * Ignores all its arguments and always reports success.
	 */
	@Override
	public boolean Setup(long handle, String callerObject, String bthId) {
		return true;
	}
    
    /**
     * The Bluetooth receiver is registered only from here, so Bluetooth events flow only after the
     * proxy connects, and Register asks for the proxy only when SCO is available off call.
     */
    private BluetoothProfile.ServiceListener mHeadsetProfileListener = new BluetoothProfile.ServiceListener() {
    	private IntentFilter mHeadsetIntentFilter;

		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			Log.d(TAG, "Profile HEADSET connected");
			mBluetoothHeadset = (BluetoothHeadset) proxy;

	    	List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
	    	if (devices.size()>0){
	    		// If several headsets are connected, only the first one in the list is adopted.
	    		mConnectedHeadset = devices.get(0);
	    		onBtHeadsetConnected();
	    	}

	    	int[] states = { BluetoothHeadset.STATE_DISCONNECTED };
	    	mBluetoothHeadset.getDevicesMatchingConnectionStates(states);

		    // Register for intents
	    	mHeadsetIntentFilter = new IntentFilter();
	    	// Vendor-specific headset events are broadcast with a company-id category; listing it
	    	// in the filter lets those intents match.
	    	mHeadsetIntentFilter.addCategory("android.bluetooth.headset.intent.category.companyid.224");
    		// Of these actions, mHeadsetBroadcastReceiver handles connection state, SCO state and
    		// vendor events; the others reach its unknown-action log.
    		mHeadsetIntentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
    		mHeadsetIntentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
    		mHeadsetIntentFilter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
    		mHeadsetIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
    		mHeadsetIntentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
    		mHeadsetIntentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

			mContext.registerReceiver(mHeadsetBroadcastReceiver, mHeadsetIntentFilter);
		}

		@Override
		public void onServiceDisconnected(int profile) {
            Log.d(TAG, "Profile HEADSET disconnected");

            // Closes the proxy and drops it, after which getAllHeadsets returns null and
            // sendVendorSpecificResultCode sends nothing.
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
            mBluetoothHeadset = null;
		}
	};

	private Handler mHandler = new Handler();
	
	private BroadcastReceiver mHeadsetBroadcastReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
	            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,0);
	            Log.v(TAG, "ACTION_CONNECTION_STATE_CHANGED: " + state);
	            // Only the CONNECTED and DISCONNECTED states act; CONNECTING and DISCONNECTING are
	            // logged and otherwise ignored.
	            if (state==BluetoothHeadset.STATE_CONNECTED){
	            	mConnectedHeadset = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            	onBtHeadsetConnected();
	            } else if (state==BluetoothHeadset.STATE_DISCONNECTED){
	            	mConnectedHeadset = null;
	            	onBtHeadsetDisconnected();
	            }
	        }
	        else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
	            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
	            Log.e(TAG, "ACTION_SCO_AUDIO_STATE_UPDATED: " + state);
	            if (state==AudioManager.SCO_AUDIO_STATE_CONNECTED){
					onScoAudioConnected();
	            } else if (state==AudioManager.SCO_AUDIO_STATE_DISCONNECTED){
	            	// Releases the SCO request made by setScoOn before the source is recomputed as
	            	// not Bluetooth.
	            	mAudioManager.stopBluetoothSco(); 
					onScoAudioDisconnected();
	            }
	        }
	        else if (BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT.equals(action)) {
	        	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	        	Bundle retrieved_data = intent.getExtras();
				// command and type are read but not used; only the argument array goes to
				// onATCommand, which treats args[0] as the command name.
				String command = retrieved_data.getString(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD);
				int type = retrieved_data.getInt(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE);
	        	Object[] args = (Object[]) retrieved_data.get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
	        	onATCommand(args);
	        }
	        else {
	        	Log.w(TAG, "Unknown action " + action);
	        }
	    }
	};

	private BroadcastReceiver mAudioBroadcastReceiver = new BroadcastReceiver() {
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AudioManager.ACTION_HEADSET_PLUG.equals(action)) {
                // ACTION_HEADSET_PLUG extras: state 1 means plugged and 0 unplugged, and
                // microphone is 1 when the headset has a mic; any other state is ignored.
                int state = intent.getIntExtra("state", -1);
                int hasMic = intent.getIntExtra("microphone", -1);
				String name = intent.getStringExtra("name");
                if (state==1) {
					onHeadsetPlugged(hasMic==1, name);
                } else if (state==0) {
					onHeadsetUnplugged(name);
                }
            }
			else {
        		Log.w(TAG, "Unknown action " + action);
            }
        }
    };

	private boolean shouldAutoconnect(){
		// Passes true as the fallback, so SCO is requested on connect unless the parameter turns
		// it off.
		boolean autoconnect=MclEngineProxy.GetParameterService().GetAsBool("Bluetooth.Headset.EnableScoOnConnect", true);
		Log.d(TAG, "onBtHeadsetConnected-->AutoConnect = "+autoconnect);
		return autoconnect;
	}
	
	private boolean isSupported(){
		// With no explicit parameter, Bluetooth support follows whether a voice service exists.
		boolean enabled = ( MclEngineProxy.GetVoiceService()!=null );
		boolean isSupported = MclEngineProxy.GetParameterService().GetAsBool("Bluetooth.Headset.Supported", enabled);
		Log.d(TAG, "MclBtHeadsetUtils-->Supported = "+isSupported);
		return isSupported;
	}
	
    private final static long defaultPostDelay = 0;
    private final Handler mHeadsetEventHandler;
    
    private long getRequestedPostDelay() {
    	return MclEngineProxy.GetParameterService().GetAsLong("Voice.ASR.Headset.NotificationPostDelay", defaultPostDelay );
    }
    
	/**
	 * A delay of zero or less runs the event at once on the caller's thread; a positive delay
	 * posts it to mHeadsetEventHandler.
	 */
	private void fireDelayedEvent(Runnable runnable){
		long postDelay = getRequestedPostDelay();
		Log.v(TAG, "Voice.ASR.Headset.NotificationPostDelay = "+postDelay+" ms");
		
		if(postDelay>0)
			mHeadsetEventHandler.postDelayed(runnable, postDelay);
		else
			runnable.run();
	}
    
	private void cancelDelayedEvents() {
		// Clears only what was posted through mHeadsetEventHandler (pending insertion, removal and
		// source-change events); the delayed setScoOn on mHandler is unaffected.
		mHeadsetEventHandler.removeCallbacksAndMessages(null);
	}
	
	private void fire_OnHeadsetInsertion(){
		lastHeadsetChangeTick = System.currentTimeMillis();
		fireDelayedEvent(onHeadsetInsertion);
	}
	
	private void fire_OnHeadsetRemoval(){
		lastHeadsetChangeTick = System.currentTimeMillis();
		fireDelayedEvent(onHeadsetRemoval);
	}
	
	/**
	 * Bluetooth audio beats wired, which beats internal: with SCO up and a wired headset plugged,
	 * the source is 2. A name such as "My HS-1" becomes "My_HS_1"; a null name leaves mSourceName
	 * null.
	 */
	private void fire_onAudioSourceChange(){
		if (mBtHeadsetConnected) {
			BluetoothDevice device = mConnectedHeadset;
			mSourceName = device != null && device.getName() != null ? device.getName().replaceAll("[^a-zA-Z0-9]", "_") : null;
			mSource = 2;
		} else if (mWiredHeadsetConnected) {
			mSourceName = "_WIRED";
			mSource = 1;
		} else {
			mSourceName = "_INTERNAL";
			mSource = 0;
		}
		UpdateUserVariables();
		fireDelayedEvent(onAudioSourceChange);
	}
	
    @Override
    public int getSource(){
		if(MclEngineProxy.GetVoiceService()==null || !MclEngineProxy.GetVoiceService().isAcquisitionCapturing())
			return -2;
		else
    		return mSource;
    }

	public double getDefaultLinearGain(){
        double gain;
        if (mSource == 2) {
            Log.e(TAG, "getDefaultLinearGain() fully implemented, only works for HS3100");
            // For a Bluetooth source this is gain code 9 at 1.25 dB per step, i.e. 11.25; other
            // sources get NaN.
            gain = 9.0 * 1.25;
        }
        else
            gain = Double.NaN;
        return gain;
    }

	@Override
	public boolean isBatteryLow(){
		// Example with the threshold of 25: level 20 gives true, level 25 gives false.
		return mBtBatteryLevel >= 0 && mBtBatteryLevel < mLowBatteryTreshold; // -1 results in false
    }
	
	@Override
	public boolean isMute(){
		return mBtIsMute==null ? false : mBtIsMute;
	}
	
	@Override
	public String getSourceName(){
		return mSourceName;
	}
	
	@Override
	public long getHeadsetChangedElapseTime(){
		// Milliseconds since the last wired insertion or removal.
		return System.currentTimeMillis()-lastHeadsetChangeTick;
		}

	/**
	 * AUDIO_BTH_SPEAKER_OUTPUT
	 *
	 */
	public boolean getAUDIO_BTH_SPEAKER_OUTPUT(MclVariant value) {
		value.Set(bOutputToSpeaker);
		return true;
	}

	public boolean setAUDIO_BTH_SPEAKER_OUTPUT(MclVariant value) {
        // An unchanged value returns early, so the routing is not reapplied.
        if (bOutputToSpeaker == value.GetAsBool()) // already set, nothing to do
            return true;
        // The assignment stores the new value and tests it in one step.
        if (bOutputToSpeaker = value.GetAsBool()) {
            setForceUse(FOR_COMMUNICATION, FORCE_SPEAKER);
        } else {
            // Chooses SCO whenever a headset device is known, even if SCO audio itself is not yet
            // connected.
            boolean isBTSCOAudioOn = isBtHeadsetConnected();
            setForceUse(FOR_COMMUNICATION, isBTSCOAudioOn ? FORCE_BT_SCO : FORCE_DEFAULT);
        }
		return true;
	}
	
	/**
	 * Bluetooth Capabilities
	 *
	 */
	public boolean getAUDIO_BTH_CAPABILITIES(MclVariant value) {
	    synchronized(this){
			if (!isBtHeadsetConnected())
				value.Set("");
			else 
                if (mBtCapabilities==-1) // unknown
                    value.Set(mBtCapabilities);
                else
                    value.Set("!"); //NOT_AVAILABLE

	    	return true;
	    }
	}
	
	
	/**
	 * Mic Gain
	 *
	 */
    public boolean getAUDIO_BTH_MIC_GAIN(MclVariant value) {
        // Getters lock this, which onATCommand also holds while it updates the fields, so a reader
        // never sees half of an XHSTCAP update. This one reports dB derived from the last MGL
        // reply, 0 if unknown.
        synchronized(this){
            if (!isBtHeadsetConnected())
                value.Set("");
            else
                value.Set(getAudioInputGainDB());
            return true;
        }
    }
    
    public boolean setAUDIO_BTH_MIC_GAIN(MclVariant value) {
        // Passes wait=false, so it returns right after sending, without waiting for the headset's
        // MGL reply.
        return setAudioInputGainDB(value.GetAsDouble(), false);
    }
	
	/**
	 * Name
	 *
	 */
	public boolean getAUDIO_BTH_NAME(MclVariant value) {
	    synchronized(this){
	    	BluetoothDevice device = mConnectedHeadset;
	        if (device == null)
	            value.Set("");
	        else
	            value.Set(device.getName());
	    	return true;
	    }
	}
	
	/**
	 * MAC
	 *
	 */
	public boolean getAUDIO_BTH_MAC(MclVariant value) {
	    
	    synchronized(this){
	    BluetoothDevice device = mConnectedHeadset;
	    if (device == null)
	    	value.Set("");
	    else
        	value.Set(device.getAddress());

	    	return true;
	    }
	}
	

	/**
	 * BatteryLevel
	 *
	 */
	public boolean getAUDIO_BTH_BATTERY_LEVEL(MclVariant value) {
	    
	    synchronized(this){

	    // An empty string covers both no headset and a battery level that has not been reported.
	    if (!isBtHeadsetConnected() || mBtBatteryLevel == -1)
	    	value.Set("");
	    else
	    	value.Set(mBtBatteryLevel);

	    	return true;
	    }
	}

	/**
	 * BatteryHealth
	 *
	 */
	public boolean getAUDIO_BTH_BATTERY_HEALTH(MclVariant value) {
	    
	    synchronized(this){

	    if (!isBtHeadsetConnected() || mBtBatteryHealth == -1)
	    	value.Set("");
	    else
	    	value.Set(mBtBatteryHealth);

	    	return true;
	    }
	}
	
	/**
	 * Power
	 *
	 */
	public boolean getAUDIO_BTH_POWER(MclVariant value) {
	    synchronized(this){
	    if (!isBtHeadsetConnected())
	    	value.Set("");
	    else 
	        switch (mBtPowerSource) {
                case 0:
	            	value.Set("MAIN"); // PowerSourceType_MAIN
	                break;
                case 1:
	            	value.Set("BACKUP"); // PowerSourceType_BACKUP
                    break;
                default:
	            	value.Set("!"); //NOT_AVAILABLE
	                break;
	        }
	    	return true;
	    }
	}

	/**
	 * Muted
	 *
	 */
	public boolean getAUDIO_BTH_MUTE(MclVariant value) {
	    synchronized(this){
			if (!isBtHeadsetConnected() || mBtIsMute==null)
				value.Set("");
			else
				value.Set(mBtIsMute);

	    	return true;
	    }
	}
	
	/**
	 * Firmware Version
	 *
	 */
	public boolean getAUDIO_BTH_FW_VER(MclVariant value) {
	    
	    synchronized(this){
	    
	    // Empty before any XHSTCAP reply, "!" when the reply was too short to reach this field.
	    if (!isBtHeadsetConnected())
	    	value.Set("");
	    else
	    	value.Set(mBtFirmwareVersion);

	    	return true;
	    }
	}

	/**
	 * Hardware Version
	 *
	 */
	public boolean getAUDIO_BTH_HW_VER(MclVariant value) {
	    
	    synchronized(this){

	    if (!isBtHeadsetConnected())
	    	value.Set("");
	    else
	    	value.Set(mBtHardwareVersion);

	    	return true;
	    }
	}
	
	/**
	 * Serial Number
	 *
	 */
	public boolean getAUDIO_BTH_SN(MclVariant value) {

	    synchronized(this){

	    if (!isBtHeadsetConnected())
	    	value.Set("");
	    else
	    	value.Set(mBtSerialNumber);

	    	return true;
	    }
	}
	/**
	 * Echo Cancellation
	 *
	 */
	public boolean getAUDIO_BTH_ECHO_CANCELLATION(MclVariant value) {
	    
	    synchronized(this){
	    
	    if (!isBtHeadsetConnected())
	    	value.Set("");
	    else
	    	value.Set(mBtEchoCancellation);
	    
        return true;
	    }
	}
	
	/**
	 * Noise Reduction
	 *
	 */
	public boolean getAUDIO_BTH_NOISE_REDUCTION(MclVariant value) {
	    
	    synchronized(this){
	    
	    if (!isBtHeadsetConnected())
	    	value.Set("");
	    else
	    	value.Set(mBtNoiseReduction);
	    
        return true;
	    }
	}
	
	/**
	 * MuteKeyCode
	 *
	 */
	public boolean getAUDIO_BTH_MUTE_KEYCODE(MclVariant value) {
        // Hands back whatever value.Set returns; the keycode is null when unset.
        return value.Set(onMuteKeycode);
	}

	public boolean setAUDIO_BTH_MUTE_KEYCODE(MclVariant value) {
		// Trims the value and turns blank into null, so notifiers get null instead of an empty key
		// code.
		String code = value.GetAsIMclString();
		if (null!=code){
			code = code.trim();
			if(code.isEmpty())
				code = null;
		}
		
		onMuteKeycode=code;
	    return true;
	}
	
	/**
	 * UnmuteKeyCode
	 *
	 */
	public boolean getAUDIO_BTH_UNMUTE_KEYCODE(MclVariant value) {
        return value.Set(onUnmuteKeycode);
	}

	public boolean setAUDIO_BTH_UNMUTE_KEYCODE(MclVariant value) {
		String code = value.GetAsIMclString();
		if (null!=code){
			code = code.trim();
			if(code.isEmpty())
				code = null;
		}
		onUnmuteKeycode = code;
	    return true;
	}

	void Register(){
		Log.d(TAG,"Register");
		
		// When support is off, nothing is registered, so no headset events, variables or triggers
		// exist.
		if (!isSupported())
			return;
			
		// Initial speaker routing comes from configuration; setAUDIO_BTH_SPEAKER_OUTPUT changes it
		// later.
		bOutputToSpeaker = MclEngineProxy.GetParameterService().GetAsBool("Audio.Bluetooth.SpeakerOutput", false);
		boolean bSCOAvalaible = mAudioManager.isBluetoothScoAvailableOffCall();
		Log.d(TAG,"bSCOAvalaible: " + (bSCOAvalaible ? "Yes" : "No"));
		// Without off-call SCO, no profile proxy is requested and mBluetoothAdapter stays null, so
		// only wired events are received.
		if (bSCOAvalaible){
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			mBluetoothAdapter.getProfileProxy(mContext, mHeadsetProfileListener, BluetoothProfile.HEADSET);
		}
		
		IntentFilter audioIntentFilter = new IntentFilter();

		audioIntentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
		audioIntentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		mContext.registerReceiver(mAudioBroadcastReceiver, audioIntentFilter );
		
		// the engine looks up the getter/setter methods by name
		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_NAME", this, "getAUDIO_BTH_NAME", null);
		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_MAC", this, "getAUDIO_BTH_MAC", null);
		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_BATTERY_LEVEL", this, "getAUDIO_BTH_BATTERY_LEVEL", null);
		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_BATTERY_HEALTH", this, "getAUDIO_BTH_BATTERY_HEALTH", null);
		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_POWER", this, "getAUDIO_BTH_POWER", null);
		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_MUTE", this, "getAUDIO_BTH_MUTE", null);
		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_FW_VER", this, "getAUDIO_BTH_FW_VER", null);
		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_HW_VER", this, "getAUDIO_BTH_HW_VER", null);
		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_SN", this, "getAUDIO_BTH_SN", null);
		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_ECHO_CANCELLATION", this, "getAUDIO_BTH_ECHO_CANCELLATION", null);
		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_NOISE_REDUCTION", this, "getAUDIO_BTH_NOISE_REDUCTION", null);
		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_MIC_GAIN", this, "getAUDIO_BTH_MIC_GAIN", "setAUDIO_BTH_MIC_GAIN");
		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_CAPABILITIES", this, "getAUDIO_BTH_CAPABILITIES", null);
		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_SPEAKER_OUTPUT", this, "getAUDIO_BTH_SPEAKER_OUTPUT", "setAUDIO_BTH_SPEAKER_OUTPUT");
		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_MUTE_KEYCODE", this, "getAUDIO_BTH_MUTE_KEYCODE", "setAUDIO_BTH_MUTE_KEYCODE");
		MclEngineProxy.RegisterNamedVariable("AUDIO_BTH_UNMUTE_KEYCODE", this, "getAUDIO_BTH_UNMUTE_KEYCODE", "setAUDIO_BTH_UNMUTE_KEYCODE");
		
		// Combined with mHeadsetTriggerName, the trigger events are named "BTH:Mute".
		MclEngineProxy.RegisterIoTriggerProvider(mHeadsetTriggerPrefix, this);
	}

	void onPause() {
	}

	void onResume() {
	}

	@Override
	public List<BluetoothDevice> getAllHeadsets(){
    	// Null until the profile proxy connects; otherwise the list covers devices in any of the
    	// four connection states.
    	if (mBluetoothHeadset==null)
    		return null;
    	List<BluetoothDevice> headsetList = mBluetoothHeadset.getDevicesMatchingConnectionStates(new int[] {
    			BluetoothHeadset.STATE_CONNECTED,
    			BluetoothHeadset.STATE_CONNECTING,
    			BluetoothHeadset.STATE_DISCONNECTED,
    			BluetoothHeadset.STATE_DISCONNECTING });
    	return headsetList;
	}

	@Override
	public void addHeadsetNotifier(IMclHeadsetNotifier objectM) {
		mclHeadsetNotifiers.add(objectM);
	}
	
	public void removeHeadsetNotifier(IMclHeadsetNotifier objectM) {
		// List.remove drops only the first matching entry, so a notifier added twice stays
		// registered once.
		mclHeadsetNotifiers.remove(objectM);
	}

	private boolean sendVendorSpecificResultCode(String command) {
        boolean done = false;
        // Returns false without sending when gain control version is not 1, the API level is below
        // 19, or the proxy or device is missing; otherwise it returns the headset call's result.
        // The command goes as the argument of a +ANDROID result code.
        if (mGainControlVersion == 1) {
            if (Build.VERSION.SDK_INT >= 19) {
                BluetoothHeadset headset = mBluetoothHeadset;
				BluetoothDevice device = mConnectedHeadset;
                if (headset != null && device != null) {
					Log.v("TAG","Sending command "+command);
                    boolean result = headset.sendVendorSpecificResultCode(
                            device,
                            "+ANDROID",
                            command);
                    done = result;
                }
            }
        }
        return done;
    }
	
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected void onBtHeadsetConnected(){
    	if(!shouldAutoconnect())
    		return;
    	
		// The default wait is 2500 ms; 0 starts SCO immediately on the receiver's thread, while a
		// positive delay posts setScoOn to mHandler.
		long delay = MclEngineProxy.GetParameterService().GetAsLong("Bluetooth.Headset.ScoDelay", 2500);
    	if (0!=delay){
		    Log.d(TAG, "delayed setScoOn by "+delay+" ms");
		    mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
	                Log.d(TAG, "delayed setScoOn");
					setScoOn();
		    	}}, delay);
    	}
    	else
    	{
    		Log.d(TAG, "synchro setScoOn");
    		setScoOn();
    	}
		
	}

	/**
	 * Both calls only request SCO; the connection is asynchronous and reports back through
	 * ACTION_SCO_AUDIO_STATE_UPDATED, which leads to onScoAudioConnected.
	 */
	private void setScoOn(){
        Log.d(TAG, "setBluetoothScoOn");
		mAudioManager.setBluetoothScoOn(true);
        Log.d(TAG, "startBluetoothSco");
        mAudioManager.startBluetoothSco();
		
	}


    /**
     * Pending delayed events are cancelled first, so a fast unplug and replug does not deliver the
     * older events afterwards; insertion is then fired or posted before the source change.
     */
    private void onHeadsetPlugged(boolean hasMic, String name) {
        Log.d(TAG, "onHeadsetPlugged "+name);
        mWiredHeadsetConnected = true;
	    cancelDelayedEvents();
		fire_OnHeadsetInsertion();
		fire_onAudioSourceChange();
    }

    private void onHeadsetUnplugged(String name) {
        Log.d(TAG, "onHeadsetUnplugged: " + name);
        mWiredHeadsetConnected=false;
        cancelDelayedEvents();
		fire_OnHeadsetRemoval();
		fire_onAudioSourceChange();
    }
    
    /**
     * Only logs: mConnectedHeadset was already cleared by the receiver, and the source change
     * waits for the SCO-disconnected broadcast.
     */
    protected void onBtHeadsetDisconnected(){
    	Log.d(TAG, "onBtHeadsetDisconnected");
    }

    /**
     * Routing is applied before the source change is announced. The gain control version is set
     * before the XHSTCAP and MGL queries because sendVendorSpecificResultCode checks it; with
     * version 0 neither query is sent and the old capability and gain values remain.
     */
    protected void onScoAudioConnected() {
        mBtHeadsetConnected = true;
        if (bOutputToSpeaker)
            setForceUse(FOR_COMMUNICATION, FORCE_SPEAKER);
        else
            setForceUse(FOR_COMMUNICATION, FORCE_BT_SCO);
		fire_onAudioSourceChange();
        MclAudioProfile profile = MclEngineProxy.GetCurrentProfile();
        mGainControlVersion = 1;
        if (profile != null) {
            mGainControlVersion = profile.getGainControlVersion();
			if (mGainControlVersion==0)
				Log.w(TAG, "using profile " + profile.getName() + " without gain control");
			else
				Log.w(TAG, "using profile " + profile.getName() + " with gain control version " + mGainControlVersion);
        }
		sendVendorSpecificResultCode("XHSTCAP");
		sendVendorSpecificResultCode("MGL");
    }

    /**
     * The stream that every volume method reads and writes: the voice-call stream when output goes
     * to the speaker, else STREAM_BLUETOOTH_SCO.
     */
    protected int getOutputStream() {
        if (bOutputToSpeaker)
            return AudioManager.STREAM_VOICE_CALL;
        else
            return STREAM_BLUETOOTH_SCO;
    }
    
    protected void onScoAudioDisconnected(){ 
	    mBtHeadsetConnected=false;
		fire_onAudioSourceChange();
    }
    
    /**
     * Monitor shared by the MGL reply handler, which notifies, and setAudioInputGainDB, which may
     * wait up to 1500 ms for that reply.
     */
    Object synchroSetGain = new Object();
    
    /**
     * args[0] is the command name, upper-cased and matched by prefix; the later elements are its
     * parameters. Each branch falls back to its field's unknown value when a cast or index fails.
     * A null command name returns before UpdateUserVariables; every other non-empty array reaches
     * it after the lock is released.
     */
    protected void onATCommand(Object[] args){
		if (args.length==0)
			return;

		String command;

		if ( args[0] instanceof String)
			command = (String) args[0];
		else if ( args[0] ==null ) {
			Log.d(TAG, "received AT command that can't be understood: no args ???");
			return;
		}
		else
			command = args[0].toString(); 
		
		command = command.toUpperCase();
		
		synchronized (this){
			if (command.startsWith("XHSTCAP")){
				mBtFirmwareVersion = "!";
				mBtHardwareVersion = "!";
				mBtSerialNumber = "!";
				// Example: ["XHSTCAP","1.2","3","SN",17] sets the three strings and caps 17, which
				// means mute and manual gain. If args[4] is the string "1", its first byte 49
				// (32+16+1) is used as the mask.
				try{
					mBtFirmwareVersion = (String)args[1];
					mBtHardwareVersion = (String)args[2];
					mBtSerialNumber = (String)args[3];
					
					int caps = (args[4] instanceof String) ? ((String)args[4]).getBytes()[0] : ((Integer)args[4]).intValue();
					mBtCapabilities = caps;
					Log.w(TAG, "capabilities = "+caps);
					Log.w(TAG, "supportManualGainControl = "+supportManualGainControl());
				}
				catch(Exception ignored){						
				}
			}
			else if (command.startsWith("XHSTBATSOH")){
				try {
					// A non-Integer or missing argument leaves the health unknown (-1).
					mBtBatteryHealth = (Integer) args[1];
				} catch (Exception e) {
					mBtBatteryHealth = -1;
				}
			}
			else if (command.startsWith("XHSTPOWER")){
				try {
					mBtPowerSource = (Integer) args[1];
				} catch (Exception e) {
					mBtPowerSource = -1;
				}
			}
			else if (command.startsWith("XHSMICMUTE")){
				try {
					// 1 means muted and any other integer unmuted; notifiers get the key code for
					// the new state, then the IO trigger listener is fired.
					int mute = (Integer) args[1];
					mBtIsMute = mute == 1;
					for (IMclHeadsetNotifier headsetNotifier : mclHeadsetNotifiers) {
						headsetNotifier.onHeadsetMute(mBtIsMute, mBtIsMute ? onMuteKeycode : onUnmuteKeycode);
					}
					fireHeadsetMuteEvent();
				} catch (Exception e) {
					mBtIsMute = null;
				}
			}
			else if (command.startsWith("XHSTBATSOC")){
				try {
					mBtBatteryLevel = (Integer) args[1];
					// Notifiers receive the low-battery verdict on every report, not only when it
					// changes.
					for (IMclHeadsetNotifier headsetNotifier : mclHeadsetNotifiers) {
						headsetNotifier.onHeadsetLowBattery(isBatteryLow());
					}
				}
				catch (Exception e) {
					mBtBatteryLevel = -1;
				}
			}
			else if (command.startsWith("XHSTECNR")){
				int NRECmode;
				try{
					// A missing or non-Integer mode counts as 0, turning both features off.
					NRECmode = (Integer) args[1];
				}
				catch(Exception e){
					NRECmode=0;
				}
				// Bit 0 is echo cancellation and bit 1 noise reduction: mode 3 enables both, mode
				// 2 only noise reduction.
				mBtEchoCancellation = (NRECmode & 0x01) != 0;
				mBtNoiseReduction = (NRECmode & 0x02) != 0;
			}
			else if (command.startsWith("MGL")) {
		        try{
                    Log.w("MCL-DEBUG", "AT MGL");
			        // The lock on this is still held; notify wakes a setAudioInputGainDB call
			        // waiting on the same monitor.
			        synchronized(synchroSetGain) {
		    			mBtMicGain = (Integer) args[1];
		    			synchroSetGain.notify();
                    }
		    	} catch (Exception e) {
		    		mBtMicGain = -1;
		    	}
            }
			else { //default for unknown commands
				// Builds the log text by joining every argument with " ," after it.
				String s = "";
				for (Object o : args) {
					s += o instanceof String ? (String)o : o.toString();
					s += " ,";
				}
                Log.w(TAG, "Unknown AT command  (" + s + ")");
			}
		}
		UpdateUserVariables();
    }
    
    @Override
    public void OnInterpreterDetach(long interpreterHandle) {
	}

    // Mcl IO trigger provider
    final String mHeadsetTriggerPrefix = "BTH";
	final String mHeadsetTriggerName="Mute";
	IMclIoTriggerListener mHeadsetListener = null;

	@Override
	public boolean StartListener(String triggerName, IMclIoTriggerListener listener) {

		// Only the trigger named Mute (case ignored) is accepted; the new listener replaces any
		// earlier one and at once receives the current mute state if known.
		if(!triggerName.equalsIgnoreCase(mHeadsetTriggerName))
			return false;

		this.mHeadsetListener = listener;
		fireHeadsetMuteEvent();
		return true;
	}

	@Override
	public boolean StopListener(IMclIoTriggerListener listener) {
		// Clears the registration only when the same listener is passed, and reports success
		// either way.
		IMclIoTriggerListener curListener = mHeadsetListener;
		//We only support one registration
		if(null!=curListener && curListener.areSame(listener))
			mHeadsetListener = null;
		return true;
	}

	/**
	 * Sends one parameter, "Y" for muted or "N" for unmuted, under the name BTH:Mute; nothing is
	 * sent without a listener or while the mute state is unknown.
	 */
	private void fireHeadsetMuteEvent() {
    	if(mHeadsetListener==null || mBtIsMute==null)
    		return;

		MclVariantVectorMutable eventParams = MclVariantVectorMutable.Create();
		MclReleasableVariant mclVariant = MclReleasableVariant.Create();
		mclVariant.Set(mBtIsMute?"Y":"N");
		eventParams.Append(mclVariant);
		mHeadsetListener.OnIoTrigger(mHeadsetTriggerPrefix+":"+mHeadsetTriggerName, eventParams, null );
    }
	
	//volume control
	@Override
	public long getVolume(){
		// Percent of the stream's max index, truncated: index 7 of max 15 gives 46.
		return (long)(((float)mAudioManager.getStreamVolume(getOutputStream())*100)/mAudioManager.getStreamMaxVolume(getOutputStream()));
	};
	@Override
	public boolean setVolume(long volume){
		// The volume is clamped to 0..100, then scaled and rounded: 46 with max 15 gives 0.46*15 =
		// 6.9, rounded to 7.
		if(volume>100)
			volume=100;
		if(volume<0)
			volume=0;
		
		float ratio = ((float)volume)/100;
		int vol = Math.round(mAudioManager.getStreamMaxVolume(getOutputStream())*ratio);
		mAudioManager.setStreamVolume(getOutputStream(), vol, 0);
		
		return true;
	}

	public boolean stepVolume(int delta)
	{
		// Moves the raw stream index by delta, capping the result at the stream maximum.
		int newVol = mAudioManager.getStreamVolume(getOutputStream()) + delta;
		int max = mAudioManager.getStreamMaxVolume(getOutputStream());
		if (newVol>max)
			newVol = max;
		mAudioManager.setStreamVolume(getOutputStream(), newVol, 0);
		return true;
	}

	@Override
	public boolean stepUpVolume()
	{
		return stepVolume(1);
	}

	@Override
	public boolean stepDownVolume()
	{
		return stepVolume(-1);
	}

    /**
     * Passed to AudioManager as the stream type when output is not on the speaker.
     */
    private final int STREAM_BLUETOOTH_SCO = 6;
    
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
	public boolean setAudioInputGainDB(double gainDB, boolean wait) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return false;
        boolean connected = isBtHeadsetConnected();
		// Fails when the headset is not connected, capability bit 16 is off, or the gain is
		// negative.
		if (!connected || !supportManualGainControl() || (gainDB<0))
			return false;
		
		// Example: 10 dB gives 10/1.25 = 8, so MGL,8 is sent; 2 dB gives 1.6, rounded to 2; 30 dB
		// gives 24, clamped to 15.
		long v = Math.round(gainDB/mHS3100_GainStep);
		// clamp to the highest gain step of the headset
		if (v>15)
			v=15;
		
		// send AT+MGL=v		
		String command = "MGL,"+v;
		boolean result = sendVendorSpecificResultCode(command);
        if (result==false)
            return false;
        Log.w("MCL-DEBUG", "setMicGain(" + gainDB + "): \"" + command + "\"");
		synchronized(synchroSetGain){
			// A bare MGL asks the headset for its gain. It is sent while synchroSetGain is held
			// and the reply handler needs that monitor to notify, so the reply cannot arrive
			// before wait starts. True is returned whether or not a reply came.
			sendVendorSpecificResultCode("MGL");
			try{
				if (wait){
                    Log.w("MCL-DEBUG", "setMicGain wait");
					synchroSetGain.wait(1500);
                    Log.w("MCL-DEBUG", "setMicGain done waiting");
				}
			}
			catch(InterruptedException ignored){						
			}
		}
		return true;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public double getAudioInputGainDB() {
		if (mBtMicGain==-1)
			return 0;
        // Example: code 8 gives 8*1.25 = 10.0 dB.
        return mBtMicGain*mHS3100_GainStep;
	} 
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public int getVolumeStep() {
		// Streams with at most 20 indices expose the raw index; larger ones are rescaled, so index
		// 10 of 30 gives 10/30*20 = 6.67, rounded to 7.
		int maxVolume = mAudioManager.getStreamMaxVolume(getOutputStream());
		if(maxVolume<=MAX_STEP)
			return mAudioManager.getStreamVolume(getOutputStream());
		else
			return (int)Math.round(((double)mAudioManager.getStreamVolume(getOutputStream()))/maxVolume*MAX_STEP);
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean setVolumeStep(int step){
		// The step is capped at getVolumeMaxStep, then rescaled on large streams: step 7 with max
		// 30 gives 7/20*30 = 10.5, rounded to 11.
		int videoSteps = getVolumeMaxStep();
		if(step>videoSteps)
			step=videoSteps;
		int maxVolume = mAudioManager.getStreamMaxVolume(getOutputStream());
		if(maxVolume>MAX_STEP)
			step = (int)Math.round(((double)step)/MAX_STEP*maxVolume);
		
		mAudioManager.setStreamVolume(getOutputStream(), step, 0);
		return true;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public int getVolumeMaxStep(){
		// The smaller of the stream's max index and MAX_STEP, so getVolumeStep and setVolumeStep
		// share the same 0..N scale.
		int maxVolume = mAudioManager.getStreamMaxVolume(getOutputStream());
		if(maxVolume<=MAX_STEP)
			return maxVolume;
		else
			return MAX_STEP;
		
	}
	
}

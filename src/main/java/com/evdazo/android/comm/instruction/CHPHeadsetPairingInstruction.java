/*
 * Runs one headset instruction: it either connects a Bluetooth headset or removes the bond of one
 * or all headsets, depending on the command read at construction. Connecting first checks whether
 * the device is already connected, then pairs through BluetoothPairingHelper, then binds to the
 * system HFP service. When that binding completes, onServiceConnected stores the binder and sends
 * a custom broadcast, and the receiver for it calls connect and wakes doConnect, which waits on
 * CONNECTED_WAIT for up to the PIN timeout. Disconnecting calls removeBond reflectively on each
 * device. For each device it blocks until a bonded-to-none broadcast arrives or the same timeout
 * expires.
 */
package com.evdazo.android.comm.instruction;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.IBluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.evdazo.IMclHeadsetManager;
import com.evdazo.MclEngineProxy;
import com.evdazo.MclEnvironment;
import com.evdazo.android.comm.util.BluetoothPairingHelper;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

/**
 * Commands other than C and D, compared case-insensitively, leave execute doing nothing.
 */
public class CHPHeadsetPairingInstruction extends AbstractInstruction {
	private String cmd;
	private String macAdr;

	/**
	 * A missing command defaults to C, so an instruction without arguments connects. A missing
	 * address stays null, which for D means every headset known to the headset manager.
	 */
	public CHPHeadsetPairingInstruction(SmartCollection pSmartCollection) {
		super(pSmartCollection);
		cmd = pSmartCollection.safeGetString(1, "C");
		macAdr = pSmartCollection.safeGetString(2, null);
	}

	@Override
	public void execute(Context ctx, MclEnvironment environment) {
		if("C".equalsIgnoreCase(cmd)) {
			doConnect(ctx, environment);
		} else if("D".equalsIgnoreCase(cmd)) {
			if(macAdr == null) {
				doDisconnectAllAudioDevices(ctx, environment);
			} else {
				doDisconnectDevice(ctx, environment, macAdr);
			}
		}
	}

	/**
	 * Every bonded device that matches is handled in turn, and each can block the calling thread
	 * for up to GetPINTimeout.
	 */
	private void doDisconnectDevice(final Context ctx, final MclEnvironment env, final String macAdr) {
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		if (ba != null) {
			Set<BluetoothDevice> bondedDevices = ba.getBondedDevices();
			for(BluetoothDevice bd : bondedDevices) {
				if(BluetoothPairingHelper.match(bd, macAdr)) {
					final Object[] WAIT = new Object[0];
					// device found, try to disconnect
					BroadcastReceiver receiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							final String action = intent.getAction();
							if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
								int newState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
								int oldState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
								// Only a change from bonded to none wakes the waiter. Any other
								// change, such as bonding to none, is ignored, so the wait runs to
								// its timeout.
								if(newState == BluetoothDevice.BOND_NONE && oldState == BluetoothDevice.BOND_BONDED) {
									//We're done
									synchronized (WAIT) {
										WAIT.notify();
									}
								}
							}
						}
					};
					// The receiver is registered before removeBond is invoked, so the resulting
					// broadcast cannot arrive unobserved.
					ctx.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
					// WAIT is held from the invoke until wait releases it, so the receiver's
					// synchronized block cannot run notify before this thread is waiting.
					synchronized (WAIT) {
						try {
							// removeBond is a hidden API, so it is invoked reflectively
							Method m = bd.getClass().getMethod("removeBond", (Class[]) null);
							m.invoke(bd, (Object[])null);
							try {
								// Object.wait takes milliseconds and returns on notify or on
								// timeout; a timeout of 0 means no time limit.
								WAIT.wait(env.GetPINTimeout());
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							ctx.unregisterReceiver(receiver);
						}
					}
				}
			}
		}
	}

	/**
	 * Uses the same removal steps as doDisconnectDevice, but takes its devices from the headset
	 * manager's list with no address filter. If the adapter or the manager is null, nothing is
	 * done.
	 */
	private void doDisconnectAllAudioDevices(final Context ctx, final MclEnvironment env) {
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		//To disconnect a device, we first get the IMclHeadsetManager service
		IMclHeadsetManager hdsMgr = MclEngineProxy.getHeadsetManager();
		if(ba != null && hdsMgr != null) {
			List<BluetoothDevice> headsets = hdsMgr.getAllHeadsets();
			for(BluetoothDevice bd : headsets) {
				final Object[] WAIT = new Object[0];
				// device found, try to disconnect
				BroadcastReceiver receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						final String action = intent.getAction();
						if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
							int newState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
							int oldState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
							if(newState == BluetoothDevice.BOND_NONE && oldState == BluetoothDevice.BOND_BONDED) {
								//We're done
								synchronized (WAIT) {
									WAIT.notify();
								}
							}
						}
					}
				};
				ctx.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
				synchronized (WAIT) {
					try {
						// removeBond is a hidden API, so it is invoked reflectively
						Method m = bd.getClass().getMethod("removeBond", (Class[]) null);
						m.invoke(bd, (Object[])null);
						try {
							WAIT.wait(env.GetPINTimeout());
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						ctx.unregisterReceiver(receiver);
					}
				}
			}
		}
	}

	private void doConnect(Context ctx, MclEnvironment environment) {
		if(isHeadsetConnected(macAdr)) {
			//If connected, we're done
			return;
		}
		BluetoothPairingHelper bph = new BluetoothPairingHelper(macAdr);
		bph.execute(ctx, environment);
		// If pairing did not succeed, the method returns without setting an error here.
		if(bph.PAIRED.get()) {
			//Device is satisfactorily paired.
			ServiceConnection conn = null;
			// The lock is taken before binding so that the receiver's notify has to wait until
			// this thread is inside CONNECTED_WAIT.wait.
			synchronized(CONNECTED_WAIT) {
				try {
					//Bind to the headset profile for the paired device
					BluetoothDevice bd = bph.getPairedDevice();
					conn = associateHeadsetProfile(bd, ctx);
					//Wait until we can confirm that we are connected
					CONNECTED_WAIT.wait(environment.GetPINTimeout());
					// headsetConnected stays false after a timeout, after a failed bind, when ibth
					// was null, or when connect returned false.
					if (!headsetConnected) {
						environment.SetError(1, "Headset not connected");
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// conn is null when bindService failed, and then there is nothing to unbind.
					if(conn != null) {
						ctx.unbindService(conn);
					}
				}
			}
		}

	}
	
	/**
	 * True only if an adapter exists, it is enabled, and the headset profile reports a connection
	 * for some device.
	 */
	public static boolean isBluetoothHeadsetConnected() {
	    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()
	            && mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED;
	}
	
	/**
	 * The first bonded device that matches the address decides the result through its own
	 * isConnected state.
	 */
	public static boolean isHeadsetConnected(String macAdr) {
		// First check for audio profile connection
		if(!isBluetoothHeadsetConnected()) {
			//if no headset profile is connected, nothing more to do
			return false;
		}
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		if (ba != null) {
			Set<BluetoothDevice> bondedDevices = ba.getBondedDevices();
			for(BluetoothDevice bd : bondedDevices) {
				if(BluetoothPairingHelper.match(bd, macAdr)) {
					return bd.isConnected();
				}
			}
		}
		return false;
	}
	
	/**
	 * Monitor shared between doConnect, which waits on it, and the receiver in
	 * associateHeadsetProfile, which notifies it.
	 */
	final Object[] CONNECTED_WAIT = new Object[0];
	private ServiceConnection associateHeadsetProfile(BluetoothDevice pBluetoothDevice, Context ctx) {
		// The device is kept in a field because the receiver needs it when the service callback
		// fires.
		pairedDevice = pBluetoothDevice;
		BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				//Ok, we can now setup the connection between the headset and this device
				synchronized (CONNECTED_WAIT) {
					if(ibth != null) {
						try {
							headsetConnected = ibth.connect(pairedDevice, context.getAttributionSource());
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					// notify runs even when ibth is null, so doConnect wakes at once instead of
					// waiting out the full timeout.
					CONNECTED_WAIT.notify();
				}
			}
		};
		//We need to bind to the headset profile service, so that we can
		//connect to the paired device
		ctx.registerReceiver(receiver, new IntentFilter("HEADSET_INTERFACE_CONNECTED"));
        String serviceName = IBluetoothHeadset.class.getName();
        Intent intent = new Intent(serviceName);
        // An explicit component aims the bind at the HFP service inside the system Bluetooth
        // package.
        intent.setComponent(new ComponentName(
                "com.android.bluetooth",
                "com.android.bluetooth.hfp.HeadsetService"));
        ServiceConnection conn = makeServiceConnection(ctx);
        if (!ctx.bindService(intent, conn,
                Context.BIND_AUTO_CREATE)) {
            // Returning null here means no broadcast is sent, so doConnect waits out the timeout
            // and then reports the error.
            Log.e("HSP FAILED", "Could not bind to Bluetooth HFP Service");
            return null;
        }
        return conn;
	}
	
	/**
	 * These fields are written from service and receiver callbacks and read by doConnect after it
	 * wakes on CONNECTED_WAIT.
	 */
	BluetoothDevice pairedDevice;
	IBluetoothHeadset ibth;
	boolean headsetConnected;

	private ServiceConnection makeServiceConnection(final Context ctx) {
	    ServiceConnection mConnection = new ServiceConnection() {

	        @Override
	        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
	            // Wraps the raw binder into the headset interface so the receiver can call connect
	            // on it.
	            ibth = IBluetoothHeadset.Stub.asInterface(iBinder);
	            Intent i = new Intent();
	            i.setAction("HEADSET_INTERFACE_CONNECTED");
	            ctx.sendBroadcast(i);
	        }

	        @Override
	        public void onServiceDisconnected(ComponentName componentName) {
	            // Clearing ibth makes a later HEADSET_INTERFACE_CONNECTED broadcast skip connect
	            // and only notify.
	            ibth = null;
	        }
	    };
	    return mConnection;
	}

}

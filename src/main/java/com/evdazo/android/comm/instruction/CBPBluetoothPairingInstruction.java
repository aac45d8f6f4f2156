/*
 * Pairs with a Bluetooth device chosen by MAC address or by a name pattern. execute validates
 * input and turns the adapter on if needed, waiting up to three seconds for the state change. It
 * then starts the PIN session and a timeout thread, registers the bReciever field and runs
 * discovery. doPairing blocks on the static WAITER until one of these wakes it: the receiver
 * reports a bond, a failed bond or a discovery that ended without a match, or the abortable or
 * timeout thread fires. The outcome is carried in PAIRED, and execute reports an error when it is
 * still false.
 */
package com.evdazo.android.comm.instruction;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.evdazo.IMclAbortable;
import com.evdazo.MclEnvironment;
import com.evdazo.MclUtils;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.util.StringUtil;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class CBPBluetoothPairingInstruction extends AbstractInstruction {
	private static final String TAG = "MCLDJ-CBP";
	private String macAdress;
	private String pattern;
	/**
	 * Static, so every instance shares it. doPairing waits on it while the receiver, the abortable
	 * and the timeout thread notify it, and each notify wakes a single waiter.
	 */
	private static final Object WAITER[] = new Object[0];
	private BTPairingTimeoutThread btPairingTimeoutThread = null;
	/**
	 * Per instance; only the timeout thread waits on it, as a timed sleep for the PIN timeout.
	 */
	private final Object[] LOCK = new Object[0];
	private IMclAbortable abortable;

	final AtomicBoolean PAIRED = new AtomicBoolean(false);
	/**
	 * Set once any discovered device matches, so a later DISCOVERY_FINISHED does not wake
	 * doPairing while bonding may still be in progress.
	 */
	private volatile boolean matched = false;

	public CBPBluetoothPairingInstruction(SmartCollection params) {
		super(params);
		macAdress = params.safeGetString(1, null);
		pattern = params.safeGetString(2, null);
	}

	/**
	 * Initialised when the instance is created; null on devices without Bluetooth, which execute
	 * reports as an error.
	 */
	BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();

	@Override
	public void execute(final Context ctx, final MclEnvironment theEnv) {
		// At least one selector is needed; when both are given, match uses only the address.
		if (macAdress == null && pattern == null) {
			theEnv.SetError(1, "Missing address or name pattern");
			return;
		}
		// createBond needs API 19, so older versions stop here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			theEnv.SetError(1, "Not supported on this device. KITKAT required (api 19+)");
			return;

		}
		final BluetoothAdapter defaultAdapter = this.defaultAdapter;
		if (defaultAdapter == null) {
			theEnv.SetError(1, "Bluetooth not available");
			return;
		}
		if (!defaultAdapter.isEnabled()) {
			final Object SYNC[] = new Object[0];
			IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);


			BroadcastReceiver bReciever = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Takes SYNC, so this notify can only run once execute has entered wait() and
					// released the lock.
					synchronized (SYNC) {
						final String action = intent.getAction();
						if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
							if (BluetoothAdapter.STATE_OFF == intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
								theEnv.SetError(1, "Fail to enable bluetooth");
								SYNC.notify();
							} else if (BluetoothAdapter.STATE_ON == intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
								Log.d(TAG, Thread.currentThread().getName() + " : Bluetooth enabled");
								SYNC.notify();
							}
						}
					}
				}
			};

			// SYNC is held from before enable() until wait(), so a state broadcast cannot be
			// handled and lost before the wait begins.
			synchronized (SYNC) {
				if (!defaultAdapter.enable()) {
					theEnv.SetError(1, "Cannot enable bluetooth");
					return;
				}
				ctx.registerReceiver(bReciever, intentFilter);
				try {
					// Waits at most 3000 ms. Whether it is woken by either state or by the
					// timeout, the isEnabled check below decides the outcome.
					SYNC.wait(3000);
				} catch (InterruptedException e) {
					Log.e(TAG, Thread.currentThread().getName() + " : Interrupted on waiting bluetooth enabled");
				} finally {
					// The enabling receiver is unregistered in every case, including interruption.
					ctx.unregisterReceiver(bReciever);
				}
				if(!defaultAdapter.isEnabled()) {
					theEnv.SetError(1, "Enabling bluetooth failed");
					return;
				}
			}
		}
		Log.d(TAG, Thread.currentThread().getName() + " : StartComm " + theEnv.GetPINTimeout());
		// Starts the timeout thread and registers the abortable before discovery, so a timeout or
		// an abort can wake doPairing.
		startComm(ctx, theEnv);
		try {
			IntentFilter filterFD = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			filterFD.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			filterFD.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			Log.d(TAG, Thread.currentThread().getName() + " : Register receiver");
			// This is the field receiver, not the local one used while enabling the adapter.
			ctx.registerReceiver(bReciever, filterFD);
			Log.d(TAG, Thread.currentThread().getName() + " : doPairing");
			doPairing(ctx, defaultAdapter, theEnv);
		} finally {
			ctx.unregisterReceiver(bReciever);
			endComm(theEnv);
			if (!PAIRED.get()) {
				theEnv.SetError(1, "Device not paired");
			}
		}
	}

	/**
	 * Holds WAITER while cancelling and starting discovery, so no notify from the receiver can be
	 * lost before wait() releases the lock. With a PIN timeout of 0 there is no timeout thread to
	 * wake it, which leaves only the receiver or an abort.
	 */
	public void doPairing(final Context ctx, final BluetoothAdapter adapter, final MclEnvironment theEnv) {
		Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
		for (BluetoothDevice bondedDevice : bondedDevices) {
			Log.d(TAG, Thread.currentThread().getName() + " : Paired: " + bondedDevice.getName());
		}
		synchronized (WAITER) {
			if (!adapter.cancelDiscovery()) {
				Log.d(TAG, Thread.currentThread().getName() + " : Cancel discovery returned false");
			}
			if (adapter.startDiscovery()) {
				Log.d(TAG, Thread.currentThread().getName() + " : Discovery started... now waiting");

				// Wait progress
				try {
					WAITER.wait();
					Log.d(TAG, Thread.currentThread().getName() + " : Unblock interpretor");
					// Discovery is stopped once an outcome is known, whichever source woke this
					// thread.
					adapter.cancelDiscovery();
				} catch (InterruptedException e) {
					Log.w(TAG, "Interrupted while waiting discovery");
				}
			} else {
				theEnv.SetError(1, "Cannot start discovery");
			}
		}
	}

	private boolean match(BluetoothDevice bdev) {
		if (!StringUtil.isEmpty(macAdress)) {
			// Compared without case or colons, so "aa:bb:cc:dd:ee:ff" equals "AABBCCDDEEFF".
			return macAdress.toUpperCase().replaceAll(":", "").equals(bdev.getAddress().toUpperCase().replaceAll(":", ""));
		}
		// Devices without a name never match a pattern.
		return bdev.getName() != null && MclUtils.CheckPattern(bdev.getName(), pattern);
	}

	private final BroadcastReceiver bReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.d(TAG, Thread.currentThread().getName() + " : Discovered " + device.getName());
				if (match(device)) {
					matched = true;
					// An already bonded match sets PAIRED and wakes doPairing, and the createBond
					// call below still runs for that device.
					if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
						synchronized (WAITER) {
							// Assume the first one is ok
							Log.d(TAG, Thread.currentThread().getName() + " : matching device already paired");
							PAIRED.set(true);
							WAITER.notify();
						}
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						synchronized (WAITER) {
							boolean b = device.createBond();
							Log.d(TAG, Thread.currentThread().getName() + " : createBond for " + device.getName() + " returns " + Boolean.toString(b));
							// When createBond cannot start, doPairing is woken at once and PAIRED
							// keeps its current value.
							if (!b) {
								WAITER.notify();
							}
						}
					}
				}

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				synchronized (WAITER) {
					// Wakes doPairing only when nothing matched and discovery has not restarted;
					// after a match the wait continues until the bond state changes.
					if (!matched && !defaultAdapter.isDiscovering()) {
						WAITER.notify();
					}
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				// -1 marks a missing extra.
				int newBondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
				Log.d(TAG, "ACTION_BOND_STATE_CHANGED: state:" + newBondState + ", previous:" + previousBondState);

				synchronized (WAITER) {
					if (newBondState == BluetoothDevice.BOND_BONDED) {
						Log.d(TAG, "BONDED...");
						PAIRED.set(true);
						WAITER.notify();
					} else if (newBondState == BluetoothDevice.BOND_NONE) {
						// BOND_NONE after BOND_BONDING means the pairing failed, so doPairing is
						// woken; with an unknown previous state it keeps waiting.
						if (previousBondState == -1) {
							Log.d(TAG, "BOND_NONE... but previous state is unknown. Still waiting");
						} else if (previousBondState == BluetoothDevice.BOND_BONDING) {
							Log.d(TAG, "BOND_NONE... previous state was BOUNDING. Abort pairing");
							WAITER.notify();
						}
					} else if (newBondState == BluetoothDevice.BOND_BONDING) {
						Log.d(TAG, "BONDING...");

					}
				}


			}
		}
	};

	/**
	 * The abortable cancels discovery and wakes doPairing; the timeout thread is started before
	 * the PIN session registers the abortable.
	 */
	protected void startComm(final Context ctx, MclEnvironment theEnv) {
		abortable = new IMclAbortable() {
			@Override
			public boolean Abort() {
				defaultAdapter.cancelDiscovery();
				synchronized (WAITER) {
					WAITER.notify();
					return true;
				}
			}
		};
		startNewPairingTimeoutThread(theEnv);

		theEnv.StartPIN(abortable);
	}

	/**
	 * Disabling stops the timeout thread from calling OnPINTimeout later, though it still sleeps
	 * until its wait ends. Abort is called here so discovery is cancelled even when doPairing
	 * returned on its own.
	 */
	protected void endComm(MclEnvironment theEnv) {
		if (btPairingTimeoutThread != null) {
			btPairingTimeoutThread.disable();
			btPairingTimeoutThread = null;
		}
		abortable.Abort();
		theEnv.StopPIN(abortable);
	}

	public void startNewPairingTimeoutThread(MclEnvironment theEnv) {
		btPairingTimeoutThread = new BTPairingTimeoutThread(theEnv);
		btPairingTimeoutThread.start();
	}

	/**
	 * La classe BTPairingTimeoutThread mémorise si un timeout existe et le cas
	 * échéant s'assure de son expiration.
	 *
	 */
	private class BTPairingTimeoutThread extends Thread {
		private boolean disabled = false;

		BTPairingTimeoutThread(MclEnvironment theEnv) {
			this.theEnv = theEnv;
		}

		MclEnvironment theEnv;

		public boolean disable() {
			disabled = true;
			return true;
		}

		/**
		 * Does nothing when the PIN timeout is 0. Otherwise it waits that many milliseconds on
		 * LOCK (30000 means 30 seconds), then, unless disabled, wakes doPairing and reports the
		 * timeout to the environment.
		 */
		public void run() {
			if (theEnv == null || theEnv.GetPINTimeout() == 0)
				return;

			synchronized (LOCK) {
				try {
					LOCK.wait(theEnv.GetPINTimeout());
					if (!disabled) {
						synchronized (WAITER) {
							WAITER.notify();
						}
						Log.d(TAG, Thread.currentThread().getName() + " : CPB aborting: DONE.");
						theEnv.OnPINTimeout();
					}
				} catch (InterruptedException ie) {
				}
			}

		}

	}

	private class BondReceiver extends BroadcastReceiver {

		private final Object wait;

		public BondReceiver(Object wait) {
			this.wait = wait;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}

}

/*
 * Wraps one Bluetooth LE device and keeps the latest decoded readings from its notifications.
 * connect() opens GATT, discovers services, then works through each characteristic of the profile:
 * it writes the config and period characteristics and writes the notification descriptor. Each
 * asynchronous GATT step is made blocking through the shared synchro monitor and syncStatus flag,
 * which the callbacks below set and signal. monitor() retries connect() on a private handler
 * thread, and a disconnect after setup closes GATT and starts monitoring again.
 * onCharacteristicChanged decodes notifications through the profile into theValues, which getValue
 * reads.
 */
package com.evdazo.android.common.util.IoTSensor;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class IoTSensor extends BluetoothGattCallback {
    private static final String TAG = "MCL-IoTSensor";

    /**
     * Milliseconds each blocking step waits for its callback before it counts as failed.
     */
    private int timeOut = 5000;
    private Context mContext = null;
    private BluetoothDevice mDevice = null;
    private BluetoothGatt mGatt = null;
    private IoTSensorProfile mProfile = null;
    /**
     * Handshake for every blocking step: clear syncStatus, start the GATT operation, then wait on
     * synchro. The callback sets syncStatus and calls notifyAll. If no callback arrives within
     * timeOut, syncStatus stays false and the step fails.
     */
    private Object synchro = new Object();
    private boolean syncStatus = false;
    /**
     * Keys are upper-cased value aliases. Callbacks write the map and getValue reads it.
     */
    private Map<String, Object> theValues = new HashMap<>();
    private HandlerThread mBackgroundThread;
    private Handler handler = null;

    IoTSensor(Context context, BluetoothDevice device, IoTSensorProfile profile) {
        mContext = context;
        mDevice = device;
        mProfile = profile;

        /* For polling... */
        mBackgroundThread = new HandlerThread("IOTSensor");
        mBackgroundThread.start();
        handler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * Upper-casing matches the keys stored in onCharacteristicChanged, so "temp" and "TEMP" find
     * the same reading. An alias with no notification yet gives null.
     */
    Object getValue(String name) { return theValues.get(name.toUpperCase()); }
    String read(String name) { return null; }

    /**
     * Synchronized on this, so connect() calls from monitor() and write() run one at a time. mGatt
     * is only set after full setup, so a non-null mGatt means the sensor is ready.
     */
    synchronized boolean connect() {
        Log.d(TAG, "connect");

        if (mDevice == null) {
            return false;
        }
        if (mGatt != null) {
            return true;
        }

        synchronized (synchro) {
            syncStatus = false;
            Log.d(TAG, "connectGatt");
            // autoConnect is false, and this object receives all GATT callbacks.
            BluetoothGatt gatt = mDevice.connectGatt(mContext, false, this);
            if (gatt != null) {
                // wait releases synchro, which lets onConnectionStateChange take it, set
                // syncStatus and wake this thread.
                try { synchro.wait(timeOut); } catch (InterruptedException e) { e.printStackTrace(); }
                // No STATE_CONNECTED callback arrived within timeOut, so the half-open GATT is
                // closed.
                if (!syncStatus) {
                    gatt.close();
                    return false;
                }

                syncStatus = false;
                Log.d(TAG, "discoverServices");
                gatt.discoverServices();
                try { synchro.wait(timeOut); } catch (InterruptedException e) { e.printStackTrace(); }
                if (!syncStatus) {
                    gatt.close();
                    return false;
                }

                Log.d(TAG, "setup sensor");
                // A failed write breaks the loop with syncStatus false, and the check after the
                // loop tears the connection down. A step that is skipped because its getter
                // returned null leaves syncStatus as the previous step set it.
                for (IoTSensorCharacteristic characteristic : mProfile.getCharacteristics()) {
                    BluetoothGattCharacteristic gattCharacteristic = characteristic.getConfiguration(gatt);
                    if ((gattCharacteristic != null) && !syncWriteCharacteristic(gatt, gattCharacteristic)) {
                        break;
                    }

                    gattCharacteristic = characteristic.getPeriod(gatt);
                    if ((gattCharacteristic != null) && !syncWriteCharacteristic(gatt, gattCharacteristic)) {
                        break;
                    }

                    BluetoothGattDescriptor descriptor = characteristic.getNotify(gatt);
                    if (descriptor != null) {
                        if (!syncWriteDescriptor(gatt, descriptor)) {
                            break;
                        }

                        gattCharacteristic = characteristic.getData(gatt);
                        // Local notification delivery is turned on only after the descriptor write
                        // has succeeded.
                        gatt.setCharacteristicNotification(gattCharacteristic, true);
                    }
                }

                // syncStatus holds the result of the last step run, either service discovery or
                // the last write.
                if (!syncStatus) {
                    gatt.disconnect();
                    gatt.close();
                    return false;
                }

                Log.d(TAG, "sensor ready");
                mGatt = gatt;
                return true;
            }
        }

        return false;
    }

    /**
     * Connects on demand. The name is looked up in the profile and the string is sent as the
     * characteristic value in one blocking write.
     */
    boolean write(String characteristic, String data) {
        if (!connect()) {
            return false;
        }

        BluetoothGattCharacteristic gattCharacteristic = mProfile.get(mGatt, characteristic);
        if (gattCharacteristic == null) {
            return false;
        }

        gattCharacteristic.setValue(data);
        return syncWriteCharacteristic(mGatt, gattCharacteristic);
    }


    /**
     * Posts a connect attempt to the handler thread, so the blocking waits never run on the
     * caller's thread. A failed attempt reposts the same runnable after 500 ms, so it retries
     * until connect() succeeds.
     */
    public boolean monitor() {
        Runnable rr = new Runnable() {
            @Override
            public void run() {
                if (connect() == false) {
                    Log.d(TAG, "IoT Connect failed");
                    handler.postDelayed(this, 500);
                }
                Log.d(TAG, "IoT Connectected");
            }
        };
        handler.post(rr);

        return true;
    }

    /**
     * Returns false at once if the write cannot be queued. Otherwise it returns the status that
     * onCharacteristicWrite set, or false on timeout.
     */
    private boolean syncWriteCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (gatt == null) {
            return false;
        }
        synchronized (synchro) {
            syncStatus = false;
            if (gatt.writeCharacteristic(characteristic)) {
                try {
                    synchro.wait(timeOut);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return syncStatus;
            }
            return false;
        }
    }

    /**
     * Same handshake as syncWriteCharacteristic, but for descriptors. It expects a non-null gatt.
     */
    public boolean syncWriteDescriptor(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
        synchronized (synchro) {
            syncStatus = false;
            if (gatt.writeDescriptor(descriptor)) {
                try { synchro.wait(timeOut); } catch (InterruptedException e) { e.printStackTrace(); }
                return syncStatus;
            }

            return false;
        }
    }

    /* BluetoothGattCallback */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.d(TAG, "onConnectionStateChange " + newState);
        super.onConnectionStateChange(gatt, status, newState);
        // Wakes connect(), which is waiting after connectGatt.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            synchronized (synchro) {
                syncStatus = true;
                synchro.notifyAll();
            }
        }
        else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (mGatt != null) {
                mGatt.close();
                mGatt = null;
                monitor();
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.d(TAG, "onCharacteristicRead");
        super.onCharacteristicRead(gatt, characteristic, status);
        // Read callbacks report success whatever the status value is.
        synchronized (synchro) {
            syncStatus = true;
            synchro.notifyAll();
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.d(TAG, "onCharacteristicWrite");
        super.onCharacteristicWrite(gatt, characteristic, status);
        synchronized (synchro) {
            // Unlike the read callbacks, a write counts as done only on GATT_SUCCESS.
            syncStatus = (status == BluetoothGatt.GATT_SUCCESS);
            synchro.notifyAll();
        }
    }
    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Log.d(TAG, "onDescriptorRead");
        super.onDescriptorRead(gatt, descriptor, status);
        synchronized (synchro) {
            syncStatus = true;
            synchro.notifyAll();
        }
    }
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Log.d(TAG, "onDescriptorWrite");
        super.onDescriptorWrite(gatt, descriptor, status);
        synchronized (synchro) {
            syncStatus = (status == BluetoothGatt.GATT_SUCCESS);
            synchro.notifyAll();
        }
    }
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Log.d(TAG, "onServicesDiscovered");
        super.onServicesDiscovered(gatt, status);
        synchronized (synchro) {
            syncStatus = (status == BluetoothGatt.GATT_SUCCESS);
            synchro.notifyAll();
        }
    }
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // parse returns null when the characteristic is not in the profile or has no value
        // templates.
        IoTSensorValue[] values = mProfile.parse(characteristic);
        if (values == null) {
            return;
        }
        for (IoTSensorValue value : values) {
            // Slots of values with an unknown type stay empty
            if (value == null) {
                continue;
            }
            theValues.put(value.getName().toUpperCase(), value.getValue());
        }
    }
}

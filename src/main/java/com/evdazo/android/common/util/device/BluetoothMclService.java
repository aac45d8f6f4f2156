/*
 * Opens and manages one RFCOMM link to a given Bluetooth device. It can pair the device first with
 * a PIN, then exposes incoming bytes through a selector and sends outgoing bytes through write and
 * flush. connect drops any earlier attempt or link and runs pairing through reflected device
 * methods and two broadcast receivers. ConnectionMaker then blocks on the socket connect, and on
 * success connected builds a SocketHolder and moves the state to STATE_CONNECTED. SocketHolder
 * starts a BTReaderThread that copies socket input, one byte at a time, into a pipe whose source
 * is registered on read_selector. mState, mSocketHolder, read_selector and pipe are shared by the
 * inner classes and the public methods.
 */
package com.evdazo.android.common.util.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.evdazo.android.MclAndroidApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class BluetoothMclService {
    /**
     * Fixed service UUID used for both the secure and the insecure socket, so it decides which
     * service record is looked up on the remote device.
     */
    public final UUID BT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter mAdapter;
    private final BluetoothDevice mBluetoothDevice;

    /**
     * A new Selector is opened each time a SocketHolder is built, so callers of getReadSelector
     * must fetch it again after every reconnect.
     */
    private Selector read_selector;
    /**
     * Also replaced per SocketHolder, and set to null by SocketHolder.cancel.
     */
    private Pipe pipe;

    /**
     * Moves from NONE to CONNECTING in connect, to CONNECTED in connected, and back to NONE
     * through connectionFailed or disconnect.
     */
    private int mState;
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device

    private ConnectionMaker connectionMaker;
    private SocketHolder mSocketHolder;
    /**
     * A null or empty pin turns off both pairing and the secure socket in connect.
     */
    private final String pin;

    private static final String TAG = "MclDroidJava-CDP";

    public BluetoothMclService(BluetoothDevice bluetoothDevice, String pin) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothDevice = bluetoothDevice;
        this.pin = pin;
        mState = STATE_NONE;
    }

    private void setState(int state) {
        Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;
    }

    public int getState() {
        return mState;
    }

    /**
     * Blocks the caller through the pairing wait of up to 13 s and the socket connect, and returns
     * true only if connected moved the state to STATE_CONNECTED. For example, an unbonded device
     * with pin "1234" is paired first, and a FAILED result returns false without opening a socket.
     * An already bonded device skips pairing and goes straight to a secure socket. An IOException
     * from creating the socket propagates before the state becomes CONNECTING.
     */
    public boolean connect(Context context, int timeoutInMS) throws IOException {
        Log.d(TAG, "connect to: " + mBluetoothDevice);
        // An attempt still in progress is stopped by closing its socket.
        if (mState == STATE_CONNECTING) {
            if (connectionMaker != null) {
                connectionMaker.cancel();
                connectionMaker = null;
            }
        }

        // Cancelling the old holder stops its reader thread and closes its pipe and socket before
        // the new link is built.
        if (mSocketHolder != null) {
            mSocketHolder.cancel();
            mSocketHolder = null;
        }

        // Pairing runs only for a device outside the bonded set, and only when a non-empty pin
        // exists.
        boolean doPairing = mAdapter.getBondedDevices().contains(mBluetoothDevice) ? false : true;
        boolean setPin = (pin != null && pin.length() > 0) ? true : false;

        if (doPairing && setPin) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override public void run() {
                    Toast.makeText(MclAndroidApplication.applicationContext, "Pairing...", Toast.LENGTH_LONG).show();
                }
            });
            // Only FAILED stops here; PAIRED, UNSECURE and MAYBE_UNSECURE all continue to the
            // connection below, which uses a secure socket because setPin is true.
            final PAIRING_RESULT pairingResult = doThePairing(context);
            if (pairingResult == PAIRING_RESULT.FAILED) {
                setState(STATE_NONE);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MclAndroidApplication.applicationContext, "Pairing fail", Toast.LENGTH_LONG).show();
                    }
                });
                return false;
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String msg = "paired!";
                        if (pairingResult == PAIRING_RESULT.UNSECURE)
                            msg = "remote device don't require pairing";
                        else if (pairingResult == PAIRING_RESULT.MAYBE_UNSECURE)
                            msg = "attempt unsecure connection";

                        Toast.makeText(MclAndroidApplication.applicationContext, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        try {
            // The secure flag is setPin, so a pin gives a secure socket and no pin an insecure
            // one, whether or not pairing ran.
            connectionMaker = new ConnectionMaker(mBluetoothDevice, setPin);
            setState(STATE_CONNECTING);
            connectionMaker.doConnection();
            // doConnection catches IOException itself and sets STATE_NONE through
            // connectionFailed, so the state is the only success signal.
            return mState != STATE_CONNECTED ? false : true;
        } finally {
            // Cleared on every exit so that a later connect or disconnect never closes the socket
            // through this finished attempt; after success that socket belongs to mSocketHolder.
            connectionMaker = null;
        }
    }

    /**
     * Null before the first successful link; the key for the pipe source becomes readable once the
     * reader thread has copied bytes in.
     */
    public Selector getReadSelector() {
        return read_selector;
    }

    enum PAIRING_RESULT {PAIRED, UNSECURE, MAYBE_UNSECURE, FAILED}

    /**
     * Starts bonding and waits for its outcome. The timeout flag starts true and only a BONDED or
     * NONE broadcast clears it, so 13000 ms with neither yields MAYBE_UNSECURE. Otherwise the
     * device's bond state decides: NONE gives UNSECURE, BONDED gives PAIRED, and anything else,
     * such as BONDING, gives FAILED. Reflection errors are logged and fall through to that same
     * bond state check.
     */
    private PAIRING_RESULT doThePairing(final Context context){

        if (!mAdapter.getBondedDevices().contains(mBluetoothDevice)) {
            Log.d("MclDroidJava-BT", "Target device (" + mBluetoothDevice.getAddress() + ") not paired... trying to pair it");

            // The empty array serves only as the lock and wait/notify monitor shared with the bond
            // receiver.
            final Object[] BOND_STATE_MONITOR = new Object[]{};
            final boolean doSetPin = (pin != null && pin.length() > 0) ? true : false;
            final AtomicBoolean timeOutOcuured = new AtomicBoolean(true);

            BroadcastReceiver bondBroadcastReceiver = getBondingBroadcastReceiver(BOND_STATE_MONITOR, doSetPin, timeOutOcuured);
            BroadcastReceiver pairingRequestBroadcastReceiver = getPairingRequestBroadcastReceiver();
            // register for broadcasts on BluetoothDevice.ACTION_BOND_STATE_CHANGED
            context.registerReceiver(bondBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
            // Receivers registered without a handler get onReceive on the main thread, so the wait
            // below can end early only when this method runs on another thread.
            context.registerReceiver(pairingRequestBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));

            try {
                // createBond is looked up by name on the device's runtime class; a false return
                // means bonding could not start.
                Method createBond = mBluetoothDevice.getClass().getMethod("createBond");
                Boolean result = (Boolean) createBond.invoke(mBluetoothDevice);
                Log.d("MclDroidJava-BT", "createBond result:" + result + " for device:" + mBluetoothDevice.getAddress());
                if (result) {
                    synchronized (BOND_STATE_MONITOR) {
                        Log.d("MclDroidJava-BT", "Waiting for createBondResponse... "+mBluetoothDevice.getAddress());
                        // wait releases the monitor, letting the bond receiver enter its
                        // synchronized block and call notifyAll.
                        BOND_STATE_MONITOR.wait(13000);
                    }

                    if (timeOutOcuured.get()) {
                        //maybe its the unsecure version
                        return PAIRING_RESULT.MAYBE_UNSECURE;
                    }
                    // a bond message arrived: the resulting bond state decides below
                }
                else
                {
                    return PAIRING_RESULT.FAILED;
                }
            }
            catch (Exception ex){
                Log.e("MclDroidJava-BT", ex.getMessage());
            }
            finally {
                // Runs on every path, including the early returns, so neither receiver outlives
                // this call.
                context.unregisterReceiver(bondBroadcastReceiver);
                context.unregisterReceiver(pairingRequestBroadcastReceiver);
            }
        }

        // Reads the device's current bond state rather than the broadcast value, which also covers
        // a device that became bonded after connect's own check.
        if (mBluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE)
        {
            //got by unsecure bond BT message
            return PAIRING_RESULT.UNSECURE;
        }
        else if (mBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED)
        {
            //got by secure bond BT message
            return PAIRING_RESULT.PAIRED;
        }

        return PAIRING_RESULT.FAILED;
    }

    /**
     * Answers a pairing request by supplying the PIN and then confirming, both through reflection;
     * the intent's contents are not read.
     */
    private BroadcastReceiver getPairingRequestBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                setPin();
                setPairingConfirmationTrue();
            }
        };
    }

    /**
     * BONDED and NONE count as final outcomes: they clear the timeout flag and wake the waiter.
     * BONDING, and any other value such as -2 when the extra is missing, is only logged, so the
     * wait goes on.
     */
    private BroadcastReceiver getBondingBroadcastReceiver(final Object BOND_STATE_MONITOR, final boolean doSetPin, final AtomicBoolean timoutOccurs) {
        return new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                synchronized (BOND_STATE_MONITOR) {
                    int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -2);
                    if (state == BluetoothDevice.BOND_BONDED) {
                        Log.d("MclDroidJava-BT", "bondBrodcastReceiver BONDED ! "+mBluetoothDevice.getAddress());
                        timoutOccurs.set(false);
                        BOND_STATE_MONITOR.notifyAll();
                    } else if (state == BluetoothDevice.BOND_BONDING) {
                        Log.d("MclDroidJava-BT", "bondBrodcastReceiver BONDING ! "+mBluetoothDevice.getAddress());
                    } else if (state == BluetoothDevice.BOND_NONE) {
                        Log.d("MclDroidJava-BT", "bondBrodcastReceiver NONE ! "+mBluetoothDevice.getAddress());
                        timoutOccurs.set(false);
                        BOND_STATE_MONITOR.notifyAll();
                    } else {
                        Log.d("MclDroidJava-BT", "bondBrodcastReceiver Unknown state !!! " + state+"      "+mBluetoothDevice.getAddress());
                    }
                }
            }
        };
    }

    /**
     * Builds the SocketHolder, which starts reading at once, before switching to CONNECTED, so
     * write and flush always find a holder when they see STATE_CONNECTED. An IOException here is
     * caught in doConnection and handled as a failed connection.
     */
    public void connected(BluetoothSocket socket, BluetoothDevice device, final String socketType) throws IOException {
        Log.d(TAG, "connected, Socket Type:" + socketType);

        mSocketHolder = new SocketHolder(socket, socketType);
        setState(STATE_CONNECTED);
    }

    /**
     * Can be called in any state: each part is closed only if present, and the state always ends
     * at STATE_NONE.
     */
    public void disconnect() {
        Log.d(TAG, "disconnect");
        if (connectionMaker != null) {connectionMaker.cancel(); connectionMaker = null;}
        if (mSocketHolder != null) {mSocketHolder.cancel(); mSocketHolder = null;}
        setState(STATE_NONE);
    }

    /**
     * The holder is read under the lock on this and written to outside it; calls made while not
     * connected are dropped without notice.
     */
    public void write(byte[] out) {
        SocketHolder ct;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            ct = mSocketHolder;
        }
        ct.write(out);
    }

    /**
     * Besides flushing output, this discards any inbound bytes not yet read from the pipe.
     */
    public void flush() {
        SocketHolder ct;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            ct = mSocketHolder;
        }
        ct.flush();
    }

    /**
     * The toast is posted to the main looper because Toast must be shown from a looper thread.
     */
    private void connectionFailed() {
        setState(STATE_NONE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                Toast.makeText(MclAndroidApplication.applicationContext, "Bluetooth connection failed", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The pin is encoded in the platform default charset, so "1234" becomes four bytes. A missing
     * method or a failed invoke is only logged.
     */
    private void setPin() {
        if (pin == null || pin.length() == 0) return;
        try {
            byte[] passkey = pin.getBytes();
            Method setPin = mBluetoothDevice.getClass().getMethod("setPin", byte[].class);
            setPin.invoke(mBluetoothDevice, new Object[] {passkey});
            Log.e("MclDroidJava-BT", "setPin");
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Log.e("MclDroidJava", "Failed to set pin code", e);
        }
    }

    private boolean cancelPairingUserInput() {
        try {
            Method setPin = mBluetoothDevice.getClass().getMethod("cancelPairingUserInput");
            boolean result = (boolean) setPin.invoke(mBluetoothDevice);
            Log.e("MclDroidJava-BT", "cancelPairingUserInput");
            return result;
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Log.e("MclDroidJava", "Failed to cancelPairingUserInput", e);
            return false;
        }
    }

    /**
     * Returns the reflected call's boolean result, or false if the method is missing or the call
     * fails.
     */
    private boolean setPairingConfirmationTrue() {
        try {
            Method setPairingConfirmation = mBluetoothDevice.getClass().getMethod("setPairingConfirmation", boolean.class);
            boolean result = (boolean) setPairingConfirmation.invoke(mBluetoothDevice, true);
            Log.e("MclDroidJava-BT", "setPairingConfirmation:"+true);
            return result;
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Log.e("MclDroidJava", "Failed to setPairingConfirmation", e);
            return false;
        }
    }

    /**
     * Owns the socket during one connection attempt; the constructor only creates the secure or
     * insecure socket and does not connect it.
     */
    private class ConnectionMaker {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;
        private String mSocketType;

        public ConnectionMaker(BluetoothDevice bdevice, boolean secure) throws IOException {
            BluetoothSocket tmp = null;
            mmDevice = bdevice;
            mSocketType = secure ? "Secure" : "Insecure";
            if (secure) {
                tmp = bdevice.createRfcommSocketToServiceRecord(BT_UUID);
            } else {
                tmp = bdevice.createInsecureRfcommSocketToServiceRecord(BT_UUID);
            }
            mmSocket = tmp;
        }

        public void doConnection(){
            final Handler handler = new Handler(Looper.getMainLooper());
            Log.i(TAG, "BEGIN connectionMaker SocketType:" + mSocketType);
            // Discovery is cancelled first because an ongoing discovery slows down a connection
            // attempt.
            mAdapter.cancelDiscovery();
            try {
                // A newly created socket is not yet connected, so this branch normally runs; if it
                // were skipped, connected would never be called and connect would return false.
                if (!mmSocket.isConnected()) {
                    handler.post(new Runnable() {
                        @Override public void run() {
                            Toast.makeText(MclAndroidApplication.applicationContext, "Connecting...", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Blocks until the link is up or an IOException is thrown.
                    mmSocket.connect();
                    handler.post(new Runnable() {
                        @Override public void run() {
                            Toast.makeText(MclAndroidApplication.applicationContext, "Connected !", Toast.LENGTH_SHORT).show();
                        }
                    });
                    connected(mmSocket, mmDevice, mSocketType);
                }
            } catch (IOException e) {
                handler.post(new Runnable() {
                    @Override public void run() {
                        Toast.makeText(MclAndroidApplication.applicationContext, "Connection error", Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "unable to connect() " + mSocketType + " socket during connection failure", e);
                try {
                    // The failed socket is closed before connectionFailed resets the state, which
                    // makes connect return false.
                    mmSocket.close();
                } catch (IOException e2) {
                    Log.e(TAG, "unable to close() " + mSocketType + " socket during connection failure", e2);
                }
                connectionFailed();
            }
        }

        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect " + mSocketType + " socket failed", e);
            }
        }
    }

    /**
     * Owns the connected socket, its output stream and the reader thread, and installs a fresh
     * pipe and selector in the outer fields.
     */
    private class SocketHolder {
        private final BluetoothSocket mmSocket;
        private final OutputStream mmOutStream;
        private BTReaderThread readerThread;

        public SocketHolder(BluetoothSocket socket, String socketType) throws IOException {
            Log.d(TAG, "create SocketHolder: " + socketType);
            read_selector = Selector.open();
            pipe = Pipe.open();
            // The source must be non-blocking both to register with a Selector and so that flush
            // can drain it without blocking.
            pipe.source().configureBlocking(false);
            pipe.source().register(read_selector, SelectionKey.OP_READ);

            // The reader starts before the output stream is fetched, so incoming bytes may reach
            // the pipe immediately.
            readerThread = new BTReaderThread(pipe, socket);

            mmSocket = socket;
            readerThread.start();
            OutputStream tmpOut = null;

            // Get the BluetoothSocket output stream
            try {
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "temp sockets not created", e);
            }
            // Stays null if getOutputStream failed.
            mmOutStream = tmpOut;
        }

        public void write(byte[] buffer) {
            try {
                // Each buffer is flushed right away, so bytes go out without a separate flush
                // call.
                mmOutStream.write(buffer);
                mmOutStream.flush();
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        public void flush(){
            try {
                // In the drain below, the non-blocking source returns 0 once nothing is pending
                // and -1 once closed, and either ends the loop. Each pass reads into a fresh
                // 8192-byte buffer, so 10000 pending bytes take two reads plus a final read of 0.
                mmOutStream.flush();
                // discard everything pending in the pipe
                while(pipe.source().read(ByteBuffer.allocate(8192))>0) { }
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        /**
         * Order of steps: set the abort flag, then close both pipe ends so the reader's next pipe
         * write fails, which also cancels the source's key on read_selector. Then close the
         * socket, which ends the reader's blocked read with an IOException.
         */
        public void cancel() {
            try {
                readerThread.abort();
                pipe.sink().close();
                pipe.source().close();
                pipe = null;
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

    /**
     * The abort flag is checked only between bytes, so a thread blocked in read stops only when a
     * byte arrives or the socket is closed.
     */
    private class BTReaderThread extends Thread {
        private Pipe pipe;
        private BluetoothSocket bluetoothSocket;
        private boolean aborted = false;

        public BTReaderThread(Pipe pipe, BluetoothSocket bluetoothSocket) {
            this.pipe = pipe;
            this.bluetoothSocket = bluetoothSocket;
        }

        void abort() {
            this.aborted = true;
        }

        @Override public void run() {
            Pipe.SinkChannel sinkChannel = pipe.sink();
            while(!aborted) {
                byte[] b = new byte[1];
                try {
                    // With a one-byte array, read blocks until it returns 1, or returns -1 at end
                    // of stream.
                    if (bluetoothSocket.getInputStream().read(b) == -1) return; //eof of stream
                } catch (IOException e) {
                    return;
                }
                try {
                    // The sink is in its default blocking mode, so if nobody drains the source,
                    // the pipe fills and this write blocks, stalling socket reads.
                    sinkChannel.write(ByteBuffer.wrap(b));
                } catch (IOException e) {
                    return;
                }
            }
        }
    }

    /**
     * Returns null when there is no link; writes through this stream skip the state check that
     * write performs.
     */
    public OutputStream getOutputStream() {
        return mSocketHolder == null ? null : mSocketHolder.mmOutStream;
    }
}

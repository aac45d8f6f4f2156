/*
 * Drives a Zebra printer over a Bluetooth LE link through the auxiliary-device connect, write,
 * print and disconnect calls. setAddress fills in the MAC address and an optional idle timeout.
 * doConnect opens the link and then builds a ZebraPrinter, and isConnected reports on that
 * printer. Connect, write and print each cancel any pending auto-disconnect first and schedule a
 * new one on success, so the link closes only after the timeout passes with no activity.
 */
package com.evdazo.android.comm.auxdevice;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.comm.device.instruction.CDIInstruction;
import com.evdazo.android.comm.device.instruction.CDPInstruction;
import com.zebra.sdk.btleComm.BluetoothLeConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Auxiliary system for Zebra printer via Bluetooth LE.
 */
public class ZebraLePrinterAux extends AbstractAux {

    private static final String TAG = "ZebraLePrinterAux";

    /**
     * Idle time in seconds before the link closes automatically; 0 turns auto-disconnect off, and
     * setAddress only ever replaces it with a positive value.
     */
    private long autoDisconnectTimeout = 0;
    /**
     * Bound to the main looper, so the delayed disconnect runs on the main thread whichever thread
     * made the last call.
     */
    private Handler autoDisconnectHandler = new Handler(Looper.getMainLooper());

    private String macAddress;
    private Connection printerConnection;
    private ZebraPrinter printer;

    /**
     * Returned by getOutputStream and discards every byte written to it; doWrite sends through
     * printerConnection.write instead.
     */
    private OutputStream dummy = new OutputStream() {
        @Override
        public void write(int i) throws IOException {
            // Do nothing.
        }
    };

    public ZebraLePrinterAux(String type, String address) {
        super(AUX_TYPE.ZLEPRINTER, type, address);
        try {
            setAddress(type);
        } catch (InvalidAuxAddress invalidAuxAddress) {
            Log.e(TAG, type + " is not a valid BT address");
        }
    }

    @Override
    public void doConnect(int timeout) throws IOException {
        cancelAutoDisconnect();
        printerConnection = null;
        printerConnection = new BluetoothLeConnection(macAddress,
                MclAndroidApplication.getAppContext());

        try {
            printerConnection.open();
        } catch (ConnectionException e) {
            // After a failed open, waits one second, then closes and clears both connection fields
            // before reporting the error.
            safeSleep(1000);
            doDisconnect();

            throw new IOException(e.getMessage(), e);
        }
        // Covers the case where open returns without an exception but the link is not up.
        if (printerConnection == null || !printerConnection.isConnected()) {
            throw new IOException("Connection to printer closed unexpectedly");
        }

        // The printer field is set only after the control language query succeeds, so isConnected
        // stays false for a half-built connection.
        try {
            ZebraPrinter printer = ZebraPrinterFactory.getInstance(printerConnection);
            printer.getPrinterControlLanguage();//TODO is this specific call necessary to create specific printer ?
            this.printer = printer;
        } catch (ConnectionException | ZebraPrinterLanguageUnknownException e) {
            // This is the field, because the local from the try block is out of scope here;
            // clearing it keeps isConnected false.
            printer = null;
            safeSleep(1000);
            doDisconnect();

            throw new IOException(e.getMessage(), e);
        }

        // The idle countdown starts only once the connection is fully usable.
        scheduleAutoDisconnect();
    }

    @Override
    public void doDisconnect() throws IOException{
        cancelAutoDisconnect();
        if (printerConnection != null) {
            try {
                printerConnection.close();
            } catch (ConnectionException e) {
                throw new IOException(e);
            } finally {
                // The finally block clears both fields even when close throws, so the next
                // doConnect starts clean while the caller still sees the failure.
                printerConnection = null;
                printer = null;
            }
        }
    }

    /**
     * Same teardown as doDisconnect, except that a ConnectionException from close is swallowed, so
     * on the write error paths the original error is the one reported.
     */
    public void forceDisconnect() throws IOException {
        cancelAutoDisconnect();
        if (printerConnection != null) {
            try {
                printerConnection.close();
            } catch (ConnectionException e) {
                // Do not bother with exception: we try to disconnect silently before next connection.
            } finally {
                printerConnection = null;
                printer = null;
            }
        }
    }


    @Override
    public void doRead(int length, CDIInstruction instruction) throws IOException {
        //TODO is zebra printer readable on BT LE ?
    }

    @Override
    public void doWrite(byte[] data, int flags) throws IOException {
        cancelAutoDisconnect();
        if (printerConnection == null) {
            Log.w(TAG, "Attempt to send data to Zebra printer... but printerConnection is null");
            throw new IOException("Fail to send data to printer. It is not connected.");
        }
        try {
            printerConnection.write(data);
        } catch(NullPointerException e) {
            // printerConnection != null but printerConnection.is... == null is internal NullPointerException ?
            forceDisconnect();
            throw new IOException("Printer may be off or out of range ?", e);
        } catch (Exception e) {
            // Any write failure drops the link, so later writes fail with the not-connected
            // IOException until doConnect runs again.
            forceDisconnect();
            throw new IOException(e);
        }
        scheduleAutoDisconnect();
    }

    @Override
    public void doPrint(byte[] data, CDPInstruction instruction, int copies) throws IOException {
        cancelAutoDisconnect();
        expandAndSend(instruction.getMclEnvironment(), data, instruction.isReplaceAmpersand(),
                instruction.isReplaceBackSlash(), instruction.isAddCr(), instruction.isAddLf(), this, copies);

        scheduleAutoDisconnect();
    }

    private void scheduleAutoDisconnect() {
        if (autoDisconnectTimeout > 0) {
            // postDelayed takes milliseconds, so a 30-second timeout becomes a 30000 ms delay.
            autoDisconnectHandler.postDelayed(() -> {
                try {
                    doDisconnect();
                } catch (IOException e) {
                    Log.e(TAG, "Fail to auto disconnect", e);
                }
            }, autoDisconnectTimeout * 1000);
        }
    }

    private void cancelAutoDisconnect() {
        // A null token removes every pending callback and message on this handler, not just the
        // last one posted.
        autoDisconnectHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isConnected() {
        // True only after doConnect has built the printer; isOpened checks the underlying link
        // instead.
        return printer != null;
    }

    @Override
    public String getAddress() {
        return macAddress;
    }

    @Override
    public void setAddress(String addr) throws InvalidAuxAddress {
        if (addr == null) {
            return;
        }
        if (addr.length() == 0) {
            return;
        }

        // An input of ";" alone splits to an empty array, which the length check skips.
        String[] items = addr.split(";");
        if (items.length > 0) {
            addr = items[0];
            addr = BlueToothAux.insertDoubleDotIfNeeded(addr);
            // checkBluetoothAddress accepts only upper-case, colon-separated form, so the first
            // field is upper-cased and its dots become colons.
            addr = addr.toUpperCase(Locale.ENGLISH).replace('.', ':');
            if (!BluetoothAdapter.checkBluetoothAddress(addr)) {
                // An invalid address clears macAddress without throwing InvalidAuxAddress.
                this.macAddress = null;// TODO throw exception ?
            } else {
                this.macAddress = addr;
            }
        }

        // The third field, when present, is the idle timeout in seconds, and the second field is
        // ignored. A non-numeric value makes Long.parseLong throw NumberFormatException, and zero
        // or a negative value keeps the previous timeout.
        if (items.length > 2) {
            long timeout = Long.parseLong(items[2]);
            if (timeout > 0) {
                this.autoDisconnectTimeout = timeout;
            }
        }
    }

    @Override
    public boolean close() {
        try {
            doDisconnect();
        } catch (IOException e) {
            Log.e(TAG, "Fail to close");
        }
        // Returns true even when the disconnect fails; the failure is only logged.
        return true;
    }

    @Override
    public void wakeup() {
    }

    @Override
    public void safeClose() {
    }

    @Override
    public boolean isOpened() {
        return printerConnection != null && printerConnection.isConnected();
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return dummy;
    }

    /**
     * Blocks the calling thread for delay milliseconds; an interrupt cuts the sleep short and only
     * prints the stack trace.
     */
    public static void safeSleep(int delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}

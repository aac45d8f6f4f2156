/*
 * Connects to a Bluetooth device given as "MAC;PIN" and runs every connect, read, write and flush
 * through a BluetoothMclService built from that address. setAddress must succeed before any I/O
 * can work. It checks and normalizes the MAC, keeps the optional PIN and creates the service.
 * Until then, each operation sets an error message or returns false instead of throwing. Reads
 * pass the service's read selector to the inherited readAndStore, and prints are expanded by
 * expandAndSend and then flushed. close, abort, resetConnection and safeClose each end in
 * service.disconnect().
 */
package com.evdazo.android.comm.auxdevice;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.util.Log;

import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.comm.device.instruction.CDIInstruction;
import com.evdazo.android.comm.device.instruction.CDPInstruction;
import com.evdazo.android.common.util.device.BluetoothMclService;
import com.evdazo.listener.ActivityResultListener;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class BlueToothAux extends AbstractAux implements ActivityResultListener {
    public static final int REQUEST_ENABLE_BT = 1238;
    private String   macAddress;
    private String 	 pinCode;
    private BluetoothMclService bluetoothMclService;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set by onActivityResult to true whenever the returned result code is anything other than
     * RESULT_OK.
     */
    private final AtomicBoolean isBluetoothRejectedByUser = new AtomicBoolean(false);

    public BlueToothAux(String name, String address){
        super(AUX_TYPE.BTVCOMM, name, address);
        // The adapter is fetched before setAddress runs, because setAddress uses it to resolve the
        // remote device.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // The name argument is parsed as the "MAC;PIN" address. An invalid value is only
            // logged and leaves the service null, so later calls report "not connected" errors.
            setAddress(name);
        } catch (InvalidAuxAddress e) {
            Log.e("MclDroidJava", name+" is not a valid BT address");
        }
    }

    // service states: 2 = connecting, 3 = connected
    @Override
    public boolean isConnected() {
        return bluetoothMclService!=null && bluetoothMclService.getState()== 3;
    }
    @Override
    public boolean isConnecting() {
        return bluetoothMclService!=null && bluetoothMclService.getState()== 2;
    }

    @Override
    public void doConnect(int timeoutConnect) throws IOException {
        if(bluetoothMclService==null){
            this.setErrorMessage("Bluetooth not available");
            return;
        }
        // On a successful connect the inherited buffer is cleared, so bytes left from an earlier
        // session are not returned by the next read.
        if(bluetoothMclService.connect(CommPlugin.getInstance().getCurrentContext(),timeoutConnect)) {
            // empty buffer to store data read from BT
            getInternalBuffer().clear();
        }else{
            // A failure is reported only through setErrorMessage, not by throwing, so callers must
            // check the error state.
            this.setErrorMessage("Bluetooth pairing/connection failed");
            return;
        }
    }

    @Override
    public void doDisconnect() {
        if(bluetoothMclService==null)
            return;
        bluetoothMclService.disconnect();
    }

    @Override
    public void doFlush() {
        try {
            // Runs the inherited flush first. Any IOException is only logged, because this
            // override declares none.
            super.doFlush();
        } catch (IOException e) {
            Log.wtf("MCLDJ","IOException can't be thrown here",e);
        }

        if(bluetoothMclService==null){
            this.setErrorMessage("not connected. (address maybe invalid)");
            return;
        }
        bluetoothMclService.flush();
    }

    @Override
    public void doRead(int timeout_read, CDIInstruction currentInstruction) throws IOException{
        // A null read selector is treated the same as a missing service.
        if(bluetoothMclService==null || bluetoothMclService.getReadSelector()==null){
            this.setErrorMessage("not connected. (address maybe invalid)");
            return;
        }

        // Hands the instruction's start and stop delimiters, target variable, maximum length
        // (narrowed to int) and timeout to the inherited readAndStore.
        readAndStore(bluetoothMclService.getReadSelector(), currentInstruction.getStartString(), currentInstruction.getStopString(),currentInstruction.getDataRead(), (int) currentInstruction.getMaxLenght(), timeout_read);
    }

    @Override
    public void doWrite(byte[] data, int timeout) {
        if(bluetoothMclService==null){
            this.setErrorMessage("not connected. (address maybe invalid)");
            return;
        }
        // Data is written only in the connected state 3. In the connecting state it is dropped and
        // an error message is set.
        if(bluetoothMclService.getState()==3) {
            bluetoothMclService.write(data);
        }else{
            this.setErrorMessage("not connected (yet ?)");
        }

    }


    @Override
    public void doPrint(byte[] data, CDPInstruction currentPrintInstruction, int timeout_write) throws IOException {
        if(bluetoothMclService==null){
            this.setErrorMessage("not connected. (address maybe invalid)");
            return;
        }
        // Passes this aux as the target of the expansion, then flushes with doFlush.
        expandAndSend(currentPrintInstruction.getMclEnvironment(),data, currentPrintInstruction.isReplaceAmpersand(), currentPrintInstruction.isReplaceBackSlash(), currentPrintInstruction.isAddCr(), currentPrintInstruction.isAddLf(), this, timeout_write);
        doFlush();
    }

    @Override
    public boolean isOpened() { return bluetoothMclService!=null && bluetoothMclService.getState()== 3;}
    @Override
    public boolean close() {
        // Returns true without doing anything when the device has no Bluetooth adapter or no
        // service was ever created.
        if (BluetoothAdapter.getDefaultAdapter() == null) return true;
        if(bluetoothMclService == null) return true;
        // Synchronizing on this keeps close and wakeup from touching the service at the same time.
        // The RuntimeException is only created to log a stack trace and is never thrown.
        synchronized (this) {
            Log.d("MclDroid-BT","close",new RuntimeException("trace me"));
            this.bluetoothMclService.disconnect();
            return true;
        }
    }
    @Override
    public void wakeup()
    {
        if (BluetoothAdapter.getDefaultAdapter() == null) return;
        if(bluetoothMclService == null) return;
        synchronized (this) {
            Log.d("MclDroid-BT","close",new RuntimeException("trace me"));
            // Wakes the read selector, if there is one, so that a read waiting on it can return.
            if (this.bluetoothMclService.getReadSelector() != null)
                this.bluetoothMclService.getReadSelector().wakeup();

        }
    }
    @Override
    public String getAddress(){
        // Rebuilds the "MAC;PIN" form with missing parts as empty strings. For example, MAC
        // 00:11:22:33:44:55 with no PIN gives "00:11:22:33:44:55;".
        return ((macAddress==null? "" : macAddress) + ';' +(pinCode==null ? "" : pinCode));
    }

    @Override
    public void setAddress(String macAddress) throws InvalidAuxAddress {
        //if the string is null then return without setting the address
        if (macAddress == null) return;
        //if the string is blank ("") then return without setting the address
        if (macAddress.length() == 0) return;

        BluetoothDevice device=null;
        // The MAC comes first and the optional PIN second, and anything after a second ";" is
        // ignored. Input such as ";" splits to an empty array, so nothing changes.
        String[] addresses = macAddress.split(";");

        if (addresses.length>0) {

            if (addresses.length > 1) {
                pinCode = addresses[1];
            } else {
                pinCode = null;
            }

            // Normalizes the MAC: 12 bare characters get colons, letters are uppercased and dots
            // become colons. For example, "a1.b2.c3.d4.e5.f6" and "a1b2c3d4e5f6" both become
            // "A1:B2:C3:D4:E5:F6".
            String address = insertDoubleDotIfNeeded(addresses[0]).toUpperCase(Locale.ENGLISH).replace('.', ':');
            // checkBluetoothAddress accepts only the uppercase, colon-separated form, which is why
            // normalization comes first.
            if (BluetoothAdapter.checkBluetoothAddress(address)) {
                this.macAddress = address;
            } else {
                // On rejection both MAC and PIN are cleared before throwing, while any service
                // created earlier is kept.
                this.macAddress = null;
                this.pinCode = null;

                throw new InvalidAuxAddress(addresses[0]);
            }

            try {
                device = mBluetoothAdapter.getRemoteDevice(address);
            } catch (
                    IllegalArgumentException e) {
                throw new InvalidAuxAddress(addresses[0]);
            }

        }
        if(device!=null) {
            // Each valid address replaces the previous service with a new one that carries the
            // current PIN.
            this.bluetoothMclService = new BluetoothMclService(device, pinCode);
        }
    }


    public String getMacAddress() {
        return macAddress;
    }

    public String getPinCode() {
        return pinCode;
    }


    @SuppressWarnings("WeakerAccess")
    static String insertDoubleDotIfNeeded(String macAddress) {
        // Only a string of exactly 12 characters with no colon is split into six pairs. Any other
        // input, including null, is returned unchanged.
        if (macAddress != null && macAddress.length() == 12 && !macAddress.contains(":")) {
            return macAddress.substring(0, 2)
                    + ":" + macAddress.substring(2, 4)
                    + ":" + macAddress.substring(4, 6)
                    + ":" + macAddress.substring(6, 8)
                    + ":" + macAddress.substring(8, 10)
                    + ":" + macAddress.substring(10);
        } else {
            return macAddress;
        }
    }

    @Override
    public void abort() {
        if(bluetoothMclService!=null) {
            // abort disconnects and then still runs the inherited abort. resetConnection and
            // safeClose only disconnect.
            Log.d("MclDroid-BT", "abort !!!",new RuntimeException("trace me"));
            bluetoothMclService.disconnect();
        }
        super.abort();
    }

    @Override
    public void resetConnection() {
        if(bluetoothMclService!=null) {
            Log.d("MclDroid-BT", "reset connection");
            bluetoothMclService.disconnect();
        }
    }

    @Override
    public void safeClose() {
        if(bluetoothMclService!=null) {
            Log.d("MclDroidJava-BT", "SAFE CLOSE BT CONNECTION",new RuntimeException("trace"));
            bluetoothMclService.disconnect();
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // A stream is handed out only while the service reports the connected state 3. Otherwise
        // this throws.
        if (bluetoothMclService==null)
            throw new IOException("Device not connected. Failed to get an outpustream");
        if(bluetoothMclService.getState()!=3)
            throw new IOException("Device not connected. Failed to get an outpustream");
        return bluetoothMclService.getOutputStream();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancel, marks Bluetooth as refused. The
        // request code is not checked.
        isBluetoothRejectedByUser.set(resultCode != Activity.RESULT_OK);
    }
}

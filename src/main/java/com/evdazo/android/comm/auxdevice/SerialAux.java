/*
 * Serial aux whose operations mostly just log "Serial communication not supported.". Status checks
 * report not connected and not opened, while getAddress, setAddress and getOutputStream throw.
 * wakeup and safeClose do nothing, and isConnecting returns false without logging.
 */
package com.evdazo.android.comm.auxdevice;

import android.util.Log;

import com.evdazo.android.comm.device.instruction.CDIInstruction;
import com.evdazo.android.comm.device.instruction.CDPInstruction;

import java.io.IOException;
import java.io.OutputStream;

public class SerialAux extends AbstractAux {

    public SerialAux(AUX_TYPE auxType, String identifier, String description){
        super(auxType,identifier,description);
    }

    @Override
    public boolean isConnected() {
        // Always false, so connection checks never treat a serial aux as usable.
        return false;
    }
    @Override
    public boolean isConnecting() {return false;}

    @Override
    public void doConnect(int timeoutConnect) {
        warnNotImplemented();
    }

    @Override
    public void doDisconnect() {
        warnNotImplemented();
    }

    @Override
    public void doFlush() {
        try {
            // The inherited flush still runs. Its IOException is only logged, because this
            // override declares none.
            super.doFlush();
        } catch (IOException e) {
            Log.wtf("MCLDJ","IOException can't be thrown here",e);
        }
        warnNotImplemented();
    }

    @Override
    public void doRead(int timeoutRead, CDIInstruction currentInstruction) {
        warnNotImplemented();
    }

    @Override
    public void doWrite(byte[] data, int timeout) {
        warnNotImplemented();
    }

    @Override
    public void doPrint(byte[] data, CDPInstruction currentPrintInstruction, int timeout_write) {
        warnNotImplemented();
    }

    private void warnNotImplemented() {
        Log.w("MclDroidJava", "Serial communication not supported.");
    }

    @Override
    public boolean close() {
        warnNotImplemented();
        // Returns true even though nothing is closed.
        return true;
    }
    @Override
    public void wakeup()
    {

    }

    @Override
    public boolean isOpened() {
        warnNotImplemented();
        return false;
    }

    @Override
    public String getAddress() {
        warnNotImplemented();
        // Throws an unchecked exception because getAddress declares none.
        throw new RuntimeException("Serial communication not implemented. get address failed");
    }

    @Override
    public void setAddress(String address) throws InvalidAuxAddress {
        warnNotImplemented();
        // Always throws, so a serial aux can never be given an address through this call.
        throw new InvalidAuxAddress("Serial communication not implemented. set address failed");
    }

    @Override
    public void abort() {
        warnNotImplemented();
        // Still delegates to the inherited abort after the warning.
        super.abort();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        warnNotImplemented();
        throw new IOException("getOutputSTream not implemented on SerialAux");
    }

    @Override
    public void safeClose() {

    }
}

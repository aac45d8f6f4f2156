/*
 * Uses a named file as an aux connection. doConnect opens an output stream through
 * MclEngineProxyHelper and a separate input stream on the same file; the input stream reads from
 * its start. The file name is the text before the first ";" of the identifier, and MclEngineProxy
 * resolves it to a path on each connect and on each isOpened check. Reads go through a private
 * readBytes loop. It first drains the inherited internal buffer, then pulls one byte at a time,
 * skipping bytes until the start delimiter matches and collecting until the stop delimiter or the
 * maximum length. close, resetConnection and safeClose all close both streams, but only close and
 * resetConnection set them to null.
 */
package com.evdazo.android.comm.auxdevice;

import android.util.Log;

import com.evdazo.MclDynamicVariable;
import com.evdazo.MclEngineProxy;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclLocationLock;
import com.evdazo.android.comm.device.instruction.CDIInstruction;
import com.evdazo.android.comm.device.instruction.CDPInstruction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;

/**
 * Android support for file communication
 */
public class FileAux extends AbstractAux {
    private String fileName;
    private FileInputStream inputStream;
    private FileOutputStream outputStream;
    protected CountDownLatch latch;

    public FileAux(String identifier, String address) {
        super(AUX_TYPE.FILE, identifier, address);

        // Only the part before the first ";" is kept, so "log.txt;x" becomes "log.txt". An empty
        // first part is only logged.
        String[] addresses = identifier.split(";");
        if (addresses[0].equals("")) {
            Log.e("MclDroidJava", "PCD syntax invalid");
        }
        fileName = addresses[0];
    }

    @Override
    public boolean isConnected() {
        return this.isOpened();
    }

    @Override
    public void doConnect(int timeoutConnect) throws IOException {
        // An already open file is reused, so calling connect again does not reopen the streams.
        if (this.isOpened()) {
            return;
        }
        String fileName = this.fileName;
        // try-with-resources holds the file service's lock on this location while the path is
        // resolved and the file created and opened. The lock is released afterwards, even on an
        // exception.
        try (MclLocationLock lock = MclEngineProxy.GetFileService().LockedLocation(fileName)) {
            String filePath = MclEngineProxy.GetFileLocation(fileName);
            File fileX = new File(filePath);
            // Creates any missing parent directories. The result of mkdirs is ignored, so a
            // directory that already exists is fine.
            fileX.getParentFile().mkdirs();
            if (!fileX.exists()) {
                fileX.createNewFile();
            }
            this.outputStream = MclEngineProxyHelper.FileOutputStream(fileX, true);
            this.inputStream = new FileInputStream(fileX);
            // Clears bytes left from earlier reads so that readBytes starts fresh.
            getInternalBuffer().clear();
        }
    }

    @Override
    public void doDisconnect() throws IOException {
        if (this.outputStream != null) {
            this.outputStream.close();
        }
        if (this.inputStream != null) {
            this.inputStream.close();
        }
        this.outputStream = null;
        this.inputStream = null;
    }

    @Override
    public void doFlush() throws IOException {
        // The inherited flush runs first, then the file stream is flushed if it is open.
        super.doFlush();
        if (this.outputStream != null) {
            this.outputStream.flush();
        }
    }

    @Override
    public void doRead(int timeoutRead, CDIInstruction currentInstruction) throws IOException {
        // timeoutRead is not passed on. At end of file the one-byte read returns -1, which
        // readBytes turns into an IOException.
        readAndStore(inputStream, currentInstruction.getStartString(), currentInstruction.getStopString(), currentInstruction.getDataRead(), (int) currentInstruction.getMaxLenght());
    }

    @Override
    public void wakeup()
    {

    }

    @Override
    public void resetConnection(){
        super.resetConnection();

        if(this.inputStream != null){
            try {
                this.inputStream.close();
            } catch (IOException e) {
                Log.e("MCLDJ","Fail to rest inputstream",e);
            }
        }
        if(this.outputStream != null){
            try {
                this.outputStream.close();
            } catch (IOException e) {
                Log.e("MCLDJ","Fail to rest outputStream",e);
            }
        }
        this.inputStream = null;
        this.outputStream = null;
    }

    @Override
    public void doWrite(byte[] data, int timeout) throws IOException {
        // Precondition: doConnect must already have opened outputStream.
        this.outputStream.write(data);
    }

    @Override
    public void doPrint(byte[] data, CDPInstruction currentPrintInstruction, int timeout_write) throws IOException {
        expandAndSend(currentPrintInstruction.getMclEnvironment(), data, currentPrintInstruction.isReplaceAmpersand(), currentPrintInstruction.isReplaceBackSlash(), currentPrintInstruction.isAddCr(), currentPrintInstruction.isAddLf(), this, timeout_write);
        doFlush();
    }

    @Override
    public boolean close() {
        // The first exception skips the remaining close. Both fields are still set to null and
        // true is returned.
        try {
            if (this.outputStream != null)
                this.outputStream.close();
            if (this.inputStream != null)
                this.inputStream.close();
        } catch (Exception e) {
            Log.e("MclDroidJava", "Could not write data to file");
        }
        this.outputStream = null;
        this.inputStream = null;
        return true;
    }

    @Override
    public boolean isOpened() {
        // Counts as open only when the resolved file still exists and both streams are set. If the
        // file is deleted, this becomes false even with streams open.
        return new File(MclEngineProxy.GetFileLocation(fileName)).exists() && this.inputStream != null && this.outputStream != null;
    }
    @Override
    public boolean isConnecting() {return false;}

    private void warnNotImplemented() {
        Log.w("MclDroidJava", "FileAux not supported.");
    }

    @Override
    public String getAddress() {
        return fileName;
    }

    @Override
    public void setAddress(String identifier) throws InvalidAuxAddress {
        // Switching files closes the current streams first, so the next doConnect opens the new
        // name.
        if (this.isOpened()) {
            try {
                this.doDisconnect();
            } catch (IOException e) {
                Log.w("MclDroidJava", "Fail to disconnect when changing file");
            }
        }
        // Unlike the constructor, this stores the identifier whole, without splitting on ";".
        fileName = identifier;
    }

    @Override
    public void abort() {
        warnNotImplemented();
        super.abort();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        warnNotImplemented();
        throw new IOException("getOutputStream not implemented on FileAux");
    }

    @Override
    public void safeClose() {
        // Closes both streams but leaves the fields set, so isOpened can still report true
        // afterwards.
        if(this.inputStream != null){
            try{
                this.inputStream.close();
            }catch (IOException e){
                Log.w("MclDroidJava", "Fail to close inputStream for FileAux "+fileName,e);
            }
        }
        if(this.outputStream != null){
            try{
                this.outputStream.close();
            }catch (IOException e){
                Log.w("MclDroidJava", "Fail to close outputStream for FileAux "+ fileName,e);
            }
        }
    }

    /**
     * The variable is set only for a non-null result, and the result is null only after an abort.
     * The log line runs in both cases.
     */
    protected void readAndStore(InputStream socketInputStream, String startDelimiter, String stopDelimiter, MclDynamicVariable dataRead, int maxLength) throws IOException {
        String result = readBytes(socketInputStream, startDelimiter, stopDelimiter, maxLength);
        if (result != null) {
            dataRead.Set(result);
        }
        Log.d("MclDroidJava", "["+Thread.currentThread().getName()+"]Received:" + result);
    }

    /**
     * Matches the delimiters byte by byte in CP1252. It returns consumeBuffer(maxLength) once the
     * stop string or maxLength is reached, and null when aborted.
     */
    private String readBytes(InputStream socketInputStream, String startStr, String stopStr, int maxLength) throws IOException {

        byte[] startBytes = startStr.getBytes(Charset.forName("CP1252"));
        byte[] stopBytes = stopStr.getBytes(Charset.forName("CP1252"));

        // An empty start string counts as already found. An empty stop string means collecting
        // runs until maxLength.
        boolean isStartString = (startBytes.length == 0);
        boolean isStopString = (stopBytes.length > 0);

        int startCounter = 0;
        int stopCounter = 0;

        boolean bytesFromBuffer;
        // Leftover buffered bytes are used before the stream. The flag is updated only in that
        // branch, so once it turns false every later byte comes from the stream.
        bytesFromBuffer = this.getInternalBuffer().size() > 0;
        byte b;
        // The abort flag is reset on entry, so only an abort that arrives during the loop stops
        // it.
        this.aborted.set(false);
        while (!aborted.get()) {
            int read = 0;
            if (bytesFromBuffer) {
                b = this.getInternalBuffer().remove(0);
                bytesFromBuffer = this.getInternalBuffer().size() > 0;
            } else {
                byte[] _b = new byte[1];
                // Reads a single byte per pass. A return of -1 means end of stream.
                read = socketInputStream.read(_b);
                b = _b[0];
            }
            if (read == -1) {
                throw new IOException("Socket probably closed remotely.");
            }
            // search for the start of the string
            if (!isStartString) {
                // Start bytes are only matched and never stored. For example, start "AB" on input
                // "xAB" is found at 'B', and collecting begins with the next byte.
                if (b == startBytes[startCounter]) {
                    isStartString = (++startCounter == startBytes.length);
                } else {
                    // reset counter
                    startCounter = 0;
                }

                // start string has been found - now add of the data into the byte array
            } else if (!isStopString) {
                // no stop string - add all into the byte array until it reaches max length
                this.appendToBuffer(b);

                // Without a stop string, returns as soon as the buffer holds maxLength bytes.
                if (this.getInternalBuffer().size() >= maxLength) {
                    return this.consumeBuffer(maxLength);
                }
            } else {
                // search for stop string while putting good stuff in the byte array
                if (maxLength > 0 && this.getInternalBuffer().size() >= maxLength) {
                    // This limit applies only when maxLength is positive. With 0 or less, only the
                    // stop string ends the read.
                    return this.consumeBuffer(maxLength);
                } else if (b == stopBytes[stopCounter]) {
                    if (++stopCounter == stopBytes.length) {
                        // we found the end of the response
                        return this.consumeBuffer(maxLength);
                    }
                } else {
                    // uh oh, what we thought may be a stop is actually a part of our response
                    if (stopCounter > 0) {
                        // When a partial match fails, the held-back prefix and the current byte
                        // are appended. For example, stop "\r\n" on input "\rX" appends "\rX".
                        byte[] tmp = new byte[stopCounter + 1];
                        System.arraycopy(stopBytes, 0, tmp, 0, stopCounter);
                        tmp[stopCounter] = b;
                        this.appendToBuffer(tmp);
                    } else {
                        this.appendToBuffer(b);
                    }

                    stopCounter = 0;
                }
            }
        }

        // Reached only when the loop ends because of an abort.
        return null;
    }

}

/*
 * Base class for a device link of one of the AUX_TYPE kinds: subclasses supply connect, read,
 * write and close, and this class supplies the framing and encoding both directions share. On the
 * receive side, readAndStore pulls bytes from a Selector through readBytes. readBytes skips to a
 * begin sequence, then collects bytes up to an end sequence or a byte limit, and parks anything
 * read past that point in internalBuffer so the next call starts with it. On the send side,
 * expandAndSend decodes hex escapes, substitutes environment variables and filters line ends, then
 * writes chunks of at most BUFFER_SIZE bytes while holding the device's monitor. The aborted flag
 * lets another thread stop a read between chunks.
 */
package com.evdazo.android.comm.auxdevice;

import android.util.Log;

import com.evdazo.MclDynamicVariable;
import com.evdazo.MclEnvironment;
import com.evdazo.android.comm.device.instruction.CDIInstruction;
import com.evdazo.android.comm.device.instruction.CDPInstruction;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.Selector;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractAux {

    /**
     * Character sets checked by isMclVar; only ASCII letters and digits can form a variable name.
     */
    private final static String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private final static String numbers = "0123456789";
    /**
     * Largest chunk expandAndSend hands to doWrite at once; longer output goes out in several
     * writes.
     */
    private final static int BUFFER_SIZE = 2048;

    /**
     * Result of opening a device; isOpen is true for ALREADY_OPEN and NEW and false only for FAIL.
     */
    public enum OPEN_RESULT {
        ALREADY_OPEN(true),
        NEW(true),
        FAIL(false);

        private boolean isOpen = false;

        private OPEN_RESULT(boolean b) {
            isOpen = b;
        }

        public boolean isOpen() {
            return this.isOpen;
        }
    }

    /**
     * AuxRepository.makeAux builds a dedicated subclass for SOCKET, BTVCOMM, FILE and ZLEPRINTER,
     * and a serial device for every COM constant.
     */
    public enum AUX_TYPE {
        COM1, COM2, COM3, COM4, COM5, COM6, COM7, COM8, COM9,
        SOCKET,
        BTVCOMM,
        FILE,
        ZLEPRINTER
    }

    private String param;
    private AUX_TYPE deviceType;
    private String errorMessage;
    private String alias;
    /**
     * Used to decode consumed buffer bytes into strings and to encode substituted variable values;
     * stays the platform default when the constructor gets a null charset name.
     */
    private Charset deviceCharset = Charset.defaultCharset();
    /**
     * Bytes received but not yet returned to a caller, including leftovers read past a matched
     * sequence or limit; readBytes drains this before it selects again.
     */
    private final ArrayList<Byte> internalBuffer = new ArrayList<>();
    /**
     * Set by abort from any thread and checked by readBytes once per chunk; readBytes clears it on
     * entry, so an abort issued before a read starts does not stop that read.
     */
    public AtomicBoolean aborted = new AtomicBoolean(false);

    /**
     * A charset name the platform does not know makes Charset.forName throw, so construction
     * fails.
     */
    public AbstractAux(AUX_TYPE type, String param, String charset) {
        this.deviceType = type;
        this.param = param;
        if (charset != null)
            this.deviceCharset = mapCharset(charset);
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public void setErrorMessage(String msg) {
        this.errorMessage = msg;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * The base version only discards buffered received bytes.
     */
    public void doFlush() throws IOException {
        clearBuffer();
    }

    public abstract OutputStream getOutputStream() throws IOException;

    public abstract void doWrite(byte[] b, int wD) throws IOException;

    public abstract void doRead(int timeout, CDIInstruction readInstruction) throws IOException;

    public abstract boolean close();

    public abstract String getAddress();

    public abstract void wakeup();

    public abstract void setAddress(String x) throws InvalidAuxAddress;

    public abstract void doDisconnect() throws IOException;

    public abstract void doConnect(int wD) throws IOException;

    public abstract boolean isConnected();

    public abstract boolean isOpened();

    public abstract boolean isConnecting();

    public abstract void doPrint(byte[] b, CDPInstruction instr, int wD) throws IOException;

    public abstract void safeClose();

    public void resetConnection() {
    }

    /**
     * ANSI in any letter case is taken as CP1252, so "ansi" gives windows-1252; every other name
     * goes straight to Charset.forName.
     */
    private Charset mapCharset(String targert) {
        if (targert.equalsIgnoreCase("ANSI"))
            targert = "CP1252";
        return Charset.forName(targert);
    }

    public void appendToBuffer(byte[] bytes) {
        for (byte b : bytes)
            this.internalBuffer.add(b);
    }

    public void appendToBuffer(byte b) {
        this.internalBuffer.add(b);
    }

    public void clearBuffer() {
        this.internalBuffer.clear();
    }

    public Charset getCharset() {
        return this.deviceCharset;
    }

    public void abort() {
        // The RuntimeException is created only so the log shows the calling stack; nothing throws
        // it.
        Log.w("MclDroidJava", "Aux connection abort() (current thread is:" + Thread.currentThread() + ")", new RuntimeException("trace me... if you need to know."));
        this.aborted.set(true);
    }

    public ArrayList<Byte> getInternalBuffer() {
        return this.internalBuffer;
    }

    /**
     * Returns every buffered byte in arrival order and leaves the buffer empty; an empty buffer
     * gives a zero-length array.
     */
    public byte[] flushInternalBuffer() {
        byte[] rv = new byte[this.internalBuffer.size()];
        for (int i = 0; i < this.internalBuffer.size(); i++)
            rv[i] = this.internalBuffer.get(i);
        this.internalBuffer.clear();
        return rv;
    }

    /**
     * With len > 0 and more than len bytes buffered, removes just the first len and keeps the
     * rest, e.g. 10 buffered and len 4 returns bytes 0..3 and keeps 6; otherwise returns
     * everything and empties the buffer.
     */
    private byte[] getInternalBufferAsByteArray(int len) {
        byte[] rv;

        if (len > 0 && this.internalBuffer.size() > len) {
            rv = new byte[len];
            for (int i = 0; i < len; i++) {
                rv[i] = this.internalBuffer.remove(0);
            }
        } else {
            // no limit or not more than the limit buffered: take everything
            int i = 0;
            try {
                rv = new byte[this.internalBuffer.size()];
                for (byte b : this.internalBuffer) {
                    rv[i++] = b;
                }
            } finally {
                this.internalBuffer.clear();
            }
        }
        return rv;
    }

    /**
     * A boundary of zero or less means no limit; bytes are decoded with the device charset, not
     * the CP1252 used for matching begin and end sequences.
     */
    public String consumeBuffer(int boundary) {
        return new String(getInternalBufferAsByteArray(boundary), this.deviceCharset);
    }

    public AUX_TYPE getDeviceType() {
        return this.deviceType;
    }

    public String getParam() {
        return this.param;
    }

    /**
     * A null result from readBytes (select timeout, zero-byte read or abort) leaves target
     * unchanged and sets the error message instead.
     */
    protected void readAndStore(Selector s, String begin, String end, MclDynamicVariable target, int limit, int wD)
            throws IOException {
        String v = readBytes(s, begin, end, limit, wD);
        if (v != null) {
            Log.d("MclDroidJava", "["+Thread.currentThread().getName() + "]Received:" + v);
            target.Set(v);
        } else {
            this.setErrorMessage("No data");
        }
    }

    // Reads until the begin sequence, then collects bytes until the end sequence or the limit is reached.
    private String readBytes(Selector s, String beginChars, String endChars, int limit, int wD) throws IOException {
        // Begin and end markers are matched as CP1252 bytes, independent of deviceCharset.
        final byte[] cdiBegin = beginChars.getBytes(Charset.forName("CP1252"));
        final byte[] cdiEnd = endChars.getBytes(Charset.forName("CP1252"));
        // An empty begin sequence means collection starts with the first byte.
        boolean beginSequenceFound = (cdiBegin.length == 0);
        // True when an end sequence is given, which routes every collected byte through
        // end-sequence matching below; an empty end sequence routes bytes to the limit-only
        // branch.
        boolean endSequenceFound = cdiEnd.length > 0;
        this.aborted.set(false);
        ByteBuffer buffer = ByteBuffer.allocate(8096);
        // Leftover bytes from the previous call are processed before any select, so data read past
        // an earlier match is not lost.
        boolean shouldReadInternalBuffer = this.getInternalBuffer().size() > 0;
        // These counters live outside the read loop, so a marker split between two reads still
        // matches.
        int beginCharsDetected = 0;
        int endCharsDetected = 0;
        while (!this.aborted.get()) {
            int readBytesD = 0;
            byte[] readBytes;
            if (shouldReadInternalBuffer) {
                Log.d("MclDroidJava", "CDI reading from internal buffer");
                readBytesD = getInternalBuffer().size();
                readBytes = flushInternalBuffer();
                shouldReadInternalBuffer = false;
            } else {
                Log.d("MclDroidJava", "CDI recreate buffer:" + buffer.capacity());
                // Waits up to wD milliseconds (0 blocks until a channel is ready); when nothing
                // becomes ready the loop ends and the method returns null.
                s.select(wD);
                if (s.selectedKeys().size() > 0) {
                    // Only the first selected key's channel is read.
                    ReadableByteChannel fc = (ReadableByteChannel) s.selectedKeys().iterator().next().channel();
                    readBytesD = fc.read(buffer);
                    // -1 is end of stream, reported as an IOException rather than as a null
                    // result.
                    if (readBytesD == -1) {
                        throw new IOException("Socket probably closed remotely.");
                    }
                    if (readBytesD != 0) {
                        readBytes = buffer.array();
                    } else {
                        Log.w("MclDroidJava", "read selected... but zera bytes ??? is remote socket closed ???");
                        break;
                    }
                } else {
                    break;
                }
            }

            final int rBytes = readBytesD;
            int rByteIndex = 0; // this has to always start from ZERO
            while (rByteIndex < rBytes) {
                final byte readByte = readBytes[rByteIndex++];
                // Bytes up to and including the begin sequence are discarded, never buffered.
                if (!beginSequenceFound) {
                    if (readByte == cdiBegin[beginCharsDetected]) {
                        if (++beginCharsDetected == cdiBegin.length) {
                            beginSequenceFound = true;
                        }
                    } else {
                        beginCharsDetected = 0;
                    }
                } else {
                    if (!endSequenceFound) {
                        appendToBuffer(readByte);
                        // Without an end sequence, and with no limit, the call returns once the
                        // current chunk is used up. With a limit it returns once limit bytes are
                        // buffered, e.g. limit 4 returns the first 4 collected bytes and keeps the
                        // rest of the chunk buffered.
                        if ((limit <= 0 && rByteIndex < rBytes) || (limit > 0 && this.getInternalBuffer().size() < limit)) {
                            continue;
                        }
                        String rv = consumeBuffer(limit);
                        // keep the remaining read bytes for the next read
                        appendToBuffer(Arrays.copyOfRange(readBytes, rByteIndex, rBytes));
                        return rv;
                    }
                    // With an end sequence, matched end bytes are counted in endCharsDetected
                    // instead of being buffered, so the returned string excludes the marker.
                    if ((limit <= 0) || (this.getInternalBuffer().size() < limit)) {
                        if (readByte == cdiEnd[endCharsDetected]) {
                            if (++endCharsDetected == cdiEnd.length) {
                                // Trace: end "\r\n" and chunk "OK\r\nX" return "OK" and leave "X"
                                // buffered for the next call.
                                String rv = consumeBuffer(limit);
                                // keep the remaining read bytes for the next read
                                int idx = rBytes - rByteIndex;
                                if (idx > 0) {
                                    byte[] rest = new byte[idx];
                                    System.arraycopy(readBytes, rByteIndex, rest, 0, idx);
                                    appendToBuffer(rest);
                                }
                                return rv;
                            }
                        } else {
                            // A partial end match that breaks off is put back as data, the matched
                            // prefix plus the current byte, e.g. end "\r\n" and input "\rZ"
                            // buffers both bytes.
                            if (endCharsDetected > 0) {

                                byte[] oldEnd = new byte[endCharsDetected + 1];
                                System.arraycopy(cdiEnd, 0, oldEnd, 0, endCharsDetected);
                                oldEnd[endCharsDetected] = readByte;
                                appendToBuffer(oldEnd);
                            } else {
                                appendToBuffer(readByte);
                            }
                            endCharsDetected = 0;
                        }
                    } else {
                        // When the limit is reached, the current byte and the rest of the chunk go
                        // into the buffer; consumeBuffer takes the first limit bytes and the
                        // remainder stays buffered.
                        appendToBuffer(Arrays.copyOfRange(readBytes, rByteIndex - 1, rBytes));
                        return consumeBuffer(limit);
                    }
                }
            }
            // Resets the position so the next read fills the array from index zero, which the byte
            // loop relies on.
            buffer.clear();
        }

        // Reached on abort, select timeout or a zero-byte read.
        return null;
    }

    /**
     * Turns a command into wire bytes and writes them to aux; returns 1 whenever no exception
     * escapes.
     */
    protected static long expandAndSend(MclEnvironment env, byte[] bytes,
                                         boolean bExecuteMclVariables,
                                         boolean bInterpretHex, boolean bAppendCR, boolean bAppendLF,
                                         AbstractAux aux, int wD) throws IOException {

        // Holding aux's monitor keeps the chunks of two concurrent expandAndSend calls on the same
        // device from interleaving.
        synchronized (aux) {
            int byteBufferSize = BUFFER_SIZE;
            byte[] b = new byte[byteBufferSize];
            int r = 0;
            int w = 0;
            int len = bytes.length;
            int p;
            byte higher, lower;
            int hi, lo;
            try {
                while (r < len) {
                    // A backslash plus two uppercase hex digits becomes one byte, e.g. \1B gives
                    // 0x1B. The len > r + 2 test requires both digits to be present, so a
                    // backslash in the last two positions is copied literally.
                    if (bytes[r] == '\\' && bInterpretHex && len > r + 2) {
                        higher = bytes[r + 1];
                        hi = hexcharToByte((char) higher);
                        if (hi < 16) {
                            p = hi << 4;
                            lower = bytes[r + 2];
                            lo = hexcharToByte((char) lower);
                            if (lo < 16) {
                                p = p | lo;
                                b[w++] = (byte) p;
                                // Skips the two digits; the shared r++ below skips the backslash.
                                r += 2;
                            }
                        }
                    } else if (bytes[r] == '&' && bExecuteMclVariables && len > r + 2
                            && isMclVar(bytes[r + 1], bytes[r + 2])) {
                        // An ampersand followed by a letter and a digit, in either order (e.g. &A1
                        // or &1A), names a two-character environment variable; a missing variable
                        // expands to nothing.
                        String variable = new String(Arrays.copyOfRange(bytes, r + 1, r + 3));
                        String variableValue = env.GetVariableValue(variable);
                        if (variableValue == null) {
                            variableValue = "";
                        }
                        // Bytes r..r+2 are replaced by the value, so the array grows or shrinks
                        // and len is refreshed.
                        bytes = insertBytesAtIndex(r, r + 2,
                                variableValue.getBytes(aux.getCharset()), bytes);
                        len = bytes.length;
                        // Cancels the r++ below so the first inserted byte is examined next, which
                        // means values are expanded again, e.g. "x&A1y" with A1 = "\41" sends x,
                        // 0x41, y.
                        r--;
                    } else if ((bytes[r] != '\n' && bytes[r] != '\r')
                            || (bytes[r] == '\n' && bAppendLF) || (bytes[r] == '\r' && bAppendCR)) {
                        // CR and LF are sent only when bAppendCR or bAppendLF allow them; every
                        // other byte is copied as is.
                        b[w++] = bytes[r];
                    }
                    r++;

                    // A chunk goes out when full or when input is exhausted, and the final chunk
                    // is trimmed to w bytes; 5000 plain bytes are written as 2048, 2048 and 904.
                    if (w == byteBufferSize || r == len) {
                        try {
                            if (r == len) {
                                b = Arrays.copyOfRange(b, 0, w);
                            }
                            aux.doWrite(b, wD);
                            logBuffer(b);
                            b = new byte[byteBufferSize];
                            w = 0;
                        } catch (IOException ioe) {
                            Log.e("MclDroidJava", "Error while wrinting to " + aux.getAlias(), ioe);
                            throw ioe;
                        }
                    }
                }
            } finally {
                // The flush runs even after a failed write; flush errors are only logged, so any
                // write error is the one that propagates.
                if (aux != null) {
                    try {
                        aux.getOutputStream().flush();
                    } catch (Exception e) {
                        Log.e("MclDroidJava", "Error while flushing to " + aux.getAlias(), e);
                    }
                }
            }
        }
        return 1;
    }

    /**
     * True for a letter followed by a digit or a digit followed by a letter; each byte is decoded
     * alone with the platform charset before the lookup.
     */
    private static boolean isMclVar(byte b1, byte b2) {
        return (letters.contains(new String(new byte[]{b1}))
                && numbers.contains(new String(new byte[]{b2})))
                || (letters.contains(new String(new byte[]{b2}))
                && numbers.contains(new String(new byte[]{b1})));
    }

    /**
     * Replaces bSource[startIndex..endIndex], both ends inclusive, with bInsert, e.g. start 1 and
     * end 3 on "x&A1y" with "42" gives "x42y"; a null or empty source yields bInsert itself.
     */
    private static byte[] insertBytesAtIndex(int startIndex, int endIndex, byte[] bInsert,
                                             byte[] bSource) {
        byte[] result;
        if (isNullOrEmpty(bSource)) {
            return bInsert;
        }
        if (startIndex == 0 && endIndex == bSource.length) {
            return bInsert;
        }

        byte[] bFront;
        byte[] bEnd;
        int index;

        if (startIndex == 0) {
            bEnd = Arrays.copyOfRange(bSource, endIndex + 1, bSource.length);
            result = new byte[bInsert.length + bEnd.length];
            index = 0;
            if (!isNullOrEmpty(bInsert)) {
                System.arraycopy(bInsert, 0, result, index, bInsert.length);
                index += bInsert.length;
            }
            System.arraycopy(bEnd, 0, result, index, bEnd.length);
        } else if (endIndex == bSource.length) {
            bFront = Arrays.copyOfRange(bSource, 0, startIndex);
            result = new byte[bFront.length + bInsert.length];
            System.arraycopy(bFront, 0, result, 0, bFront.length);
            index = bFront.length;
            if (!isNullOrEmpty(bInsert)) {
                System.arraycopy(bInsert, 0, result, index, bInsert.length);
                index += bInsert.length;
            }
        } else {
            bEnd = Arrays.copyOfRange(bSource, endIndex + 1, bSource.length);
            bFront = Arrays.copyOfRange(bSource, 0, startIndex);
            result = new byte[bFront.length + bInsert.length + bEnd.length];
            System.arraycopy(bFront, 0, result, 0, bFront.length);
            index = bFront.length;
            if (!isNullOrEmpty(bInsert)) {
                System.arraycopy(bInsert, 0, result, index, bInsert.length);
                index += bInsert.length;
            }
            System.arraycopy(bEnd, 0, result, index, bEnd.length);
        }

        return result;
    }

    private static boolean isNullOrEmpty(byte[] b) {
        return b == null || b.length == 0;
    }

    private static void logBuffer(final byte[] b) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // LF and CR start a new log line. Bytes up to 20 print as decimal numbers, and since
            // Java bytes are signed this includes every byte above 0x7F; the rest print as
            // characters.
            if (b[i] == (byte) 10) {
                s.append("\nLF ");
            } else if (b[i] == (byte) 13) {
                s.append("\nCR ");
            } else if (b[i] <= (byte) 20) {
                s.append((int) b[i] + " ");
            } else {
                s.append((char) b[i]);
            }
        }
        Log.d("MclDroidJava-CDP", s.toString());
    }

    /**
     * Accepts only 0-9 and uppercase A-F; any other character returns 0xFF, which callers reject
     * with their < 16 test.
     */
    private static int hexcharToByte(final char ch) {
        if (ch >= '0' && ch <= '9') return ch - '0';
        if (ch >= 'A' && ch <= 'F') return ch - 'A' + 10;
        return 0xFF;
    }


}

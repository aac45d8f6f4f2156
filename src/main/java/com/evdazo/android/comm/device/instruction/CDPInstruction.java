/*
 * Sends a template file to an aux device through doPrint. The file's bytes are read whole. When
 * tag replacement is on, each tag made of startOfTag, a key and endOfTag is replaced by the key's
 * value, encoded in the device charset. doPrint also receives this instruction, whose getters
 * expose the ampersand, backslash, CR and LF flags. Device errors and IOExceptions are handled as
 * in the other aux instructions.
 */
package com.evdazo.android.comm.device.instruction;

import android.content.Context;
import android.util.Log;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.comm.auxdevice.AbstractAux;
import com.evdazo.android.common.util.SmartCollection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class CDPInstruction extends AbstractAuxCommInstruction {

    private String deviceAlias;
    private String filename;
    private boolean replaceAmpersand = false;
    private boolean replaceBackSlash = false;
    private boolean addCr = false;
    private boolean addLf = false;
    private boolean replaceTag = false;
    private String startOfTag;
    private String endOfTag;
    private int startIndex = -1;
    private int endIndex = -1;
    private Map<String, String> substitutions = new HashMap<>();
    private Charset auxCharset;

    public CDPInstruction(SmartCollection params) {
        super(params);
        deviceAlias = params.safeGetString(1, "Default");
        filename = params.safeGetString(2, null);
        // Example: "tpl.txt;2;5" gives filename tpl.txt, startIndex 2 and endIndex 5, while a
        // plain name leaves both indexes at -1. Integer.valueOf throws NumberFormatException on a
        // non-numeric index.
        String[] filenameToks = filename.split(";");
        filename = filenameToks[0];
        if (filenameToks.length > 1) {
            startIndex = Integer.valueOf(filenameToks[1]);
        }
        if (filenameToks.length > 2) {
            endIndex = Integer.valueOf(filenameToks[2]);
        }
        replaceAmpersand = params.getBoolean(3);
        replaceBackSlash = params.getBoolean(4);
        addCr = params.getBoolean(5);
        addLf = params.getBoolean(6);
        replaceTag = params.safeGetBoolean(7, false);
        startOfTag = params.safeGetString(8, "");
        endOfTag = params.safeGetString(9, "");
        // Parameters from index 10 on are read as key/value pairs (10 and 11, 12 and 13, and so
        // on). A repeated key keeps its last value, because HashMap.put overwrites.
        for (int i = 10; i < params.size(); i += 2) {
            substitutions.put(params.getString(i), params.getString(i + 1));
        }
    }

    private byte[] readRawBytes(String pathOrAlias) {
        File af = new File(pathOrAlias);
        // The array is sized from the file length cast to int. A missing file has length 0 and
        // then fails at FileInputStream, which returns null.
        int size = (int) af.length();
        byte[] data = new byte[size];
        BufferedInputStream buf = null;
        try {
            buf = new BufferedInputStream(new FileInputStream(af));
            buf.read(data, 0, data.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A null result makes execute report "Fail to read template".
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return data;
    }

    @Override
    @SuppressWarnings({"java:S1148", "java:S2139", "java:S108"})
    public void execute(Context context, MclEnvironment environment) {
        AbstractAux cda = CommPlugin.getInstance().getAuxRepository().getAux(deviceAlias);
        if (cda == null) {
            String EXCEPTION = "Unknown device";
            environment.SetError(1L, EXCEPTION);
            return;
        }
        // Must be set before readMclTemplate, because replaceTags encodes every tag and value with
        // this charset.
        auxCharset = cda.getCharset();
        // The template is read and substituted before startComm, so a read failure returns without
        // registering the abort callback.
        byte[] template = readMclTemplate(MclEngineProxyHelper.resolvePathOrAlias(filename));
        if (template == null) {
            environment.SetError(1L, "Fail to read template");
            return;
        }
        startComm(cda, environment);
        try {
            //Auto-open if not opened
            if (!cda.isConnected() && !cda.isConnecting()) {
                cda.doConnect((int) environment.GetPINTimeout());
            }
            cda.doPrint(template, this, (int) environment.GetPINTimeout());
            if (cda.getErrorMessage() != null) {
                environment.SetError(1, cda.getErrorMessage());
                cda.setErrorMessage(null);
            }
        } catch (IOException e) {
            // Reset the connection after a failed or aborted operation
            cda.resetConnection();
            environment.SetError(1, "Fail to print:" + e.getMessage());
            Log.e("MclDroidJava", "Fail to print:" + e.getMessage(), e);
        } finally {
            endComm(environment);
        }
    }

    public boolean isReplaceAmpersand() {
        return replaceAmpersand;
    }

    public boolean isReplaceBackSlash() {
        return replaceBackSlash;
    }

    public boolean isAddCr() {
        return addCr;
    }

    public boolean isAddLf() {
        return addLf;
    }

    /**
     * Reads the file and applies tag substitution only when replaceTag is set and the read
     * succeeded. It relies on auxCharset, which execute sets first.
     */
    public byte[] readMclTemplate(String pathOrAlias) {
        byte[] data = readRawBytes(pathOrAlias);
        if (replaceTag && data != null) {
            return replaceTags(data);
        } else {
            return data;
        }
    }

    /**
     * Keys are processed in HashMap iteration order, so the result can depend on that order when
     * one value contains another key's tag. A null or empty value deletes every occurrence of its
     * tag.
     */
    private byte[] replaceTags(byte[] data) {
        byte[] toReplace;
        byte[] replacement;
        for (String key : substitutions.keySet()) {
            // Example: startOfTag "<", key NAME and endOfTag ">" give the search bytes for
            // "<NAME>".
            toReplace = (startOfTag + key + endOfTag).getBytes(auxCharset);
            if (substitutions.get(key) == null || substitutions.get(key).length() == 0) {
                //Remove all
                data = replaceAll(data, toReplace, null);
            } else {
                replacement = substitutions.get(key) == null ? "".getBytes(auxCharset) : substitutions.get(key).getBytes(auxCharset);
                data = replaceAll(data, toReplace, replacement);
            }
        }
        return data;
    }

    /**
     * Naive byte search that returns the index of the first match of key at or after fromIndex, or
     * -1. Example: chars "aab" and key "ab": the match begun at 0 fails at 1, i goes back to 0,
     * the loop's i++ resumes at 1, and the result is 1.
     */
    private int find(byte[] chars, byte[] key, int fromIndex) {
        int k = 0;
        int start = -1;
        for (int i = fromIndex; i < chars.length; i++) {
            // This check runs only at the top of the next iteration, so a match that ends at the
            // last byte is caught by the test after the loop.
            if (k == key.length) {
                return start;
            }
            if (chars[i] == key[k]) {
                if (k == 0) {
                    start = i;
                }
                k++;
            } else {
                // Restart matching one byte after the failed partial match
                if (start != -1) {
                    i = start;
                }
                k = 0;
                start = -1;
            }
        }
        // An empty key returns -1, because start is still -1 when k already equals the key length.
        return k == key.length ? start : -1;
    }

    /**
     * Returns a new array in which the replaced bytes at start are swapped for replacement, where
     * null means delete. Example: a length of 10, start 3, replaced 4 and a 2-byte replacement
     * give 8 bytes: bytes 0–2, then the 2 new bytes, then old bytes 7–9.
     */
    private byte[] replace(byte[] chars, int start, byte[] replacement, int replaced) {
        if (start == -1) {
            return chars;
        }
        byte[] data;

        data = new byte[chars.length + (replacement == null ? 0 : replacement.length) - (replaced)];

        // With start 0 there is no leading part to copy, so the tail of chars.length - replaced
        // bytes follows the replacement directly.
        if (start == 0) {
            //New replacement at beginning of the string
            if (replacement != null) {
                System.arraycopy(replacement, 0, data, start, replacement.length);
            }
            System.arraycopy(chars, start + replaced, data,
                    start + (replacement == null ? 0 : replacement.length), chars.length - replaced);
        } else {
            System.arraycopy(chars, 0, data, 0, start);
            if (replacement != null) {
                System.arraycopy(replacement, 0, data, start, replacement.length);
            }
            System.arraycopy(chars, start + replaced, data,
                    start + (replacement == null ? 0 : replacement.length), chars.length - (start + replaced));
        }
        return data;
    }

    //Replace all occurrences of keyword with replacement
    private byte[] replaceAll(byte[] chars, byte[] key, byte[] replacement) {
        // Searches again on the updated array after each replacement, because each replace returns
        // a new array with shifted offsets.
        int start = find(chars, key, 0);
        while (start >= 0) {
            chars = replace(chars, start, replacement, key.length);
            // The next search starts just after the inserted bytes, so a replacement that contains
            // the key is not matched again. Example: replacing "<A>" at 4 with "xy" resumes the
            // search at 6.
            start = find(chars, key, start + (replacement == null ? 0 : replacement.length));
        }
        return chars;
    }
}

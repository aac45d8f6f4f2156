/*
 * Hashes a file's bytes with a MessageDigest algorithm named by the caller and returns the digest
 * as upper-case hex. It returns null after logging when the file cannot be read, an argument is
 * null, or the algorithm is unknown.
 */
package com.evdazo;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MclEncryption {
    /**
     * The method is synchronized on the class, so concurrent hashing calls run one at a time.
     */
    public static synchronized String CalcHashForFileContent(String HashName, String FileName) {
        try {
            FileInputStream fis = new FileInputStream(FileName);
            MessageDigest fsdigest = MessageDigest.getInstance(HashName);
            byte[] buffer = new byte[8192];
            int read;

            // The file is fed to the digest in 8 KB chunks until read returns -1 at end of stream.
            while ((read = fis.read(buffer)) > 0)
                fsdigest.update(buffer, 0, read);

            fis.close();

            byte[] newTargetDigest = fsdigest.digest();

            return bin2hex(newTargetDigest);
        }
        catch (IOException ex) {
            Log.e("MclDroidJava", "MclEncryption.CalcHashForFileContent throws IOException");
        }
        catch (NullPointerException ex) {
            Log.e("MclDroidJava", "MclEncryption.CalcHashForFileContent throws NullPointerException");
        }
        catch (NoSuchAlgorithmException ex) {
            Log.e("MclDroidJava", "MclEncryption.CalcHashForFileContent throws NoSuchAlgorithmException");
        }

        return null;
    }

    private static String bin2hex(byte[] data) {
        // The field width is twice the byte count, so leading zero bytes that BigInteger drops
        // come back as '0' padding. Example: {0x0A, 0xFF} formats with "%04X" as "0AFF", not
        // "AFF".
        return String.format("%0" + (data.length*2) + "X", new BigInteger(1, data));
    }
}

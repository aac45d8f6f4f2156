/*
 * Holds helpers that turn the device's ANDROID_ID into a string of binary digits and convert char
 * arrays to UTF-16 bytes.
 */
package com.evdazo.android.common.util.crypto;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.ByteBuffer;

import org.spongycastle.crypto.BufferedBlockCipher;

public class MclKeychainCrypterImpl {

    private char[] pepper = {};

    /**
     * Parses ANDROID_ID as hexadecimal and prints it in base 2, so "1f" becomes "11111"; leading
     * zero bits vanish, and non-hex text throws NumberFormatException.
     */
    private String devicePassword(Context context) {


        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        BigInteger bi = new BigInteger(android_id , 16);

        String binStr = bi.toString(2);


        return binStr;

    }


    private BufferedBlockCipher encrypter;
    private BufferedBlockCipher decrypter;
    /**
     * Writes two big-endian bytes per char, the ByteBuffer default order, so 'A' becomes 0x00
     * 0x41.
     */
    private static byte[] charArrayToByteArray(char[] chars) {
        byte[] bytes = new byte[chars.length * 2];
        ByteBuffer.wrap(bytes).asCharBuffer().put(chars);
        return bytes;
    }
}

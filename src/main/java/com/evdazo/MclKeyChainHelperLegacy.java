/*
 * Turns key chain bytes into a password-encrypted envelope and back. It uses AES-256-CBC with
 * PKCS7 padding, with the key and IV derived by PBKDF2, encoded as an ASN.1 DER structure in PBES2
 * form and preceded by the four ASCII bytes "PBES". Encrypt passes the passphrase and data to the
 * nested KeyChainCrypter, whose encrypt derives the parameters, encrypts and calls generateASNDER.
 * Decrypt strips the marker, and the crypter parses the DER, reads salt, iteration count and IV in
 * dodecode, and decrypts in decryptAES. Both directions read the static pepper as salt, which each
 * constructor call sets.
 */
package com.evdazo;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERInteger;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERSequenceGenerator;
import org.spongycastle.asn1.DLSequence;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.PBEParametersGenerator;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PKCS7Padding;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.ParametersWithIV;

public class MclKeyChainHelperLegacy {
    private static char[] _pepper = new char[] { };
    private KeyChainCrypter keyChainCrypter = new KeyChainCrypter();

    /**
     * Built from the constructor bytes with the platform default charset and used as the PBKDF2
     * password for both directions.
     */
    private String passphrase;
    /**
     * Static, so it is shared by every instance and readable from the static nested crypter; each
     * constructor call reassigns it from _pepper.
     */
    private static byte[] pepper;

    MclKeyChainHelperLegacy(byte[] credentials) {
        passphrase = new String(credentials);
        try {
            // UTF-8 must be supported by every Java platform, so this catch is not expected to
            // run; if it did, pepper would keep whatever value it had before.
            pepper = new String(_pepper).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception from the crypter is logged and turned into null, so callers must check the
     * result. For 20 bytes of data, PKCS7 padding gives 32 bytes of ciphertext inside the DER
     * envelope, and the result is that envelope with the 4 marker bytes in front.
     */
    public byte[] Encrypt(byte[] data) {
        try {
            Log.d("MCL-DEBUG", "MclKeyChainHelperLegacy > Encrypt");
            byte[] encrypted = keyChainCrypter.encrypt(passphrase, data);
            byte[] prefix = "PBES".getBytes();
            byte[] r = new byte[encrypted.length + prefix.length];
            System.arraycopy(prefix, 0, r, 0, prefix.length);
            System.arraycopy(encrypted, 0, r, prefix.length, encrypted.length);
            return r;
        }
        catch (Exception ex) {
            Log.e("MclDroidJava", "Cannot encrypt key chain !", ex);
            return null;
        }
    }

    /**
     * Input of 4 bytes or fewer, or not starting with "PBES", is returned unchanged, so data that
     * was never encrypted passes through. A null array throws NullPointerException at the length
     * check. With a 100-byte marked input, the 96 bytes after the marker go to the crypter, and a
     * parse error or wrong passphrase is logged and gives null.
     */
    public byte[] Decrypt(byte[] data) {
        Log.d("MCL-DEBUG", "MclKeyChainHelperLegacy > Decrypt");
        byte[] header = "PBES".getBytes();
        if (data.length > header.length &&
            data[0] == header[0] && data[1] == header[1] && data[2] == header[2] && data[3] == header[3]) {
                try {
                    byte[] decrypt = new byte[data.length - header.length];
                    System.arraycopy(data, header.length, decrypt, 0, data.length - header.length);
                    byte[] result = keyChainCrypter.decrypt(passphrase, decrypt);
                    return result;
                } catch (Exception ex) {
                    Log.e("MclDroidJava", "Cannot decrypt key chain !", ex);
                    return null;
                }
        }
        else
        {
            return data;
        }
    }

    /**
     * Does the key derivation, the AES work and the DER encoding and decoding; it keeps no state
     * between calls beyond its constants and reads the outer static pepper as salt.
     */
    private static class KeyChainCrypter {

        /**
         * Sizes are in bits: a 32-byte AES-256 key and a 16-byte IV, the AES block size.
         */
        private static final int KEY_SIZE = 256;
        private static final int IV_SIZE = 128;
        /**
         * Written into every envelope; decryption uses the count stored in the envelope, not this
         * constant.
         */
        private static final int ITERATION_COUNT = 1000;

        public byte[] encrypt(String password, byte[] clear) {
            try {
                byte[] salt = pepper;
                PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator();

                gen.init(
                        PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(password.toCharArray()),
                        salt,
                        ITERATION_COUNT);

                // With both sizes given, PBKDF2 produces 48 bytes: the first 32 become the key and
                // the next 16 the IV.
                ParametersWithIV key = (ParametersWithIV) gen.generateDerivedParameters(KEY_SIZE, IV_SIZE);

                byte[] iv = key.getIV();

                PKCS7Padding padding = new PKCS7Padding();
                BufferedBlockCipher aes =
                        new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()), padding);
                aes.reset();
                aes.init(true, key);
                // For encryption getOutputSize is the exact padded length: 20 bytes become 32, and
                // 32 bytes become 48 because PKCS7 always adds at least one byte.
                byte[] cipherText = new byte[aes.getOutputSize(clear.length)];
                int len = aes.processBytes(clear, 0, clear.length, cipherText, 0);
                aes.doFinal(cipherText, len);

                // The salt is not stored; an empty salt makes dodecode fall back to the pepper.
                return generateASNDER(new byte[0], iv, cipherText);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * The string's default-charset bytes are parsed as DER directly; no Base64 decoding
         * happens here.
         */
        public byte[] decrypt(String password, String base64ASN1DER) {
            try {
                return dodecode(password, parseASN1DERBase64(base64ASN1DER));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public byte[] decrypt(String password, byte[] data) {
            try {
                return dodecode(password, parseASN1DERBytes(data));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Reads the envelope by position, in the layout generateASNDER writes. Item 0 of the top
         * sequence holds the algorithm parameters and item 1 the ciphertext; within item 0, item 1
         * carries salt, iteration count and PRF, and item 2 the cipher identifier and IV. Each
         * cast requires that shape, so another layout throws ClassCastException. The object
         * identifiers are cast but their values do not affect decryption.
         */
        private byte[] dodecode(String password, ASN1Sequence asN1Sequence) {
            DLSequence s0 = (DLSequence) asN1Sequence.getObjectAt(0);
            DEROctetString s1 = (DEROctetString) asN1Sequence.getObjectAt(1);

            ASN1ObjectIdentifier s0p1 = (ASN1ObjectIdentifier) s0.getObjectAt(0);

            DLSequence s0p2 = (DLSequence) s0.getObjectAt(1);
            ASN1ObjectIdentifier s0p2o1 = (ASN1ObjectIdentifier) s0p2.getObjectAt(0);
            DLSequence s0p2o2 = (DLSequence) s0p2.getObjectAt(1);

            DEROctetString salt = (DEROctetString) s0p2o2.getObjectAt(0);
            if (salt.getOctets().length == 0)
            {
                salt = new DEROctetString(pepper);
            }
            ASN1Integer iterationCount = (ASN1Integer) s0p2o2.getObjectAt(1);
            ASN1ObjectIdentifier s0p2o2s0p3 = (ASN1ObjectIdentifier) ((DLSequence) s0p2o2.getObjectAt(2)).getObjectAt(0);

            DLSequence s0p3 = (DLSequence) s0.getObjectAt(2);
            ASN1ObjectIdentifier s0p3o1 = (ASN1ObjectIdentifier) s0p3.getObjectAt(0);
            DEROctetString iv = (DEROctetString)s0p3.getObjectAt(1);

            byte[] enc = s1.getOctets();

            return decryptAES(enc, password, iv.getOctets(), salt.getOctets(), iterationCount.getValue().intValue());
        }

        /**
         * Produces SEQUENCE { SEQUENCE { id-PBES2, SEQUENCE { id-PBKDF2, SEQUENCE { salt, count,
         * SEQUENCE { hmacWithSHA1 } } }, SEQUENCE { aes256-CBC, IV } }, ciphertext }, with the
         * nested blocks building the innermost vectors first and wrapping them. The outer sequence
         * is streamed through DERSequenceGenerator, and close must run before toByteArray so the
         * encoding is complete.
         */
        protected byte[] generateASNDER(byte[] salt, byte[] iv, byte[] cipherText) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DERSequenceGenerator s1gen = new DERSequenceGenerator(baos);

                ASN1EncodableVector s0v = new ASN1EncodableVector();
                s0v.add(PKCSObjectIdentifiers.id_PBES2);

                {

                    ASN1EncodableVector s0vs1v = new ASN1EncodableVector();
                    s0vs1v.add(PKCSObjectIdentifiers.id_PBKDF2);
                    {

                        ASN1EncodableVector s0vs1vs2v = new ASN1EncodableVector();
                        s0vs1vs2v.add(new DEROctetString(salt));
                        s0vs1vs2v.add(new DERInteger(ITERATION_COUNT));
                        {
                            {
                                ASN1EncodableVector v = new ASN1EncodableVector();
                                v.add(PKCSObjectIdentifiers.id_hmacWithSHA1);
                                DERSequence s0s0s0s0s0s0s0v = new DERSequence(v);
                                s0vs1vs2v.add(s0s0s0s0s0s0s0v);
                            }
                        }
                        DERSequence s0vs1vs2s = new DERSequence(s0vs1vs2v);
                        s0vs1v.add(s0vs1vs2s);
                    }
                    DERSequence s0vs1s = new DERSequence(s0vs1v);
                    s0v.add(s0vs1s);
                }
                {

                    ASN1EncodableVector s0vs2v = new ASN1EncodableVector();
                    s0vs2v.add(NISTObjectIdentifiers.id_aes256_CBC);
                    s0vs2v.add(new DEROctetString(iv));
                    DERSequence s0vs2s = new DERSequence(s0vs2v);
                    s0v.add(s0vs2s);
                }

                DERSequence s0s = new DERSequence(s0v);
                s1gen.addObject(s0s);
                s1gen.addObject(new DEROctetString(cipherText));
                s1gen.close();
                return baos.toByteArray();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        protected ASN1Sequence parseASN1DERBase64(String base64ASN1DER) throws IOException {
            return parseFromStream(new ByteArrayInputStream(base64ASN1DER.getBytes()));
        }
        protected ASN1Sequence parseASN1DERBytes(byte[] asn) throws IOException {
            return parseFromStream(new ByteArrayInputStream(asn));
        }
        /**
         * Reads only the first object and ignores any trailing bytes; empty input makes readObject
         * return null, which also fails the sequence check.
         */
        private ASN1Sequence parseFromStream(ByteArrayInputStream bais) throws IOException {
            ASN1InputStream ais = new ASN1InputStream(bais);
            ASN1Primitive o = ais.readObject();
            if (o instanceof ASN1Sequence) {
                ASN1Sequence s1 = (ASN1Sequence)o;
                return s1;
            } else {
                throw new RuntimeException("Cannot parse ASN1 DER. Not a sequence.");
            }
        }

        /**
         * Derives only the 32-byte key. PBKDF2 output blocks do not depend on the requested
         * length, so these are the same bytes encrypt used as key, while the IV comes from the
         * envelope. For decryption getOutputSize returns the ciphertext length and doFinal removes
         * the padding, so a 32-byte ciphertext of 20 clear bytes leaves len at 20 and the copy
         * returns exactly 20 bytes. Bad padding, the usual result of a wrong password, raises
         * InvalidCipherTextException.
         */
        private byte[] decryptAES(byte[] enc, String userName, byte[] ivBin, byte[] salt, int iterationCount) {
            PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator();

            gen.init(
                    PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(userName.toCharArray()),
                    salt, iterationCount);
            CipherParameters params;
            params = gen.generateDerivedParameters(KEY_SIZE);

            ParametersWithIV ivParams = new ParametersWithIV(params, ivBin);
            AESEngine aes = new AESEngine();

            CBCBlockCipher cbc = new CBCBlockCipher(aes);
            PKCS7Padding padding = new PKCS7Padding();
            PaddedBufferedBlockCipher pbbc = new PaddedBufferedBlockCipher(cbc, padding);

            pbbc.reset();
            pbbc.init(false, ivParams);
            byte[] recoveredClear = new byte[enc.length];
            byte[] out = new byte[pbbc.getOutputSize(enc.length)];
            int len = pbbc.processBytes(enc, 0, enc.length, out, 0);
            try {
                len += pbbc.doFinal(out, len);
            } catch (InvalidCipherTextException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }

            byte[] outFinal = new byte[len];
            System.arraycopy(out, 0, outFinal, 0, len);
            return outFinal;
        }
    }
}

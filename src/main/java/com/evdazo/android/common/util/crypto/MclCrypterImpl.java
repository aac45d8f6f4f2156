/*
 * Encrypts strings with a password into Base64 DER text and reverses it, and also offers small
 * helpers for HMAC-SHA1, hex output and random challenges. encrypt derives an AES-256 key and CBC
 * IV from the password and a fresh salt by PBKDF2 with 1000 rounds, pads with PKCS7, and
 * generateASNDER wraps the salt, round count, algorithm identifiers, IV and ciphertext into one
 * structure. decrypt parses that structure back through parseASN1DERBase64 or parseFromStream.
 * dodecode picks out the salt, count, IV and payload, and decryptAES re-derives the key and strips
 * the padding. authenticateCodeLogger and generateChallenge share one static SecureRandom and
 * check a 20-byte HMAC-SHA1 response.
 */
package com.evdazo.android.common.util.crypto;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.evdazo.android.common.util.NamedVariableProvider;

import cz.msebera.android.httpclient.util.EncodingUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.RandomStringUtils;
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

public class MclCrypterImpl
{

    /**
     * PBKDF2 rounds used for every encryption; the count is also written into the output, and
     * decryption uses the count read from the input rather than this constant.
     */
    private static final int ITERATION_COUNT = 1000;
    /**
     * Key length in bits, giving AES-256; encryption and decryption both derive a key of this
     * size, so text only decrypts when both sides use the same value.
     */
    private static final int KEY_SIZE = 256;
    /**
     * IV length in bits, one AES block; only encryption derives the IV from the password, while
     * decryption takes it from the parsed structure.
     */
    private static final int IV_SIZE = 128;
    /**
     * Encrypts with otherData as the password; string concatenation turns a null otherData into
     * the password "null" rather than throwing.
     */
    public String encryptForDevice(String otherData, String contentToEncrypt) {
        String deviceData = otherData  + "";

        return encrypt(deviceData, contentToEncrypt);
    }

    /**
     * Returns the Base64 text built by generateASNDER; any failure, including an unsupported
     * charset or a cipher error, is rethrown as an unchecked RuntimeException.
     */
    public String encrypt(String password, String plaintext){


        try {
            // The salt is 6 characters drawn from 36 lowercase letters and digits; being ASCII,
            // they encode to 6 bytes, and a new salt on each call makes repeated encryptions of
            // the same text differ.
            byte[] salt = RandomStringUtils.random(6, "abcdefghijklmnopqrstuvwxyz0123456789").getBytes();


            PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator();
            gen.init(
                    PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(password.toCharArray()),
                    salt,
                    ITERATION_COUNT);

            // Derives 256 key bits and 128 IV bits from one PBKDF2 output, so the IV is fixed by
            // the password and salt; it is read out here because generateASNDER writes it into the
            // result.
            ParametersWithIV key = (ParametersWithIV) gen.generateDerivedParameters(KEY_SIZE, IV_SIZE);
            byte[] iv = key.getIV();

            PKCS7Padding padding = new PKCS7Padding();
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()), padding);
            cipher.reset();
            cipher.init(true, key);

            byte[] inputBytes = plaintext.getBytes("utf-8");
            // PKCS7 padding rounds the output up to the next whole 16-byte block and always adds
            // at least one byte: 5 plaintext bytes give 16 and 16 give 32, so this array is filled
            // exactly.
            byte[] outputBytes = new byte[cipher.getOutputSize(inputBytes.length)];

            // processBytes writes the complete blocks it can and returns their count; doFinal then
            // pads and writes the rest after that offset.
            int outputOffset = cipher.processBytes(inputBytes, 0, inputBytes.length, outputBytes, 0);
            cipher.doFinal(outputBytes, outputOffset);

            return generateASNDER(salt, iv, outputBytes);



        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Uses the value NamedVariableProvider.buildSYS_USN returns for this context as the password,
     * so the text must have been encrypted with that same value, for example through
     * encryptForDevice.
     */
    public String decryptForDevice(Context context, String toDecrypt) {
        String deviceData = NamedVariableProvider.buildSYS_USN(context) + "";

        String decodedContent = decrypt(deviceData, toDecrypt);

        return decodedContent;
    }

    /**
     * Same as the Context variant, but the caller supplies the password; as in encryptForDevice, a
     * null password becomes "null".
     */
    public String decryptForDevice(String otherData, String toDecrypt) {

        String deviceData = otherData  + "";


        String decodedContent = decrypt(deviceData, toDecrypt);

        return decodedContent;
    }

    /**
     * Decrypts with the given key as the password; the concatenation maps a null key to "null".
     */
    public String decryptCoPilotKey(String copilotKey, String toDecrypt) {

        String decodedContent = decrypt(copilotKey  + "", toDecrypt);

        return decodedContent;
    }

    /**
     * Takes raw DER bytes without Base64; parse and cast errors from a malformed structure are
     * wrapped in RuntimeException.
     */
    public String decrypt(String keyString, byte[] toDeocde) {
        try {

            ByteArrayInputStream bais = new ByteArrayInputStream(toDeocde);
            ASN1Sequence objects = parseFromStream(bais);

            return dodecode(keyString, objects);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Entry point for the output of encrypt: the Base64 text is decoded and parsed, then handed to
     * dodecode, and any failure surfaces as RuntimeException.
     */
    public String decrypt(String keyString, String encodedString) {

        try {
            ASN1Sequence objects = parseASN1DERBase64(encodedString);

            return dodecode(keyString, objects);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Walks the fixed layout written by generateASNDER: element 0 is the parameter sequence and
     * element 1 the ciphertext; inside it, index 1 holds the KDF sequence with salt and count, and
     * index 2 holds the cipher sequence with the IV. Each cast throws ClassCastException when the
     * input has a different shape.
     */
    private String dodecode(String keyString, ASN1Sequence objects) {
        DLSequence sequence = (DLSequence) objects.getObjectAt(0);
        DEROctetString innerTree = (DEROctetString) objects.getObjectAt(1);

        ASN1ObjectIdentifier objectIdentifier = (ASN1ObjectIdentifier) sequence.getObjectAt(0);

        DLSequence kdfs = (DLSequence) sequence.getObjectAt(1);

        ASN1ObjectIdentifier kdfOID = (ASN1ObjectIdentifier) kdfs.getObjectAt(0);

        DLSequence kdfContents = (DLSequence) kdfs.getObjectAt(1);

        DEROctetString salt = (DEROctetString) kdfContents.getObjectAt(0);


        ASN1Integer iterationCount = (ASN1Integer) kdfContents.getObjectAt(1);

        DLSequence prdParamSequence = (DLSequence) kdfContents.getObjectAt(2);

        ASN1ObjectIdentifier prd = (ASN1ObjectIdentifier) prdParamSequence.getObjectAt(0);


        DLSequence encContents = (DLSequence) sequence.getObjectAt(2);

        ASN1ObjectIdentifier encOid = (ASN1ObjectIdentifier) encContents.getObjectAt(0);

        DEROctetString iv = (DEROctetString) encContents.getObjectAt(1);


        byte[] encryptPayload = innerTree.getOctets();
        byte[] ivBytes = iv.getOctets();
        byte[] saltBytes = salt.getOctets();
        // The round count comes from the input, so text written with a different count still
        // decrypts.
        byte[] result = decryptAES(encryptPayload, keyString, ivBytes, saltBytes, iterationCount.getValue().intValue());
        return new String(result);
    }

    /**
     * Builds SEQUENCE { SEQUENCE { PBES2 OID, SEQUENCE { PBKDF2 OID, SEQUENCE { salt, 1000,
     * SEQUENCE { HMAC-SHA1 OID } } }, SEQUENCE { AES-256-CBC OID, IV } }, ciphertext } and returns
     * it Base64-encoded without line breaks.
     */
    protected String generateASNDER(byte[] salt, byte[] iv, byte[] outputBytes) {
        try {
            ByteArrayOutputStream bais = new ByteArrayOutputStream();
            /* Standard (constructed) DER sequence output generator */
            DERSequenceGenerator seq = new DERSequenceGenerator(bais);
            ASN1EncodableVector a0 = new ASN1EncodableVector();
            a0.add(PKCSObjectIdentifiers.id_PBES2);
            ASN1EncodableVector b0 = new ASN1EncodableVector();
            b0.add(PKCSObjectIdentifiers.id_PBKDF2);
            ASN1EncodableVector kdfparams = new ASN1EncodableVector();
            kdfparams.add(new DEROctetString(salt));
            // Writes the constant rather than a parameter, so the value recorded matches encrypt
            // only while both use ITERATION_COUNT.
            kdfparams.add(new DERInteger(ITERATION_COUNT));
            ASN1EncodableVector prfgenerator = new ASN1EncodableVector();
            prfgenerator.add(PKCSObjectIdentifiers.id_hmacWithSHA1);
            kdfparams.add(new DERSequence(prfgenerator));
            b0.add(new DERSequence(kdfparams));
            a0.add(new DERSequence(b0));

            ASN1EncodableVector b1 = new ASN1EncodableVector();
            b1.add(NISTObjectIdentifiers.id_aes256_CBC);
            b1.add(new DEROctetString(iv));
            a0.add(new DERSequence(b1));
            seq.addObject(new DERSequence(a0));

            seq.addObject(new DEROctetString(outputBytes));

            // Closing the generator writes the outer sequence's length and contents into the byte
            // stream; reading the bytes before this would give incomplete output.
            seq.close();

            byte[] stuff = bais.toByteArray();

            // NO_WRAP keeps the result on one line; the decoder uses DEFAULT, which also accepts
            // this form.
            return new String(Base64.encode(stuff, Base64.NO_WRAP));

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    protected ASN1Sequence parseASN1DERBase64(String encodedString) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(encodedString, Base64.DEFAULT));

        return parseFromStream(bais);

    }

    /**
     * Reads only the first ASN.1 object, so trailing bytes are ignored; anything other than a
     * sequence is rejected with RuntimeException.
     */
    private ASN1Sequence parseFromStream(ByteArrayInputStream bais) throws IOException {
        ASN1InputStream is = new ASN1InputStream(bais);

        ASN1Primitive primitive = is.readObject();

        if (!(primitive instanceof ASN1Sequence)) {
            throw new RuntimeException("Cannot parse ASN1 DER. Not a sequence.");
        }
        return (ASN1Sequence) primitive;
    }

    /**
     * Re-derives only the 256-bit key from the password, salt and count, and pairs it with the IV
     * stored in the structure, mirroring encrypt.
     */
    private byte[] decryptAES(byte[] input, String key, byte[] ivs, byte[] salt, int iterationCount) {


        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator();
        generator.init(
                PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(key.toCharArray()),
                salt,
                iterationCount);
        CipherParameters params = ((PBEParametersGenerator) generator).generateDerivedParameters(KEY_SIZE);
        ParametersWithIV cipherParams = new ParametersWithIV(params, ivs);

        AESEngine engine = new AESEngine();
        CBCBlockCipher blockCipher = new CBCBlockCipher(engine);

        PKCS7Padding padding = new PKCS7Padding();
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(blockCipher, padding);

        cipher.reset();
        cipher.init(false, cipherParams);

        byte[] bogusBuffer = new byte[input.length];
        // In decryption mode the output is at most the input length; the padding is only known
        // after doFinal, so the true length is counted below.
        byte[] realBuffer = new byte[cipher.getOutputSize(input.length)];

        int plainLength;
        // processBytes holds back the last block for padding removal: for 32 ciphertext bytes from
        // 20 bytes of text it returns 16, doFinal then writes 4, and 20 bytes result.
        int firstHelpLength = cipher.processBytes(input, 0, input.length, realBuffer, 0);
        try {
            plainLength = cipher.doFinal(realBuffer, firstHelpLength);
        } catch (InvalidCipherTextException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }


        // Copies just the real plaintext, so the unused tail of realBuffer is not returned.
        byte[] decryptedPayload = new byte[firstHelpLength + plainLength];
        System.arraycopy(realBuffer, 0, decryptedPayload, 0, firstHelpLength + plainLength);

        return decryptedPayload;
    }


    /**
     * Shared by randInt and generateChallenge; because it is static, all instances and threads use
     * one generator.
     */
    private static Random random = new java.security.SecureRandom();

    /**
     * Returns a value from min to max inclusive: randInt(16, 64) asks nextInt(49) for 0 to 48 and
     * adds 16. max must be at least min, or nextInt throws.
     */
    public static int randInt(int min, int max) {
        return random.nextInt((max - min) + 1) + min;
    }

    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Two uppercase hex characters per byte, high nibble first; masking with 0xFF keeps negative
     * bytes positive, so byte -91 becomes 165 and prints as A5. An empty array gives an empty
     * string.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Keys HMAC-SHA1 with the ASCII bytes of the secret and returns the 20-byte digest; failures
     * propagate as checked exceptions, which authenticateCodeLogger catches.
     */
    public static byte[] hmacSha1(byte[] code, String sharedSecret) throws java.io.UnsupportedEncodingException, java.security.NoSuchAlgorithmException, java.security.InvalidKeyException {
        byte[] sharedSecretBytes = EncodingUtils.getAsciiBytes(sharedSecret);
        String HMAC_SHA1_ALGORITHM = "HmacSHA1";
        SecretKeySpec signingKey = new SecretKeySpec(sharedSecretBytes, HMAC_SHA1_ALGORITHM);
        Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
        mac.init(signingKey);
        byte[] digest = mac.doFinal(code);
        return digest;
    }

    /**
     * Variant that takes the algorithm name; instead of throwing, it logs and returns the three
     * bytes of "ERR", so callers must inspect the result rather than expect an exception.
     */
    public static byte[] hmacSha1(byte[] code, String sharedSecret, String HMAC_SHA1_ALGORITHM) {
        try {
            byte[] sharedSecretBytes = EncodingUtils.getAsciiBytes(sharedSecret);
            SecretKeySpec signingKey = new SecretKeySpec(sharedSecretBytes, HMAC_SHA1_ALGORITHM);
            Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
            mac.init(signingKey);
            byte[] digest = mac.doFinal(code);
            return digest;
        } catch (Exception e) {
            Log.e("MclDroidJava", HMAC_SHA1_ALGORITHM + e.getMessage(), e);
            return "ERR".getBytes();
        }
    }

    /**
     * Accepts a response only if it is exactly 20 bytes and equals the HMAC-SHA1 of the challenge.
     * A wrong-length response returns false before the challenge is checked, while a challenge
     * outside 16 to 64 bytes throws IllegalArgumentException instead of returning false.
     */
    public static boolean authenticateCodeLogger(byte[] response, byte[] challenge)
    {
        if (response == null || response.length != 20)
        {
            Log.i("MclDroidJava", "CodeLogger not authenticated" + ((response == null) ? "response null" : ("response lenght is " + response.length)));
            return false;
        }

        if (challenge == null || challenge.length < 16 || challenge.length > 64)
            throw new IllegalArgumentException("Invalid challenge");
        try
        {
            byte[] expectedResponse = hmacSha1(challenge, "");
            // MessageDigest.isEqual compares without stopping at the first differing byte.
            if (!java.security.MessageDigest.isEqual(expectedResponse, response))
                return false;
        }

        catch (java.io.UnsupportedEncodingException e)
        {
            // Each failure while computing the expected response is logged and treated as not
            // authenticated.
            Log.i("MclDroidJava", "CodeLogger not authenticated error while computing expected response", e);
            return false;
        }
        catch (java.security.NoSuchAlgorithmException e)
        {
            Log.i("MclDroidJava", "CodeLogger not authenticated error while computing expected response", e);
            return false;
        }
        catch (java.security.InvalidKeyException e)
        {
            Log.i("MclDroidJava", "CodeLogger not authenticated error while computing expected response", e);
            return false;
        }
        catch (IllegalArgumentException e)
        {
            Log.i("MclDroidJava", "CodeLogger not authenticated error while computing expected response", e);
            return false;
        }

        return true;
    }

    /**
     * Returns 16 to 64 random bytes, the same range authenticateCodeLogger accepts for a
     * challenge.
     */
    public static byte[] generateChallenge()
    {
        byte[] challenge = new byte[randInt(16, 64)];
        random.nextBytes(challenge);
        return challenge;
    }
}

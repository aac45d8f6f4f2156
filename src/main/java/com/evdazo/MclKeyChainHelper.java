/*
 * Encrypts and decrypts keychain bytes with a passphrase: KeyChainCrypter derives an AES-256 key
 * by PBKDF2 from the passphrase, a random salt and a fixed iteration count, encrypts in CBC mode
 * with PKCS7 padding, and stores salt, iteration count, IV and ciphertext in a DER structure laid
 * out like PKCS#5 PBES2 parameters. Encrypt puts the four bytes of "PBES" in front of that DER,
 * and Decrypt strips them again, returning any input without the marker unchanged.
 * migrateIfRequired reads a legacy keychain file, decrypts it with MclKeyChainHelperLegacy,
 * re-encrypts it here, writes the new file and then deletes the old one.
 */
package com.evdazo;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import org.apache.commons.io.IOUtils;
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

public class MclKeyChainHelper {
	
	// Default PBKDF2 salt (placeholder value)
	private final static byte[] pepper = new byte[64];
	
    /**
     * One crypter per helper; it holds the SecureRandom used for each salt and IV.
     */
    private KeyChainCrypter keyChainCrypter;

    
    /**
     * Used as the PBKDF2 password in both directions, so Decrypt only succeeds with the passphrase
     * that Encrypt used.
     */
    private byte[] passphrase;

    MclKeyChainHelper(byte[] passphrase) {
    	keyChainCrypter = new KeyChainCrypter();
    	
    	this.passphrase = passphrase;
    }
    
    /**
     * Failures are logged and turned into a null return instead of an exception, so callers must
     * check for null.
     */
    public byte[] Encrypt(byte[] data){
    	try {
    		Log.d("MCL-DEBUG", "MclKeyChainHelperV2 > Encrypt");

			byte[] pbes = keyChainCrypter.encrypt(passphrase, data);
			
			byte[] header = "PBES".getBytes();
			// Output is the marker followed by the DER bytes: a 100-byte DER encoding gives a
			// 104-byte result.
			byte[] result = new byte[pbes.length + header.length];
			System.arraycopy(header, 0, result, 0, header.length);
			System.arraycopy(pbes, 0, result, header.length, pbes.length);
			
			return result;
		} catch (Exception e) {
			Log.e("MclDroidJava", "Cannot encrypt key chain !", e);
		}
		
		return null;
    }

    public byte[] Decrypt(byte[] data){
    	
    	Log.d("MCL-DEBUG", "MclKeyChainHelperV2 > Decrypt");
    	
    	
    	byte[] header = "PBES".getBytes();
    	
    	// Anything of four bytes or fewer, or without the marker in its first four bytes, is
    	// returned as given; this lets unmarked data pass through, and a bare four-byte marker
    	// passes through too.
    	if(data.length <= 4 || data[0] != header[0] || data[1] != header[1] || data[2] != header[2] || data[3] != header[3]) {
    		return data;
    	}
    	
    	try{
	    	// Drops the marker so that only the DER structure reaches the parser.
	    	byte[] pbes = new byte[data.length - header.length];
			System.arraycopy(data, header.length, pbes, 0, data.length - header.length);
			
			data = keyChainCrypter.decrypt(passphrase, pbes);
			
    	} catch (Exception e) {
    		Log.e("MclDroidJava", "Cannot decrypt key chain !", e);
			// null signals a failed decryption, which sets it apart from the unchanged return for
			// unmarked input.
			data = null;
		}
		
    	return data;
    }
    
    // Migration part
    
    /**
	 * @return -1 in error, 0 if no migration required, 1 if otherwise
     */
    public static int migrateIfRequired(IMclTerminalService terminalService) {
    	// If the new-format file already exists, no migration is done, whatever the legacy file
    	// holds.
    	String mclKeychain = MclEngineProxy.GetFileLocation("<SYS>/mcl.keychain");
    	File pbkdfKeychain = new File(mclKeychain);
    	if (pbkdfKeychain.exists()) {
    		return 0;
    	}
    	
    	String mclPath = MclEngineProxy.GetFileLocation("<MCL>/mcl.keychain");
    	File legacyKeychain = new File(mclPath);
    	if (!legacyKeychain.exists()) {
    		return 0;
    	}
    	
    	// The terminal UUID serves as the passphrase both to decrypt the legacy file and to
    	// encrypt the new one.
    	byte[] passphrase = terminalService.GetUUID();
    	boolean result = MclKeyChainHelper.migrate(legacyKeychain, pbkdfKeychain, passphrase);
    	if (result) {
    		return 1;
    	} else {
    		return -1;
    	}
    }

	/**
	 * Returns false if the legacy file is empty or unreadable, cannot be decrypted, decrypts to
	 * nothing, cannot be re-encrypted, or cannot be written. Returns true once the new file is
	 * written, even if the legacy file is then left in place.
	 */
	private static boolean migrate(File legacyKeychain, File pbkdfKeychain, byte[] passphrase) {
    	try {
    		byte[] encryptedBytes = bytesFromFile(legacyKeychain);
    		if (null == encryptedBytes || 0 == encryptedBytes.length) {
    			return false;
    		}
    		
    		MclKeyChainHelperLegacy legacyHelper = new MclKeyChainHelperLegacy(passphrase);
    		byte[] xmlBytes = null;
    		try {
    			xmlBytes = legacyHelper.Decrypt(encryptedBytes);
    		} catch (Exception e) {
    			Log.e("MclKeychainHelper", "Fail to decrypt keychain " + legacyKeychain.getAbsolutePath(), e);
    			return false;
    		}
    		
    		if (null == xmlBytes || 0 == xmlBytes.length) {
    			return false;
    		}
    		MclKeyChainHelper pbesHelper = new MclKeyChainHelper(passphrase);
    		byte[] pbesBytes = null;
			try {
				pbesBytes = pbesHelper.Encrypt(xmlBytes);
			} catch (Exception e) {
				Log.e("MclKeychainHelper", "Fail to decrypt keychain" + legacyKeychain.getAbsolutePath(), e);
				return false;
			}
    		if (null == pbesBytes || 0 == pbesBytes.length) {
    			Log.e("MclKeychainHelper", "Fail to encrypt data to migrate");
    			return false;
    		}
    		
    		
    		FileOutputStream fos = null;
    		try {
    			// The legacy file is deleted only after the new file has been written and closed,
    			// so a failed write never loses the only copy.
    			fos = new FileOutputStream(pbkdfKeychain);
    			IOUtils.write(pbesBytes, fos);
    			fos.flush();
    			fos.close();
    			
    			boolean delete = legacyKeychain.delete();
    			// A failed delete only logs a warning; since migrateIfRequired checks for the new
    			// file first, the leftover legacy file does not trigger another migration.
    			if (!delete) {
    				Log.w("MclKeychainHelper", "Fail to delete legacy keychain " + legacyKeychain.getAbsolutePath());
    			}
    			
    			return true;
    		} catch (IOException e) {
    			Log.e("MclKeychainHelper", "Fail to write to keychain " + pbkdfKeychain.getAbsolutePath(), e);
    			// The partly written new file is removed; otherwise its existence would make
    			// migrateIfRequired report that no migration is needed on every later call.
    			IOUtils.closeQuietly(fos);
    			pbkdfKeychain.delete();
    		}
		} catch (IOException e) {
			Log.e("MclKeychainHelper", "Fail to read keychain " + legacyKeychain.getAbsolutePath(), e);
			return false;
		}
    	
    	return false;
    }
    
    /**
     * Returns null when the file is missing; otherwise reads the whole file into memory.
     */
    private static byte[] bytesFromFile(File file) throws IOException {
    	if (null == file || !file.exists()) {
    		return null;
    	}
    	
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FileInputStream fis = new FileInputStream(file);
        IOUtils.copy(fis, baos);
        baos.flush();
        fis.close();
        return baos.toByteArray();
    }
    
    /**
     * Password-based AES codec: 1000 PBKDF2 iterations, a 256-bit key and a 128-bit IV, which is
     * 16 bytes.
     */
    private static class KeyChainCrypter {

    	private final static int ITERATION_COUNT = 1000;
    	private final static int KEY_SIZE = 256;
    	private final static int IV_SIZE = 128;
    	
    	private final SecureRandom random = new SecureRandom();
    	
    	/**
    	 * Each call draws a fresh salt, the same length as pepper (64 bytes), and a fresh 16-byte
    	 * IV, so encrypting the same input twice gives different output. Any failure is rethrown
    	 * as a RuntimeException.
    	 */
    	public byte[] encrypt(byte[] password, byte[] xmlDecrypted) {
    		try {
    			byte[] salt = new byte[MclKeyChainHelper.pepper.length];
    			random.nextBytes(salt);
    			byte[] iv = new byte[IV_SIZE / 8];
    			random.nextBytes(iv);
    			// With the default constructor the generator uses HMAC-SHA1, which matches the PRF
    			// identifier that generateASNDER writes.
    			PBEParametersGenerator pGen = new PKCS5S2ParametersGenerator();
    			pGen.init(password,salt,ITERATION_COUNT);
    			CipherParameters keyAES = pGen.generateDerivedParameters(KEY_SIZE);
    			ParametersWithIV keyAESIV = new ParametersWithIV(keyAES, iv);
    			
    			PKCS7Padding padding = new PKCS7Padding();
    			BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()), padding);
    			cipher.reset();
    			cipher.init(true, keyAESIV);
    			// getOutputSize counts the padding: 100 input bytes need 112 (rounded up to whole
    			// 16-byte blocks), and 32 bytes need 48 because PKCS7 always adds at least one
    			// byte.
    			byte[] buf = new byte[cipher.getOutputSize(xmlDecrypted.length)];
    			int len = cipher.processBytes(xmlDecrypted, 0, xmlDecrypted.length, buf, 0);
    			len += cipher.doFinal(buf, len);
    			
    			// buf is passed whole; its size from getOutputSize equals the bytes produced, so
    			// it holds exactly the ciphertext.
    			return generateASNDER(salt, iv, buf);
    		} catch (Exception e) {
    			throw new RuntimeException(e);
    		}
    	}
    	
    	public byte[] decrypt(byte[] password, String xmlEncrypted) {
    		try {
    			ASN1Sequence seq = parseASN1DERBase64(xmlEncrypted);
    			return dodecode(password, seq);
    		} catch (Exception e) {
    			throw new RuntimeException(e);
    		}
    	}

    	/**
    	 * Parses the DER, then decodes it; any error, including a structure of unexpected shape,
    	 * is rethrown as a RuntimeException.
    	 */
    	public byte[] decrypt(byte[] password, byte[] xmlEncryptedBytes) {

    		try {
    			ASN1Sequence seq = parseASN1DERBytes(xmlEncryptedBytes);
    			return dodecode(password, seq);
    		} catch (Exception e) {
    			throw new RuntimeException(e);
    		}
    	}

    	/**
    	 * Walks the layout written by generateASNDER: element 0 holds the algorithm sequence,
    	 * which contains the PBES2 identifier, the KDF sequence (salt, iteration count, PRF) and
    	 * the cipher sequence (with the IV); element 1 holds the ciphertext. Each cast throws if
    	 * an element has a different type.
    	 */
    	private byte[] dodecode(byte[] password, ASN1Sequence seq){
    		DLSequence algID = (DLSequence)seq.getObjectAt(0);
    		DEROctetString encCert = (DEROctetString)seq.getObjectAt(1);
    		ASN1ObjectIdentifier pbes2OID = (ASN1ObjectIdentifier)algID.getObjectAt(0);
    		DLSequence pbes2 = (DLSequence)algID.getObjectAt(1);
    		ASN1ObjectIdentifier kdfOID = (ASN1ObjectIdentifier)pbes2.getObjectAt(0);
    		DLSequence kdf = (DLSequence)pbes2.getObjectAt(1);
    		DEROctetString pbkdf2_salt = (DEROctetString)kdf.getObjectAt(0);
    		// An empty stored salt is replaced by pepper, so data written without a salt still
    		// decrypts.
    		if (pbkdf2_salt.getOctets().length == 0){
    			pbkdf2_salt = new DEROctetString(pepper);
    		}
    		ASN1Integer pbkdf2_iter = (ASN1Integer)kdf.getObjectAt(1);
    		DLSequence prfAlg = (DLSequence)kdf.getObjectAt(2);
    		ASN1ObjectIdentifier prfOID = (ASN1ObjectIdentifier)prfAlg.getObjectAt(0);
    		DLSequence encScheme = (DLSequence)algID.getObjectAt(2);
    		ASN1ObjectIdentifier encOID = (ASN1ObjectIdentifier)encScheme.getObjectAt(0);
    		DEROctetString iv = (DEROctetString)encScheme.getObjectAt(1);
    		// Salt, IV and iteration count come from the data, not from the class constants, so
    		// decryption follows whatever count the writer stored.
    		byte[] decrypt = decryptAES(encCert.getOctets(), password, iv.getOctets(), pbkdf2_salt.getOctets(), pbkdf2_iter.getValue().intValue());
    		return decrypt;
    	}
    	
    	/**
    	 * Builds SEQUENCE { SEQUENCE { id_PBES2, SEQUENCE { id_PBKDF2, SEQUENCE { salt, 1000,
    	 * SEQUENCE { id_hmacWithSHA1 } } }, SEQUENCE { id_aes256_CBC, iv } }, OCTET STRING
    	 * ciphertext }, the shape dodecode reads back.
    	 */
    	protected byte[] generateASNDER(byte[] salt, byte[] iv, byte[] xmlEncrypted) {
    		try {
    			ByteArrayOutputStream derOutputStream = new ByteArrayOutputStream();
    			DERSequenceGenerator asnOut = new DERSequenceGenerator(derOutputStream);
    			// 1st sequence
    			ASN1EncodableVector vec1 = new ASN1EncodableVector();
    			vec1.add(PKCSObjectIdentifiers.id_PBES2);
    			ASN1EncodableVector vec2 = new ASN1EncodableVector();
    			vec2.add(PKCSObjectIdentifiers.id_PBKDF2);
    			ASN1EncodableVector vec3 = new ASN1EncodableVector();
    			// octet string
    			vec3.add(new DEROctetString(salt));
    			vec3.add(new DERInteger((long) ITERATION_COUNT));
    			ASN1EncodableVector vec4 = new ASN1EncodableVector();
    			vec4.add(PKCSObjectIdentifiers.id_hmacWithSHA1);
    			vec3.add(new DERSequence(vec4));
    			vec2.add(new DERSequence(vec3));
    			vec1.add(new DERSequence(vec2));
    			ASN1EncodableVector vec5 = new ASN1EncodableVector();
    			vec5.add(NISTObjectIdentifiers.id_aes256_CBC);
    			// octet string
    			vec5.add(new DEROctetString(iv));
    			vec1.add(new DERSequence(vec5));
    			asnOut.addObject(new DERSequence(vec1));
    			// octet string
    			byte[] enc = xmlEncrypted;
    			asnOut.addObject(new DEROctetString(enc));
    			// DERSequenceGenerator writes the outer sequence's end only on close, so the bytes
    			// are complete only after this call.
    			asnOut.close();
    			return derOutputStream.toByteArray();
    		} catch (IOException e) {
    			throw new RuntimeException(e);
    		}
    	}

    	protected ASN1Sequence parseASN1DERBase64(String asnDERBase64) throws IOException {
    		return parseFromStream(new ByteArrayInputStream(asnDERBase64.getBytes()));
    	}

    	protected ASN1Sequence parseASN1DERBytes(byte[] asnDERBytes) throws IOException {
    		return parseFromStream(new ByteArrayInputStream(asnDERBytes));
    	}

    	/**
    	 * Reads only the first DER object and ignores any trailing bytes. An empty stream makes
    	 * readObject return null, which fails the instanceof test and throws, as any non-sequence
    	 * does.
    	 */
    	private ASN1Sequence parseFromStream(ByteArrayInputStream input) throws IOException {
    		ASN1InputStream dIn = new ASN1InputStream(input);
    		ASN1Primitive p = dIn.readObject();
    		if (p instanceof ASN1Sequence) {
    			return (ASN1Sequence) p;
    		} else {
    			throw new RuntimeException("Cannot parse ASN1 DER. Not a sequence.");
    		}
    	}


        /**
         * Derives the key the same way encrypt does, but from the salt and iteration count
         * supplied by the caller.
         */
        private byte[] decryptAES(byte[] inputAESCT, byte[] password, byte[] iv, byte[] salt, int iterations) {
        	
    		PBEParametersGenerator pGen = new PKCS5S2ParametersGenerator();
    		pGen.init(password, salt, iterations);

    		CipherParameters sivAES256key = pGen.generateDerivedParameters(KEY_SIZE);
    		ParametersWithIV sivInfoAES256key = new ParametersWithIV(sivAES256key, iv);
    		AESEngine AESFastEngine = new AESEngine();
    		CBCBlockCipher SIVModeCipher = new CBCBlockCipher(AESFastEngine);
    		PKCS7Padding padding = new PKCS7Padding();
    		BufferedBlockCipher padded = new PaddedBufferedBlockCipher(SIVModeCipher, padding);
    		padded.reset();
    		padded.init(false, sivInfoAES256key);
    		byte[] tempAINOutA = new byte[inputAESCT.length];
    		// For decryption getOutputSize is an upper bound: for 112 ciphertext bytes it is 112,
    		// even though the padding removed may leave only 100.
    		byte[] outAIBBytes = new byte[padded.getOutputSize(inputAESCT.length)];

    		int outBOffsetA = padded.processBytes(inputAESCT, 0, inputAESCT.length, outAIBBytes, 0);
    		int finalLength;
    		try {
    			// doFinal checks and strips the PKCS7 padding; bad padding, as from a wrong
    			// passphrase, raises InvalidCipherTextException, which is rethrown as a
    			// RuntimeException.
    			finalLength = padded.doFinal(outAIBBytes, outBOffsetA);
    		} catch (InvalidCipherTextException e) {
    			e.printStackTrace();
    			throw new RuntimeException(e);
    		}

    		// remove extra padding zeroes
    		int totalLength = outBOffsetA + finalLength;
    		// Copies only the bytes actually produced, the 100 of the 112-byte buffer in the
    		// example above.
    		byte[] arresA = new byte[totalLength];
    		System.arraycopy(outAIBBytes, 0, arresA, 0, totalLength);
    		
    		return arresA;
    		
    	}
    	
    }
}

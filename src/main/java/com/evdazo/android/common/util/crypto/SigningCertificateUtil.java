/*
 * Builds a readable summary of the first signing certificate of the app's own package: serial
 * number, public key, issuer, subject, validity dates, signature algorithm and the raw signature
 * in hex. The certificate bytes come from PackageManager with GET_SIGNATURES and are parsed by a
 * CertificateFactory. A lookup or parse failure, or a result that is not X.509, is logged and
 * leaves the summary empty.
 */
package com.evdazo.android.common.util.crypto;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Locale;

public class SigningCertificateUtil {

    private static final String TAG = SigningCertificateUtil.class.getSimpleName();

    /**
     * Returns an empty string when there is no PackageManager, the package is not found, parsing
     * fails or the certificate is not X.509, because text is appended only after every field has
     * been read.
     */
    public static String getSigningCertificatePrintout(Context context) {

        StringBuilder builder = new StringBuilder();
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                // Only the first signature is used; any further signers are ignored.
                Signature sig = packageInfo.signatures[0];
                ByteArrayInputStream stream = new ByteArrayInputStream(sig.toByteArray());
                CertificateFactory certificateFactory = CertificateFactory.getInstance("");
                Certificate certObject = certificateFactory.generateCertificate(stream);

                if (certObject instanceof X509Certificate) {

                    X509Certificate x509Certificate = (X509Certificate) certObject;
                    BigInteger serialNumber = x509Certificate.getSerialNumber();
                    PublicKey publicKey = x509Certificate.getPublicKey();

                    Principal issuerDN = x509Certificate.getIssuerDN();
                    Principal subjectDN = x509Certificate.getSubjectDN();

                    // notAftnerDate holds the start of validity and notBeforDate the end; they
                    // fill the Not Before and Not After lines in that order.
                    Date notAftnerDate = x509Certificate.getNotBefore();
                    Date notBeforDate = x509Certificate.getNotAfter();

                    String signatureAlgorithm = x509Certificate.getSigAlgName();
                    byte[] signature = x509Certificate.getSignature();

                    builder.append("Certificate Printout\n");
                    // %d prints the BigInteger serial in decimal, whatever its size.
                    builder.append(String.format(Locale.US, "Serial number: %d\n", serialNumber));
                    builder.append(String.format(Locale.US, "Public Key\n %s\n", publicKey));
                    builder.append(String.format(Locale.US, "Issuer: %s\n", issuerDN));
                    builder.append(String.format(Locale.US, "Subject: %s\n", subjectDN));
                    builder.append(String.format(Locale.US,"Validity\nNot Before: %s\nNot After: %s\n", notAftnerDate, notBeforDate));
                    builder.append(String.format(Locale.US,"Signature Algorithm: %s\n", signatureAlgorithm));
                    // The signature bytes appear as uppercase hex through
                    // MclCrypterImpl.bytesToHex, two characters per byte, with no separators.
                    builder.append(String.format(Locale.US,"Raw Signature\n %s", MclCrypterImpl.bytesToHex(signature)));

                }
                else {
                    // Unhandled certificate type
                    Log.e(TAG, "Certificate type is not handled.");
                }



            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "", e);
            } catch (CertificateException e) {
                Log.e(TAG, "", e);
            }

        }

        return builder.toString();
    }
}

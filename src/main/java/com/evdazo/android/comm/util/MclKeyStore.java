package com.evdazo.android.comm.util;

import android.content.Context;
import android.util.Log;

import com.evdazo.android.MclAndroidApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

/**
 * The certificates (CA or server) installed on the device for the HTTPS connections, in addition
 * to the system ones: a .pem file dropped in the install folder is added here, kept in the
 * application's files and trusted by the HTTP clients (see CertificateLoader).
 */
public class MclKeyStore {

    private static final String TAG = "MclDroidJava";
    private static final String DIR = "mclcerts";
    private static MclKeyStore INSTANCE;

    private final File certDir;

    private MclKeyStore(Context context) {
        certDir = new File(context.getFilesDir(), DIR);
    }

    public static synchronized MclKeyStore getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MclKeyStore(MclAndroidApplication.getAppContext());
        }
        return INSTANCE;
    }

    /**
     * Installs the certificates of a PEM file.
     * @return true if the file held at least one certificate and it was stored
     */
    public synchronized boolean installPem(File pem) {
        try (InputStream in = new FileInputStream(pem)) {
            Collection<? extends Certificate> certs = CertificateFactory.getInstance("X.509").generateCertificates(in);
            if (certs.isEmpty()) {
                return false;
            }
            if (!certDir.isDirectory() && !certDir.mkdirs()) {
                return false;
            }
            try (InputStream src = new FileInputStream(pem);
                 FileOutputStream out = new FileOutputStream(new File(certDir, pem.getName()))) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = src.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Fail to install certificate file " + pem.getName() + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * @return a key store holding every installed certificate
     */
    public synchronized KeyStore getKeyStore() throws IOException {
        try {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null, null);
            File[] files = certDir.listFiles();
            if (files != null) {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                for (File f : files) {
                    try (InputStream in = new FileInputStream(f)) {
                        int i = 0;
                        for (Certificate c : cf.generateCertificates(in)) {
                            ks.setCertificateEntry(f.getName() + "#" + (i++), c);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Skipping certificate file " + f.getName() + ": " + e.getMessage());
                    }
                }
            }
            return ks;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot build the key store: " + e.getMessage(), e);
        }
    }
}

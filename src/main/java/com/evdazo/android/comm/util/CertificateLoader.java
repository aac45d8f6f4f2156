package com.evdazo.android.comm.util;

import android.util.Log;

import cz.msebera.android.httpclient.config.Registry;
import cz.msebera.android.httpclient.config.RegistryBuilder;
import cz.msebera.android.httpclient.conn.socket.ConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.socket.PlainConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the socket factories of the HTTP clients: plain for http, and for https an SSL factory
 * that trusts the system certificates plus those installed in MclKeyStore.
 */
public class CertificateLoader {

    public static Registry<ConnectionSocketFactory> getMclRegistry(boolean forceTLS12) {
        SSLConnectionSocketFactory sslFactory;
        try {
            List<KeyStore> keyStores = new ArrayList<KeyStore>();
            keyStores.add(MclKeyStore.getInstance().getKeyStore());
            sslFactory = new SSLConnectionSocketFactory(new MclSocketFactory(keyStores),
                    forceTLS12 ? new String[]{"TLSv1.2"} : null, null,
                    SSLConnectionSocketFactory.getDefaultHostnameVerifier());
        } catch (Exception e) {
            Log.e("MclDroidJava", "Cannot load the installed certificates, using the system ones: " + e.getMessage());
            sslFactory = SSLConnectionSocketFactory.getSystemSocketFactory();
        }
        return RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", sslFactory)
                .build();
    }
}

/*
 * Creates TLS sockets whose server certificates are accepted when either the platform's default
 * trust store or any of the given key stores trusts them. The constructor builds one TLS
 * SSLContext around an AdditionalKeyStoresTrustManager, and every createSocket and cipher-suite
 * method delegates to that context's socket factory.
 */
package com.evdazo.android.comm.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MclSocketFactory extends SSLSocketFactory
{
   /**
    * Initialized once in the constructor and shared by every socket this factory creates.
    */
   protected SSLContext sslContext;

   public MclSocketFactory(List<KeyStore> keyStores) throws NoSuchAlgorithmException,
         KeyManagementException, KeyStoreException, UnrecoverableKeyException   {
      super();
      sslContext = SSLContext.getInstance("TLS");
      TrustManager[] tm = {new AdditionalKeyStoresTrustManager(keyStores.toArray(new KeyStore[keyStores.size()]))};
      // No key managers are given, so no client certificate is presented, and null selects the
      // default source of randomness.
      sslContext.init(null, tm, null);
   }

   @Override
   public Socket createSocket(String host, int port, InetAddress localHost,
                              int localPort) throws IOException, UnknownHostException
   {
      return sslContext.getSocketFactory().createSocket(host, port, localHost,
            localPort);
   }

   @Override
   public String[] getDefaultCipherSuites()
   {
      return sslContext.getSocketFactory().getDefaultCipherSuites();
   }

   @Override
   public String[] getSupportedCipherSuites()
   {
      return sslContext.getSocketFactory().getSupportedCipherSuites();
   }

   @Override
   public Socket createSocket(String host, int port) throws IOException, UnknownHostException
   {
      return sslContext.getSocketFactory().createSocket(host, port);
   }

   @Override
   public Socket createSocket(InetAddress address, int port) throws IOException
   {
      return sslContext.getSocketFactory().createSocket(address, port);
   }

   @Override
   public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
         throws IOException
   {
      return sslContext.getSocketFactory().createSocket(address, port, localAddress, localPort);
   }

   @Override
   public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
         throws IOException
   {
      // Layers TLS over an already connected socket, such as a tunnel through a proxy; autoClose
      // decides whether closing the TLS socket also closes the underlying one.
      return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
   }

   @Override
   public Socket createSocket() throws IOException
   {
      return sslContext.getSocketFactory().createSocket();
   }

   /**
    * Combines several X509 trust managers: the platform default first, then one per additional key
    * store, in the order given.
    */
   public static class AdditionalKeyStoresTrustManager implements X509TrustManager
   {
      protected ArrayList<X509TrustManager> x509TrustManagers = new ArrayList<X509TrustManager>();

      /**
       * Initializing a factory with a null KeyStore loads the platform's default trust anchors.
       * Any setup failure is rethrown as an unchecked RuntimeException, and construction also
       * fails when no factory yields an X509TrustManager.
       */
      protected AdditionalKeyStoresTrustManager(KeyStore... additionalkeyStores)
      {
         final ArrayList<TrustManagerFactory> factories = new ArrayList<TrustManagerFactory>();

         try
         {
            // The default Trust Manager:
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            factories.add(trustManagerFactory);

            for (final KeyStore keyStore : additionalkeyStores)
            {
               trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
               trustManagerFactory.init(keyStore);
               factories.add(trustManagerFactory);
            }
         }
         catch (Exception e)
         {
            throw new RuntimeException(e);
         }

         for (final TrustManagerFactory tmf : factories)
            for (final TrustManager tm : tmf.getTrustManagers())
               if (tm instanceof X509TrustManager)
                  x509TrustManagers.add((X509TrustManager) tm);

         if (x509TrustManagers.size() == 0)
            throw new RuntimeException("Couldn't find any X509TrustManagers");

      }

      public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException
      {
         // Client chains are checked only against the first manager, which is the platform
         // default.
         final X509TrustManager tm = x509TrustManagers.get(0);
         tm.checkClientTrusted(chain, authType);
      }

      public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException
      {
         // Tries each manager in order and returns on the first that accepts the chain; a server
         // certificate issued by a CA held only in an added key store is rejected by the default
         // manager, then accepted by the next. If all reject, the last rejection is thrown.
         CertificateException cause = null;
         for (X509TrustManager trustManager : x509TrustManagers) {

            try {
               trustManager.checkServerTrusted(chain, authType);
               return;
            } catch (CertificateException e) {
               cause = e;
            }
         }

         if (cause != null) {
            throw cause;
         }
         // Reached only when the list is empty, which the constructor rules out when the instance
         // is built.
         throw new CertificateException("no x509TrustManagers");
      }

      /**
       * Returns the union of every manager's accepted issuers, duplicates included.
       */
      public X509Certificate[] getAcceptedIssuers()
      {
         final ArrayList<X509Certificate> list = new ArrayList<X509Certificate>();

         for (final X509TrustManager tm : x509TrustManagers)
            list.addAll(Arrays.asList(tm.getAcceptedIssuers()));

         return list.toArray(new X509Certificate[list.size()]);
      }
   }

}

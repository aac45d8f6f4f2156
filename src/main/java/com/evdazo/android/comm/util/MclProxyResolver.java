/*
 * Resolves which HTTP proxy each protocol should use, from proxy roots in the engine's parameter
 * service chosen by the type of the active network. As a broadcast receiver, onReceive
 * re-evaluates on connectivity changes, and getCurrentProxy evaluates lazily on its first call;
 * both store the result in the static _proxies map, keyed by lowercase protocol.
 * determineCurrentProxy picks the network kind, extractProxyConfig walks the fallback chain of
 * roots, readProxyConfig reads one root's four values, and toMap parses the Server string into one
 * MclProxyInfo per protocol. A null map or a missing protocol entry means no application proxy is
 * configured.
 */
package com.evdazo.android.comm.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclParameterService;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.util.StringUtil;

import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.Credentials;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.CredentialsProvider;
import cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The MclProxyResolver determines the proper proxy to use for HTTP network
 * connections, based on the parameter service and the type of the active
 * network.
 *
 * When a connection to the network is established, the proxy settings are
 * looked up in this order:
 *
 * IF WiFI
 *      PROXY.<SSID>, then PROXY.WLAN, then PROXY
 * ELSE IF LAN
 *      PROXY.LAN, then PROXY
 * ELSE (WWAN)
 *      PROXY.WWAN, then PROXY
 *
 * Each of these roots holds the values Server, BypassList, Username and Password.
 *
 * The structure of the Server value is as follows:
 *
 *  http=<ProxyServer>:<ProxyPort>;https=<ProxyServer>:<ProxyPort>...
 *
 * or NONE when no proxy is to be used.
 */
public class MclProxyResolver extends BroadcastReceiver
{
   /**
    * Holds the resolved proxy for one protocol: target host, bypass patterns and optional
    * credentials. The shared NO_PROXY instance has every field null and is compared by identity to
    * mean that the connection goes directly.
    */
   public static class MclProxyInfo
   {
      public static final MclProxyInfo NO_PROXY = new MclProxyInfo();

      private CredentialsProvider credentialsProvider;
      private HttpHost            httpHost;
      private List<String>        bypass;
      private String              protocol;

      public MclProxyInfo()
      {
      }

      /**
       * Creates the BasicCredentialsProvider on first use, so getCredentialProvider stays null for
       * a proxy configured without a username and password.
       */
      public void setCredentialsAndScope(AuthScope authScope, Credentials credentials)
      {
         if (credentialsProvider == null)
         {
            credentialsProvider = new BasicCredentialsProvider();
         }

         credentialsProvider.setCredentials(authScope, credentials);
      }

      public HttpHost getHttpHost()
      {
         return httpHost;
      }

      public void setHttpHost(HttpHost httpHost)
      {
         this.httpHost = httpHost;
      }

      /**
       * Gets the Http protocol
       *
       * @return the protocol represented by this instance
       */
      public String getProtocol()
      {
         return protocol;
      }

      public void setProtocol(String protocol)
      {
         // Lowercased so the protocol matches the lowercase lookup key used by getCurrentProxy.
         this.protocol = protocol.toLowerCase();
      }

      public List<String> getBypass()
      {
         return bypass;
      }

      public void setBypass(List<String> bypass)
      {
         this.bypass = bypass;
      }

      public boolean isByPass(String hostname)
      {
         for (String host : this.bypass)
         {
            if (host.startsWith("*"))
            {
               host = host.substring(1);
            }
            if (hostname.toLowerCase().indexOf(host.toLowerCase()) > -1)
            {
               return true;
            }
         }
         return false;
      }

      /**
       * Gets the credentials provider for this proxy.
       *
       * @return the CredentialsProvider for this proxy.
       */
      public CredentialsProvider getCredentialProvider()
      {
         return credentialsProvider;
      }
   }

   /**
    * Set after the first lazy evaluation in getCurrentProxy even when no network was connected, so
    * later calls depend on onReceive to refresh _proxies.
    */
   private static boolean             evaluatedOnce;
   /**
    * Per-protocol proxies for the current network, replaced as a whole on each evaluation; null
    * when nothing is configured or nothing has been resolved.
    */
   private static Map<String, MclProxyInfo> _proxies;

   @Override
   public void onReceive(Context context, Intent intent)
   {
      // Broadcasts without extras are ignored.
      if (intent == null || intent.getExtras() == null)
      {
         return;
      }

      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

      // Only a connected network triggers re-evaluation; on disconnect the previously resolved
      // _proxies are kept.
      if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED)
      {
         determineCurrentProxy(activeNetwork);
      }
      else
      {
         Boolean noConnectivity = Boolean.FALSE;

         if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
         {
            noConnectivity = Boolean.TRUE;
         }
      }
   }

   /**
    * Maps the network type to a root family: Wi-Fi passes the current SSID so a per-network root
    * is tried first, Ethernet uses LAN, and every other type is treated as WWAN.
    */
   private static void determineCurrentProxy(NetworkInfo network)
   {
      if (network.getType() == ConnectivityManager.TYPE_WIFI)
      {
         // connected to wifi
         final WifiManager wm = (WifiManager) MclAndroidApplication.getAppContext()
               .getApplicationContext()
               .getSystemService(Context.WIFI_SERVICE);
         String ssid = wm.getConnectionInfo().getSSID();
         _proxies = MclProxyResolver.extractProxyConfig("WLAN", ssid);
      }
      else if (network.getType() == ConnectivityManager.TYPE_ETHERNET)
      {
         // connected to LAN
         _proxies = MclProxyResolver.extractProxyConfig("LAN", null);
      }
      else
      {
         // connected to 3G/WWAN
         _proxies = MclProxyResolver.extractProxyConfig("WWAN", null);
      }
   }

   /**
    * Reads the Server, BypassList, Username and Password values under root, e.g.
    * "PROXY.WLAN.Server", adding only the non-null ones; the map is empty when no parameter
    * service is available.
    */
   private static Map<String, String> readProxyConfig(String root)
   {
      Map<String, String> config = new HashMap<String, String>();

      MclParameterService parameterService = MclEngineProxy.GetParameterService();
      if (parameterService != null)
      {
         String value = parameterService.Get(root + ".Server", null);
         if (value != null)
         {
            config.put("Server", value);
         }

         value = parameterService.Get(root + ".BypassList", null);
         if (value != null)
         {
            config.put("BypassList", value);
         }

         value = parameterService.Get(root + ".Username");
         if (value != null)
         {
            config.put("Username", value);
         }

         value = parameterService.Get(root + ".Password");
         if (value != null)
         {
            config.put("Password", value);
         }
      }
      return config;
   }

   /**
    * Walks the fallback chain by recursion: an SSID root falls back to WLAN, and WLAN, WWAN and
    * LAN each fall back to the plain PROXY root, which ends the chain. A root counts only if it
    * has a Server value. Returns null for an unknown network type, or for WWAN or LAN called with
    * an SSID.
    */
   private static Map<String, MclProxyInfo> extractProxyConfig(String networkType, String ssid)
   {
      Map<String, String> map;

      if (networkType == null)
      {
         map = readProxyConfig("PROXY");
         // The last root is passed to toMap even without a Server value, in which case the result
         // is null.
         return toMap(map);
      }
      else if (networkType.equalsIgnoreCase("WLAN"))
      {
         if (ssid == null)
         {
            map = readProxyConfig("PROXY.WLAN");
            if (map.size() != 0 && map.get("Server") != null)
            {
               return toMap(map);
            }
            else
            {
               return extractProxyConfig(null, null);
            }
         }
         else
         {
            // Android's getSSID returns a UTF-8 SSID wrapped in double quotes, which would
            // otherwise become part of the root name.
            ssid = StringUtil.removeSurroundingQuotes(ssid);
            map = readProxyConfig("PROXY." + ssid);
            if (map.size() != 0 && map.get("Server") != null)
            {
               return toMap(map);
            }
            else
            {
               return extractProxyConfig("WLAN", null);
            }
         }
      }
      else if (networkType.equalsIgnoreCase("WWAN"))
      {
         if (ssid == null)
         {
            map = readProxyConfig("PROXY.WWAN");
            if (map.size() != 0 && map.get("Server") != null)
            {
               return toMap(map);
            }
            else
            {
               return extractProxyConfig(null, null);
            }
         }
      }
      else if (networkType.equalsIgnoreCase("LAN"))
      {
         if (ssid == null)
         {
            map = readProxyConfig("PROXY.LAN");
            if (map.size() != 0 && map.get("Server") != null)
            {
               return toMap(map);
            }
            else
            {
               return extractProxyConfig(null, null);
            }
         }
      }

      return null;
   }

   /**
    * Parses a root's Server value into one MclProxyInfo per protocol. For example
    * "http=proxy.local:8080; https=NONE" maps http to proxy.local port 8080 and https to NO_PROXY,
    * while a whole value of NONE maps both http and https to NO_PROXY. Returns null when there is
    * no Server value.
    */
   private static Map<String, MclProxyInfo> toMap(Map<String, String> config)
   {
      if (config != null && config.size() != 0 && config.get("Server") != null)
      {
         Map<String, MclProxyInfo> map = new HashMap<String, MclProxyInfo>();

         String rawServer = config.get("Server");
         if (rawServer.equalsIgnoreCase("NONE"))
         {
            map.put("http", MclProxyInfo.NO_PROXY);
            map.put("https", MclProxyInfo.NO_PROXY);
         }
         else
         {
            String rawBypass = config.get("BypassList");
            String[] proxies = rawServer.split(";");
            String[] bypassList = new String[0];
            // An absent or empty BypassList gives an empty list, so isByPass returns false for
            // every host.
            if (rawBypass != null && rawBypass.length() != 0)
            {
               bypassList = rawBypass.split(";");
            }

            for (String proxy : proxies)
            {
               proxy = proxy.trim();
               MclProxyInfo pi = new MclProxyInfo();
               String[] proxyPart = proxy.split("=");
               // The protocol is taken before the checks below so a "proto=" or "proto=NONE" entry
               // can still be keyed.
               pi.setProtocol(proxyPart[0].toLowerCase(Locale.US));

               if (proxy.endsWith("=") || proxy.toUpperCase().endsWith("=NONE"))
               {
                  map.put(pi.getProtocol(), MclProxyInfo.NO_PROXY);
                  continue;
               }

               // An entry without "=", such as "http", has no server part and is skipped, leaving
               // that protocol without an entry.
               if (proxyPart.length < 2)
               {
                  continue;
               }

               String serverPort = proxyPart[1];
               String[] serverParts = serverPort.split(":");
               // Without ":port" the port stays -1, which HttpHost treats as unspecified; a
               // non-numeric port throws NumberFormatException out of the evaluation.
               int port = -1;
               if (serverParts.length > 1)
               {
                  port = Integer.valueOf(serverParts[1]);
               }

               pi.setHttpHost(new HttpHost(serverParts[0], port));
               // Every protocol of the same root shares one bypass list.
               pi.setBypass(Arrays.asList(bypassList));

               String username = config.get("Username");
               String password = config.get("Password");
               // The same credentials are attached to each proxy entry, scoped to that proxy's
               // host and port with any realm and scheme; both username and password must be
               // non-empty.
               if (username != null && password != null && username.length() > 0 && password.length() > 0)
               {
                  int authPort = -1;
                  if (serverParts.length > 1)
                  {
                     authPort = Integer.valueOf(serverParts[1]);
                  }

                  Credentials credentials = new UsernamePasswordCredentials(username, password);
                  AuthScope authScope = new AuthScope(serverParts[0], authPort, null, null);

                  pi.setCredentialsAndScope(authScope, credentials);
               }
               // A later entry for the same protocol replaces an earlier one.
               map.put(pi.getProtocol(), pi);
            }
         }

         return map;
      }

      return null;
   }

   /**
    * Looks up protocol case-insensitively; null means no application proxy applies and
    * MclProxyRoutePlanner falls back to system settings, while NO_PROXY means connect directly.
    */
   public static MclProxyInfo getCurrentProxy(String protocol)
   {
      if (evaluatedOnce == false)
      {
         ConnectivityManager cm = (ConnectivityManager) MclAndroidApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
         if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED)
         {
            determineCurrentProxy(activeNetwork);
         }
         evaluatedOnce = true;
      }
      if (_proxies == null)
      {
         return null;
      }
      return _proxies.get(protocol.toLowerCase());
   }
}

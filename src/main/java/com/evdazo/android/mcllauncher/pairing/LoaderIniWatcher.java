/*
 * Runs a background thread that tries to register the device from loader.ini in the base
 * directory, as long as the device is unpaired and the file exists. run drives the loop.
 * doThePairingIfPossible makes one attempt: it asks HttpHelper to register the credentials, may
 * bring up Wi-Fi through doWifiConnect, and then calls ConfigurationAsyncTask.doPairing14 with a
 * server URL built from the file. Progress and results appear as toasts posted to the main thread.
 * The static MONITOR is shared by every watcher, so a call to startWatchingFast from any thread
 * cuts the current sleep short.
 */
package com.evdazo.android.mcllauncher.pairing;

import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.MclProperties;
import com.evdazo.android.common.util.crypto.MclCrypterImpl;
import com.evdazo.android.mcllauncher.configure.ConfigurationAsyncTask;
import com.evdazo.android.mcllauncher.configure.ConfigurationUtils;
import com.evdazo.util.StringUtil;

import lombok.SneakyThrows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class LoaderIniWatcher extends Thread {
    /**
     * Static lock shared by all instances; run waits on it between attempts and startWatchingFast
     * notifies it.
     */
    private static final Object[] MONITOR = {};

    /**
     * Selects the pairing path in doThePairingIfPossible: the staging-key path runs only while
     * this is false, so with its initial true value the SiteID/GroupName path is taken.
     */
    private boolean NO_LOADER_INI_IN_14 = true;
    /**
     * The loop in run continues only while this file exists; a completed staging-key registration
     * deletes it.
     */
    private File loaderIni = new File(FileUtils.getMclBaseDirectory(), "loader.ini");
    /**
     * Sleep between attempts in milliseconds; run sets it to maxPauseDuration before each wait.
     */
    private long pauseDuration = 10000;
    private long maxPauseDuration = 60000;

    public LoaderIniWatcher () {
        super("loader.ini watcher");
    }

    /**
     * Both loop conditions are checked again after each attempt and each wake-up, so pairing by
     * other means or removing the file ends the thread on its next pass.
     */
    public void run() {
        while ((!CloudUtils.isPaired()) && loaderIni.exists()) {
            doThePairingIfPossible();

            // With the pause reset to the maximum, min(60000, 60000) gives a 60 s wait on every
            // pass, and the 1000 added after the wait is overwritten on the next pass.
            pauseDuration = maxPauseDuration; // No matter what at least wait a while

            // Skips the sleep when the attempt just paired, so the loop ends at once.
            if (!CloudUtils.isPaired()) {
                synchronized (MONITOR) {
                    try {
                        // Returns early when startWatchingFast calls notify; an interrupt is only
                        // printed and the loop carries on.
                        MONITOR.wait(Math.min(pauseDuration, maxPauseDuration));
                        pauseDuration += 1000;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @SneakyThrows
    private void doThePairingIfPossible() {
        InputStream ins = null;
        // Checks again, as the file may be gone between the loop test and this call.
        if (loaderIni.exists()) {
            try {
                MclProperties properties;
                ins = new FileInputStream(loaderIni);
                properties = new MclProperties(ins);

                // When registerAccountCredentials returns false nothing else happens, not even a
                // toast, and the next attempt comes after the pause.
                if (HttpHelper.registerAccountCredentials(properties)) {
                    displayToast("Registering device", Toast.LENGTH_SHORT);

                    int mode;
                    String strMode;

                    // The staging-key path needs both the flag off and a non-empty REGISTRATION
                    // StagingKey; otherwise the hosted path below is used.
                    if (!NO_LOADER_INI_IN_14
                        && (!StringUtil.isEmpty(properties.get("REGISTRATION", "StagingKey")))) {
                        // Get the wifi set up & connected, if using wifi
                        // If there is a ssid in the loader.ini
                        if (!StringUtil.isEmpty(properties.get("Network.Wifi", "SSID"))) {
                            // Wi-Fi is set up only when the file names an SSID; a failure at any
                            // step is reported by toast and registration is still tried on the
                            // current network.
                            WifiManager wifiManager = ConfigurationAsyncTask.ensureWifiAvailable();
                            if (wifiManager != null) {
                                // Type defaults to WPA when the file leaves it empty.
                                String authenticationType
                                    = !StringUtil.isEmpty(properties.get("Network.Wifi", "Type"))
                                    ? properties.get("Network.Wifi", "Type")
                                    : "WPA";
                                // We need to decrypt
                                MclCrypterImpl crypter = new MclCrypterImpl();
                                // The Password value in the file is encrypted and is decrypted
                                // with a fixed key before it goes into the Wi-Fi configuration.
                                String passphrase = crypter.decrypt("<WIFI_PASSWORD_KEY>", properties.get("Network.Wifi", "Password"));

                                WifiConfiguration wifiConfig = ConfigurationAsyncTask.makeWifiConfiguration(wifiManager,
                                        properties.get("Network.Wifi", "SSID"), passphrase,
                                        authenticationType, null, null);
                                if (wifiConfig != null) {
                                    String port;

                                    // Does the network.wifi.proxy section exist?
                                    if (!StringUtil.isEmpty(properties.get("Network.wifi.Proxy", "PAC"))
                                            || !StringUtil.isEmpty(properties.get("Network.wifi.Proxy", "Host"))) {
                                        // Is this a PAC proxy?
                                        if (!StringUtil.isEmpty(properties.get("Network.wifi.Proxy", "PAC"))) {
                                            // A PAC URL is passed to setupProxy only on API 21 and
                                            // up; older devices get a toast and no proxy.
                                            if (Build.VERSION.SDK_INT >= 21) {
                                                ConfigurationUtils.setupProxy(wifiConfig, null, -1, null,
                                                        Uri.parse(properties.get("Network.wifi.Proxy", "PAC")));
                                            } else {
                                                displayToast("Proxy PAC not supported", Toast.LENGTH_LONG);
                                            }
                                        } else {
                                            port = properties.get("Network.wifi.Proxy", "Port");
                                            // Port must be a decimal number; a missing or
                                            // non-numeric value throws NumberFormatException,
                                            // which is not caught in this method.
                                            int portlet = Integer.valueOf(port);
                                            ConfigurationUtils.setupProxy(wifiConfig,
                                                    properties.get("Network.wifi.Proxy", "Host"), portlet,
                                                    properties.get("Network.wifi.Proxy", "BypassList"), null);
                                        }
                                    }
                                    if (!doWifiConnect(wifiManager, wifiConfig)) {
                                        displayToast("Fail to connect to Wifi", Toast.LENGTH_SHORT);
                                    }
                                } else {
                                    displayToast("Fail to setup Wifi", Toast.LENGTH_SHORT);
                                }
                            } else {
                                displayToast("Wifi not available", Toast.LENGTH_SHORT);
                            }
                        }
                        String mode_key = "REGISTRATION";
                        strMode = properties.get(mode_key, "mode");
                        // Mode defaults to 1 when absent; a non-numeric value throws
                        // NumberFormatException here.
                        mode = Integer.valueOf(strMode != null ? strMode : "1");

                        // And get the server
                        String server =
                                properties.get("REGISTRATION", "Protocol") + "://"
                                + properties.get("REGISTRATION", "Address");

                        // This path passes -1 and an empty header map, while the hosted path
                        // passes 2 and the site/group headers.
                        ConfigurationAsyncTask.PairingResult result =
                                ConfigurationAsyncTask.doPairing14(server,
                                        properties.get("REGISTRATION", "Account"),
                                        properties.get("REGISTRATION", "AuthenticationPW"),
                                        properties.get("REGISTRATION", "StagingKey"),
                                        mode, -1, new HashMap<String, String>());
                        // Only a REG_COMPLETE result deletes loader.ini, which also ends the loop
                        // in run; on failure the file stays and the next pass retries.
                        if (result.configuration_result == ConfigurationAsyncTask.CONFIGURATION_RESULT.REG_COMPLETE) {
                            // And then remove loader.ini
                            loaderIni.delete();
                            displayToast("Registration complete", Toast.LENGTH_LONG);
                        } else {
                            displayToast("Registration FAILED. (" + result.configuration_result.toString() + ")",
                                    Toast.LENGTH_LONG);
                        }
                    } else {
                        String mkey = "REGISTRATION";
                        strMode = properties.get(mkey, "mode");
                        mode = Integer.valueOf(strMode != null ? strMode : "1");
                        String protocol = properties.get(mkey, "Protocol");
                        properties.get(mkey, "Address");

                        // AuthenticationID falls back to Account when empty; it serves as the
                        // pairing identity and as the first label of the staging host name.
                        String authid = properties.get(mkey, "AuthenticationID");

                        if (StringUtil.isEmpty(authid)) {
                            authid = properties.get(mkey, "Account");
                        }
                        String hostedAccount = properties.get(mkey, "SiteID");
                        String hostedGroup = properties.get(mkey, "GroupName");
                        // SiteID and GroupName go to the server as the site_id and group_name
                        // headers, and are null when missing from the file.
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("site_id", hostedAccount);
                        extraHeaders.put("group_name", hostedGroup);
                        // The host is authid under the fixed staging domain, followed by /md, the
                        // Staging.AuthenticationVersion parameter and the stage path; for the
                        // default version 2 the path is /md2/srv-staging/3/stage?mode=0.
                        String server = protocol + "://" + authid + ".mcl4e.com/md"
                                + MclEngineProxy.GetParameterService().Get("Staging.AuthenticationVersion", "2")
                                + "/srv-staging/3/stage?mode=0";
                        ConfigurationAsyncTask.PairingResult result = ConfigurationAsyncTask.doPairing14(server, authid, null, null,
                                mode, 2, extraHeaders);
                        // loader.ini is not deleted on this path; the loop in run stops once
                        // CloudUtils.isPaired reports true.
                        if (result.configuration_result == ConfigurationAsyncTask.CONFIGURATION_RESULT.REG_COMPLETE) {
                            displayToast("Registration complete", Toast.LENGTH_LONG);
                        } else {
                            displayToast("Registration Failed\n(" + result.configuration_result.msg + ")", Toast.LENGTH_LONG);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                Log.e("MclDroidJava", "Error when reading loader.ini", e);
            }
            finally {
                // Closes the stream on every exit, including exceptions passed on through
                // @SneakyThrows.
                if (ins != null) {
                    try {
                        ins.close();
                    } catch ( IOException e ) {
                        Log.e("MclDroidJava", "Error when closing loader.ini", e);
                    }
                }
            }
        }
    } // doThePairingIfPossible()

    /**
     * Toasts must be created on a thread with a Looper; posting to the main looper lets the
     * watcher thread, which has none, show them.
     */
    private void displayToast (final String msg, final int length) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MclAndroidApplication.getAppContext(), msg, length).show();
            }
        });
    }

    // Signal the watcher thread that it needs to try to do the pairing again--now!
    static public void startWatchingFast () {
        // notify wakes one thread waiting on MONITOR, ending its 60 s sleep so it retries now; if
        // no thread is waiting, the signal has no effect and is not remembered.
        synchronized (MONITOR) {
            MONITOR.notify();
        }
    }

    /**
     * Returns true at once if already on the configured network; otherwise adds it, enables the
     * saved entry with the same SSID and polls connectivity.
     */
    private boolean doWifiConnect (WifiManager wifiManager, WifiConfiguration wifiConfig) {
        boolean connected = false;
        String progress = "Connecting";

        if (ConfigurationAsyncTask.alreadyConnectedToWifi(MclAndroidApplication.getAppContext(), wifiConfig)) {
            connected = true;
        } else {
            wifiManager.addNetwork(wifiConfig);

            // Enable the configured network matching our SSID
            boolean enabled = false;
            // Uses the first saved entry whose SSID matches: disconnects, enables it with the
            // other networks disabled (the true flag), and reconnects only if enabling succeeded.
            for (WifiConfiguration s : wifiManager.getConfiguredNetworks()) {
                if ((s.SSID != null) && (s.SSID.equals(wifiConfig.SSID))) {
                    wifiManager.disconnect();
                    enabled = wifiManager.enableNetwork(s.networkId, true);
                    if (enabled) {
                        wifiManager.reconnect();
                    } else {
                        Log.e("MCLDJ", "Fail to enable network");
                    }
                    break;
                }
            }

            // i goes 25, 28, ..., 55 in steps of 3, so there are at most ten 1 s sleeps, about 10
            // s; an interrupted sleep skips the increment and so adds another pass.
            int i = 25;
            while (!ConfigurationAsyncTask.isConnected(MclAndroidApplication.getAppContext()) && (i < 55)) {
                try {
                    Thread.sleep(1000);
                    i += 3;
                    progress += ".";
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The result is the connectivity state after polling, so a timeout returns false.
            connected = ConfigurationAsyncTask.isConnected(MclAndroidApplication.getAppContext());
        }
        return connected;
    }

}

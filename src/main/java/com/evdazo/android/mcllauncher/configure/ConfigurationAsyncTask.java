package com.evdazo.android.mcllauncher.configure;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Telephony;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.mcllauncher.AppLauncherActivityWithMenu;
import com.evdazo.android.mcllauncher.MclApplicationsManager;
import com.evdazo.android.mcllauncher.R;
import com.evdazo.android.mcllauncher.configure.model.ConfigurationPayload;
import com.evdazo.android.mcllauncher.configure.model.ConfigurationProgressModel;
import com.evdazo.android.mcllauncher.configure.model.DecryptException;
import com.evdazo.android.mcllauncher.pairing.HttpHelper;
import com.evdazo.android.mcllauncher.pairing.Pin48CheckThreadFromProgressDialog;
import com.evdazo.util.StringUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Applies a configuration (barcode, NFC tag, .mcfg file, loader.ini): runs the steps of its
 * {@link ConfigurationProgressModel} one after the other and reports each to the {@link ConfigurationProgressDialog}
 * (none when run from a file observer).
 */
public class ConfigurationAsyncTask extends AsyncTask<ConfigurationProgressModel, ConfigurationProgressDialog.ProgressStatus, ConfigurationAsyncTask.CONFIGURATION_RESULT> {

    private static final String TAG = "MclDroidJava";

    public enum SUBTASK_ID {
        APPLY_CHANGES, COPY_FILE, LAUNCH_APP, UNPAIR, MANUAL_PAIRING, ENABLE_WIFI, CONFIGURE_WIFI, CONFIGURE_WIFI_PROXY,
        CONFIGURE_WIFI_PROXY_AUTH, CONNECT_WIFI, FORGET_WIFI, CONFIGURE_CELLULAR, SET_PREFERRED_CELLULAR,
        ENSURE_NETWORK_CONNECTIVITY, LEGACY_PAIRING, REGISTER_DEVICE, STAGE_DEVICE, LIC_DEVICE
    }

    public enum CONFIGURATION_RESULT {
        REG_COMPLETE("Configuration complete", false),
        STEP_FAILED("Configuration FAILED.", false),
        NOT_SUPPORTED("Not supported on this device", false),
        NETWORK_UNAVAILABLE("Network not available", true),
        SERVER_ERROR("Registration FAILED. Server error", true),
        CANCELLED("Configuration cancelled", false);

        public final String msg;
        public final boolean retryLater;

        CONFIGURATION_RESULT(String msg, boolean retryLater) {
            this.msg = msg;
            this.retryLater = retryLater;
        }
    }

    public static class PairingResult {
        public CONFIGURATION_RESULT configuration_result;

        PairingResult(CONFIGURATION_RESULT result) {
            configuration_result = result;
        }
    }

    /** How long a PIN of the manual pairing is valid, as the staging screens count it. */
    private static final long PIN_VALIDITY = 5 * 60000L;
    /** The carriers' preferred APN (not in the public API, as the settings app writes it). */
    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    private final ConfigurationProgressDialog dialog;
    private WifiConfiguration wifiConfiguration;
    private long apnId = -1;

    public ConfigurationAsyncTask(ConfigurationProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected CONFIGURATION_RESULT doInBackground(ConfigurationProgressModel... models) {
        return doExecute(models[0]);
    }

    @Override
    protected void onProgressUpdate(ConfigurationProgressDialog.ProgressStatus... values) {
        if (dialog != null) {
            dialog.updateDisplay(values[0]);
        }
    }

    /** Runs every step of the model; stops at the first failure. */
    public CONFIGURATION_RESULT doExecute(ConfigurationProgressModel model) {
        if (model == null) {
            return CONFIGURATION_RESULT.NOT_SUPPORTED;
        }
        ConfigurationPayload payload = model.getConfigurationPayload();
        for (ConfigurationProgressModel.Step step : model.allSteps()) {
            if (isCancelled()) {
                return CONFIGURATION_RESULT.CANCELLED;
            }
            publishProgress(new ConfigurationProgressDialog.ProgressStatus(step.getId(), model.totalSteps(), ConfigurationProgressModel.STEP_STATE.IN_PROGRESS, step.getLabel()));
            CONFIGURATION_RESULT result = runStep(step.getSubTaskId(), payload);
            if (result != CONFIGURATION_RESULT.REG_COMPLETE) {
                publishProgress(new ConfigurationProgressDialog.ProgressStatus(step.getId(), model.totalSteps(),
                        result == CONFIGURATION_RESULT.NOT_SUPPORTED ? ConfigurationProgressModel.STEP_STATE.NOT_SUPPORTED : ConfigurationProgressModel.STEP_STATE.FAILED,
                        result.msg, result));
                return result;
            }
        }
        publishProgress(new ConfigurationProgressDialog.ProgressStatus(-1, model.totalSteps(), ConfigurationProgressModel.STEP_STATE.SUCCESS, null, CONFIGURATION_RESULT.REG_COMPLETE));
        return CONFIGURATION_RESULT.REG_COMPLETE;
    }

    private CONFIGURATION_RESULT runStep(SUBTASK_ID id, ConfigurationPayload payload) {
        Context context = MclAndroidApplication.getAppContext();
        WifiManager wifiManager;
        switch (id) {
            case ENABLE_WIFI:
                return ensureWifiAvailable() != null ? CONFIGURATION_RESULT.REG_COMPLETE : CONFIGURATION_RESULT.STEP_FAILED;
            case CONFIGURE_WIFI:
                wifiConfiguration = makeWifiConfiguration(ensureWifiAvailable(), payload.getStringArgAtIndex("W", 0, null),
                        payload.getStringArgAtIndex("W", 1, null), payload.getStringArgAtIndex("W", 2, "WPA"), null, null);
                return wifiConfiguration != null ? CONFIGURATION_RESULT.REG_COMPLETE : CONFIGURATION_RESULT.STEP_FAILED;
            case CONFIGURE_WIFI_PROXY:
                ConfigurationUtils.setupProxy(wifiConfiguration, payload.getStringArgAtIndex("WP", 0, null),
                        payload.getIntArgAtIndex("WP", 1, 8080), payload.getStringArgAtIndex("WP", 2, null), null);
                return CONFIGURATION_RESULT.REG_COMPLETE;
            case CONNECT_WIFI:
                wifiManager = ensureWifiAvailable();
                if (!alreadyConnectedToWifi(context, wifiConfiguration)) {
                    int networkId = wifiManager.addNetwork(wifiConfiguration);
                    if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
                        return CONFIGURATION_RESULT.STEP_FAILED;
                    }
                }
                return CONFIGURATION_RESULT.REG_COMPLETE;
            case FORGET_WIFI:
                wifiManager = ensureWifiAvailable();
                String ssid = "\"" + payload.getStringArgAtIndex("-W", 0, "") + "\"";
                List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                if (configuredNetworks != null) {
                    for (WifiConfiguration configured : configuredNetworks) {
                        if (ssid.equals(configured.SSID)) {
                            wifiManager.removeNetwork(configured.networkId);
                        }
                    }
                }
                return CONFIGURATION_RESULT.REG_COMPLETE;
            case ENSURE_NETWORK_CONNECTIVITY:
                return isConnected(context) ? CONFIGURATION_RESULT.REG_COMPLETE : CONFIGURATION_RESULT.NETWORK_UNAVAILABLE;
            case LEGACY_PAIRING:
            case REGISTER_DEVICE:
            case STAGE_DEVICE:
            case LIC_DEVICE:
                String server = payload.getStringArgAtIndex("A", 0, null);
                String account = payload.getStringArgAtIndex("A", 1, null);
                String password = payload.getStringArgAtIndex("A", 2, null);
                CONFIGURATION_RESULT registered = doPairing14(server, account, password, payload.getStringArgAtIndex("A", 3, null),
                        payload.getIntArgAtIndex("A", 4, 1), payload.getFunctionVersion(), new HashMap<String, String>()).configuration_result;
                // the server accepted the device: keep its account, as the loader.ini registration does
                if (registered == CONFIGURATION_RESULT.REG_COMPLETE && id != SUBTASK_ID.LIC_DEVICE
                        && !AppLauncherActivityWithMenu.persistAccountInfo(account, password == null ? "" : password, server)) {
                    return CONFIGURATION_RESULT.STEP_FAILED;
                }
                return registered;
            case UNPAIR:
                CloudUtils.clearAccountData();
                return CONFIGURATION_RESULT.REG_COMPLETE;
            case MANUAL_PAIRING:
                return manualPairing(context, payload.getStringArg("A", null),
                        payload.getStringArg("D", MclEngineProxy.GetParameterService().Get("Staging.Host", CloudUtils.DEFAULT_ACCOUNT_DOMAIN)));
            case APPLY_CHANGES:
                // P=<name>;<value>[;<name>;<value>...]: parameters of the engine's parameter service
                for (int i = 0; payload.extractEscapedString("P", 2 * i, null) != null; i++) {
                    if (!MclEngineProxy.GetParameterService().Set(payload.extractEscapedString("P", 2 * i, null),
                            payload.extractEscapedString("P", 2 * i + 1, ""))) {
                        return CONFIGURATION_RESULT.STEP_FAILED;
                    }
                }
                return CONFIGURATION_RESULT.REG_COMPLETE;
            case COPY_FILE:
                // F=<source>;<destination>, each a path or an <ALIAS> form
                File source = new File(MclEngineProxy.GetFileLocation(payload.extractEscapedString("F", 0, "")));
                try {
                    org.apache.commons.io.FileUtils.copyFile(source,
                            new File(MclEngineProxy.GetFileLocation(payload.extractEscapedString("F", 1, ""))));
                    return CONFIGURATION_RESULT.REG_COMPLETE;
                } catch (IOException e) {
                    Log.e(TAG, "Cannot copy " + source, e);
                    return CONFIGURATION_RESULT.STEP_FAILED;
                }
            case LAUNCH_APP:
                // N=<application name or code>
                try {
                    return MclApplicationsManager.getInstance().startMclApp(context, payload.getStringArg("N", ""))
                            ? CONFIGURATION_RESULT.REG_COMPLETE : CONFIGURATION_RESULT.STEP_FAILED;
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, e.getMessage());
                    return CONFIGURATION_RESULT.STEP_FAILED;
                }
            case CONFIGURE_WIFI_PROXY_AUTH:
                // WPA=<user>;<password>, for the proxy of the WP line: the device's manager says whether it can
                return AbstractAppManager.getManager().configureGlobalProxy(payload.getStringArgAtIndex("WP", 0, null), payload.getIntArgAtIndex("WP", 1, 8080),
                        payload.getStringArgAtIndex("WPA", 0, null), payload.getStringArgAtIndex("WPA", 1, null), payload.getStringArgAtIndex("WP", 2, null), null)
                        ? CONFIGURATION_RESULT.REG_COMPLETE : CONFIGURATION_RESULT.NOT_SUPPORTED;
            case CONFIGURE_CELLULAR:
                // C=<name>;<apn>;<mcc>;<mnc>[;<user>;<password>]
                ContentValues apn = new ContentValues();
                apn.put(Telephony.Carriers.NAME, payload.getStringArgAtIndex("C", 0, null));
                apn.put(Telephony.Carriers.APN, payload.getStringArgAtIndex("C", 1, null));
                apn.put(Telephony.Carriers.MCC, payload.getStringArgAtIndex("C", 2, ""));
                apn.put(Telephony.Carriers.MNC, payload.getStringArgAtIndex("C", 3, ""));
                apn.put(Telephony.Carriers.NUMERIC, payload.getStringArgAtIndex("C", 2, "") + payload.getStringArgAtIndex("C", 3, ""));
                apn.put(Telephony.Carriers.USER, payload.getStringArgAtIndex("C", 4, ""));
                apn.put(Telephony.Carriers.PASSWORD, payload.getStringArgAtIndex("C", 5, ""));
                try {
                    Uri row = context.getContentResolver().insert(Telephony.Carriers.CONTENT_URI, apn);
                    apnId = row == null ? -1 : ContentUris.parseId(row);
                } catch (SecurityException e) { // only a system app may write the APNs
                    Log.e(TAG, "Cannot add the APN", e);
                }
                return apnId != -1 ? CONFIGURATION_RESULT.REG_COMPLETE : CONFIGURATION_RESULT.STEP_FAILED;
            case SET_PREFERRED_CELLULAR:
                ContentValues preferred = new ContentValues();
                preferred.put("apn_id", apnId);
                return context.getContentResolver().update(PREFERRED_APN_URI, preferred, null, null) > 0
                        ? CONFIGURATION_RESULT.REG_COMPLETE : CONFIGURATION_RESULT.STEP_FAILED;
        }
        return CONFIGURATION_RESULT.STEP_FAILED; // every step is handled above
    }

    /**
     * Manual pairing: asks the staging server for a PIN, keeps it where the staging screens read it, shows it, then
     * checks with the account's server until it hands over the configuration (stopped when the dialog is cancelled)
     * and applies that configuration as a scanned code is applied.
     */
    private CONFIGURATION_RESULT manualPairing(Context context, String accountCode, String accountHost) {
        if (StringUtil.isEmpty(accountCode)) {
            return CONFIGURATION_RESULT.STEP_FAILED;
        }
        Map<String, String> pinRequest;
        try (CloseableHttpClient client = HttpHelper.makeCloseableHttpClient()) {
            pinRequest = HttpHelper.executeDevRef(client, context);
        } catch (IOException e) {
            return CONFIGURATION_RESULT.NETWORK_UNAVAILABLE;
        }
        String pin = pinRequest.get("pin");
        if (pin == null) {
            Log.e(TAG, pinRequest.get("errorMessage"));
            return CONFIGURATION_RESULT.SERVER_ERROR;
        }
        context.getSharedPreferences("PIN", Context.MODE_PRIVATE).edit().putString("pinCode", pin)
                .putLong("pinEndTime", System.currentTimeMillis() + PIN_VALIDITY).apply();
        // no step of the model: the dialog shows the message
        publishProgress(new ConfigurationProgressDialog.ProgressStatus(-2, 1, ConfigurationProgressModel.STEP_STATE.IN_PROGRESS,
                context.getString(R.string.pairing_text) + " " + pin));

        Pin48CheckThreadFromProgressDialog check = new Pin48CheckThreadFromProgressDialog(accountCode, pin, accountHost, null);
        check.start();
        try {
            while (check.isAlive()) {
                if (isCancelled()) {
                    check.cancel();
                    return CONFIGURATION_RESULT.CANCELLED;
                }
                check.join(500);
            }
        } catch (InterruptedException e) { // the dialog was cancelled
            check.cancel();
            return CONFIGURATION_RESULT.CANCELLED;
        }
        ConfigurationProgressModel received;
        try {
            received = ConfigurationProgressDialog.makeConfigurationProgressModel(
                    new String(ConfigurationUtils.decodeQRData(new String(check.getConfigBytes(), StandardCharsets.UTF_8), pin), StandardCharsets.UTF_8));
        } catch (DecryptException e) {
            Log.e(TAG, "The configuration of the manual pairing cannot be read", e);
            return CONFIGURATION_RESULT.STEP_FAILED;
        }
        if (received == null) {
            return CONFIGURATION_RESULT.STEP_FAILED;
        }
        for (ConfigurationProgressModel.Step step : received.allSteps()) {
            if (isCancelled()) {
                return CONFIGURATION_RESULT.CANCELLED;
            }
            publishProgress(new ConfigurationProgressDialog.ProgressStatus(-2, 1, ConfigurationProgressModel.STEP_STATE.IN_PROGRESS, step.getLabel()));
            CONFIGURATION_RESULT result = runStep(step.getSubTaskId(), received.getConfigurationPayload());
            if (result != CONFIGURATION_RESULT.REG_COMPLETE) {
                return result;
            }
        }
        return CONFIGURATION_RESULT.REG_COMPLETE;
    }

    /** The Wi-Fi manager, with Wi-Fi switched on; null when the device has no Wi-Fi. */
    public static WifiManager ensureWifiAvailable() {
        WifiManager wifiManager = (WifiManager) MclAndroidApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        return wifiManager;
    }

    /**
     * A Wi-Fi network configuration for the SSID, with the passphrase of its authentication type (WPA, WEP or
     * none); the EAP identity and method, when given, make it an enterprise network.
     */
    public static WifiConfiguration makeWifiConfiguration(WifiManager wifiManager, String ssid, String passphrase, String authenticationType, String identity, String eapMethod) {
        if (wifiManager == null || StringUtil.isEmpty(ssid)) {
            return null;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        String type = authenticationType == null ? "WPA" : authenticationType.toUpperCase();
        if (identity != null) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            config.enterpriseConfig.setIdentity(identity);
            config.enterpriseConfig.setPassword(passphrase);
            config.enterpriseConfig.setEapMethod(eapMethod == null ? 0 : Integer.parseInt(eapMethod));
        } else if (type.startsWith("WPA") && passphrase != null) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + passphrase + "\"";
        } else if (type.startsWith("WEP")) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepKeys[0] = "\"" + passphrase + "\"";
            config.wepTxKeyIndex = 0;
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    public static boolean alreadyConnectedToWifi(Context context, WifiConfiguration wifiConfig) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info != null && wifiConfig != null && wifiConfig.SSID != null && wifiConfig.SSID.equals(info.getSSID()) && isConnected(context);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Registers the device with the staging server: posts the account, its credentials and staging key and the
     * device's information; a 200 answer completes the registration.
     */
    public static PairingResult doPairing14(String server, String account, String password, String stagingKey, int mode, int version, Map<String, String> extraHeaders) {
        if (StringUtil.isEmpty(server)) {
            return new PairingResult(CONFIGURATION_RESULT.STEP_FAILED);
        }
        Map<String, Object> payload = new HashMap<String, Object>(com.evdazo.android.cloud.CloudUtils.deviceInfo());
        payload.put("account", account);
        payload.put("password", password);
        payload.put("stagingKey", stagingKey);
        payload.put("mode", mode);
        payload.put("version", version);
        try (CloseableHttpClient client = HttpHelper.makeCloseableHttpClient()) {
            HttpPost post = new HttpPost(server);
            post.setEntity(new StringEntity(new ObjectMapper().writeValueAsString(payload), "UTF-8"));
            post.addHeader("Content-Type", "application/json");
            for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                if (header.getValue() != null) {
                    post.addHeader(header.getKey(), header.getValue());
                }
            }
            try (CloseableHttpResponse response = client.execute(post)) {
                return new PairingResult(response.getStatusLine().getStatusCode() == 200 ? CONFIGURATION_RESULT.REG_COMPLETE : CONFIGURATION_RESULT.SERVER_ERROR);
            }
        } catch (Exception e) {
            Log.e(TAG, "Registration failed", e);
            return new PairingResult(CONFIGURATION_RESULT.NETWORK_UNAVAILABLE);
        }
    }
}

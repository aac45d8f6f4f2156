package com.evdazo.android.mcllauncher.configure;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.mcllauncher.configure.model.ConfigurationPayload;
import com.evdazo.android.mcllauncher.configure.model.ConfigurationProgressModel;
import com.evdazo.android.mcllauncher.pairing.HttpHelper;
import com.evdazo.util.StringUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.util.HashMap;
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

    private final ConfigurationProgressDialog dialog;
    private WifiConfiguration wifiConfiguration;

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
                for (WifiConfiguration configured : wifiManager.getConfiguredNetworks()) {
                    if (ssid.equals(configured.SSID)) {
                        wifiManager.removeNetwork(configured.networkId);
                    }
                }
                return CONFIGURATION_RESULT.REG_COMPLETE;
            case ENSURE_NETWORK_CONNECTIVITY:
                return isConnected(context) ? CONFIGURATION_RESULT.REG_COMPLETE : CONFIGURATION_RESULT.NETWORK_UNAVAILABLE;
            case LEGACY_PAIRING:
            case REGISTER_DEVICE:
            case STAGE_DEVICE:
            case LIC_DEVICE:
                return doPairing14(payload.getStringArgAtIndex("A", 0, null), payload.getStringArgAtIndex("A", 1, null),
                        payload.getStringArgAtIndex("A", 2, null), payload.getStringArgAtIndex("A", 3, null),
                        payload.getIntArgAtIndex("A", 4, 1), payload.getFunctionVersion(), new HashMap<String, String>()).configuration_result;
            default:
                return CONFIGURATION_RESULT.NOT_SUPPORTED;
        }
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
        } else if (type.startsWith("WPA")) {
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

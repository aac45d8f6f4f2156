package com.evdazo.android.mcllauncher.pairing;

import android.content.Context;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclReleasableVariant;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.comm.util.MclHttpClientFactory;
import com.evdazo.android.common.util.MclProperties;
import com.evdazo.android.mcllauncher.AppLauncherActivityWithMenu;
import com.evdazo.util.StringUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP side of the pairing: the PIN request to the staging server, the server's address, and the account
 * credentials kept in the engine's key chain.
 */
public class HttpHelper {

    private static final String TAG = "MclDroidJava";

    public static CloseableHttpClient makeCloseableHttpClient() {
        return MclHttpClientFactory.makeFreshClient(new BasicCredentialsProvider());
    }

    /**
     * The base URL of the account's staging server: the protocol given (https when none), then the host,
     * prefixed with the account code when the host is a domain of several accounts.
     */
    public static String guessHostAndProtocol(String accountCode, String host, String protocol) {
        if (StringUtil.isEmpty(host)) {
            host = CloudUtils.DEFAULT_ACCOUNT_DOMAIN;
        }
        if (host.contains("://")) {
            return host;
        }
        String scheme = StringUtil.isEmpty(protocol) ? "https" : protocol;
        String fullHost = StringUtil.isEmpty(accountCode) || host.startsWith(accountCode + ".") ? host : accountCode + "." + host;
        return scheme + "://" + fullHost;
    }

    /**
     * Asks the staging server for a PIN that pairs this device (device reference request).
     *
     * @return "pin" with the PIN, or "errorMessage"
     */
    public static Map<String, String> executeDevRef(CloseableHttpClient httpClient, Context context) {
        Map<String, String> result = new HashMap<String, String>();
        String authVersion = MclEngineProxy.GetParameterService().Get("Staging.AuthenticationVersion", "2");
        String base = guessHostAndProtocol(null, MclEngineProxy.GetParameterService().Get("Staging.Host", CloudUtils.DEFAULT_ACCOUNT_DOMAIN), null);
        HttpPost post = new HttpPost(base + "/md" + authVersion + "/srv-staging/1/devref");
        try {
            post.setEntity(new StringEntity(new ObjectMapper().writeValueAsString(CloudUtils.deviceInfo()), "UTF-8"));
            post.addHeader("Accept", "application/json");
            post.addHeader("Content-Type", "application/json");
            CloseableHttpResponse response = httpClient.execute(post);
            try {
                String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
                if (response.getStatusLine().getStatusCode() != 200 || body == null) {
                    result.put("errorMessage", "PIN request failed: " + response.getStatusLine());
                    return result;
                }
                Object pin = new ObjectMapper().readValue(body, Map.class).get("pin");
                if (pin == null) {
                    result.put("errorMessage", "No PIN in the server's answer");
                } else {
                    result.put("pin", pin.toString());
                }
            } finally {
                response.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "PIN request failed", e);
            result.put("errorMessage", "PIN request failed: " + e.getMessage());
        }
        return result;
    }

    /**
     * Keeps the account's credentials in the engine's key chain, under the account domain.
     */
    public static boolean doCredentialStorageInKeychainService(String accountCode, String password, String domain) {
        String host = domain.replaceFirst("^(?i)https?://", "");
        MclReleasableVariant key = MclReleasableVariant.Create();
        try {
            key.Set("digest:" + accountCode + ":" + password);
            return MclEngineProxy.GetKeyChainService().SetKey("HTTP", host, key);
        } finally {
            key.Release();
        }
    }

    /**
     * Stores the account of the [REGISTRATION] section of loader.ini.
     *
     * @return true when the loader.ini names an account and it was stored
     */
    public static boolean registerAccountCredentials(MclProperties properties) {
        String account = properties.get("REGISTRATION", "Account");
        if (StringUtil.isEmpty(account)) {
            return false;
        }
        String password = properties.get("REGISTRATION", "AuthenticationPW");
        String domain = properties.get("REGISTRATION", "Address");
        return AppLauncherActivityWithMenu.persistAccountInfo(account, password == null ? "" : password, domain);
    }
}

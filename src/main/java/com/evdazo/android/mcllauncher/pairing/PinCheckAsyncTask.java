package com.evdazo.android.mcllauncher.pairing;

import android.os.AsyncTask;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.mcllauncher.PairingActivity;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Waits, after a PIN was shown, until the PIN has been entered on the server: polls the staging server with the
 * PIN until it answers with the account the device is paired to ("acc.code", "acc.pwd", "acc.domain"), or gives
 * "errorMessage"; the result goes to {@link PairingActivity#displayPinCheckResults(Map)}.
 */
public class PinCheckAsyncTask extends AsyncTask<String, Integer, Map<String, String>> {

    private static final long POLL_PERIOD_MS = 5000;

    private final PairingActivity pairingActivity;

    public PinCheckAsyncTask(PairingActivity activity) {
        pairingActivity = activity;
    }

    @Override
    protected Map<String, String> doInBackground(String... pins) {
        Map<String, String> result = new HashMap<String, String>();
        String pin = pins[0];
        if (pin == null || pin.replaceAll(" ", "").isEmpty()) {
            result.put("errorMessage", "No PIN code to check");
            return result;
        }
        String authVersion = MclEngineProxy.GetParameterService().Get("Staging.AuthenticationVersion", "2");
        String base = HttpHelper.guessHostAndProtocol(null, MclEngineProxy.GetParameterService().Get("Staging.Host", CloudUtils.DEFAULT_ACCOUNT_DOMAIN), null);
        Map<String, String> payload = new HashMap<String, String>(CloudUtils.deviceInfo());
        payload.put("pin", pin.replaceAll(" ", ""));
        try (CloseableHttpClient client = HttpHelper.makeCloseableHttpClient()) {
            while (!isCancelled()) {
                HttpPost post = new HttpPost(base + "/md" + authVersion + "/srv-staging/1/pincheck");
                post.setEntity(new StringEntity(new ObjectMapper().writeValueAsString(payload), "UTF-8"));
                post.addHeader("Accept", "application/json");
                post.addHeader("Content-Type", "application/json");
                try (CloseableHttpResponse response = client.execute(post)) {
                    int status = response.getStatusLine().getStatusCode();
                    if (status == 200 && response.getEntity() != null) {
                        Map<?, ?> answer = new ObjectMapper().readValue(EntityUtils.toString(response.getEntity(), "UTF-8"), Map.class);
                        for (String key : new String[]{"acc.code", "acc.pwd", "acc.domain"}) {
                            if (answer.get(key) != null) {
                                result.put(key, answer.get(key).toString());
                            }
                        }
                        if (result.get("acc.code") != null) {
                            return result;
                        }
                    } else if (status != 404) {
                        result.put("errorMessage", "PIN check failed: " + response.getStatusLine());
                        return result;
                    }
                }
                Thread.sleep(POLL_PERIOD_MS);
            }
        } catch (InterruptedException e) {
            // cancelled
        } catch (Exception e) {
            Log.e("MclDroidJava", "PIN check failed", e);
            result.put("errorMessage", "PIN check failed: " + e.getMessage());
            return result;
        }
        result.put("errorMessage", "Pairing cancelled");
        return result;
    }

    @Override
    protected void onPostExecute(Map<String, String> result) {
        pairingActivity.displayPinCheckResults(result);
    }
}

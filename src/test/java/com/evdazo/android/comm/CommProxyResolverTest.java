package com.evdazo.android.comm;

import static com.evdazo.android.comm.CommProject.errors;
import static com.evdazo.android.comm.CommProject.run;
import static com.evdazo.android.comm.CommProject.var;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.comm.client.CommClientHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The proxy resolver: the PROXY.* parameters, read again when the connectivity changes, send the
 * HTTP requests of the instructions through the configured proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class CommProxyResolverTest {

    private static void connectivityChanged() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestsGoThroughTheConfiguredProxy() throws Exception {
        CommProject.start();
        try (CommTestServer proxy = new CommTestServer()) {
            MclEngineProxy.GetParameterService().Set("PROXY.Server", "http=127.0.0.1:" + proxy.port());
            connectivityChanged();
            run("CNH|http://device.example/status|GET|||||@CODE");
            assertEquals(Collections.emptyList(), errors());
            assertEquals("200", var("CODE"));
            assertEquals("device.example", proxy.requests.get(0).header("Host"));
            assertEquals("/status", proxy.requests.get(0).path);
        } finally {
            MclEngineProxy.GetParameterService().Set("PROXY.Server", "NONE");
            connectivityChanged();
            CommClientHttp.resetClient();
        }
    }
}

package com.evdazo.android.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.comm.logservice.LogForwarder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The log forwarder service: reads STX...ETX framed logs from a local TCP log server and posts
 * them to the HTTP server of the given URL.
 */
@RunWith(RobolectricTestRunner.class)
public class CommLogForwarderTest {

    @Test
    public void framedLogsArePostedToTheServer() throws Exception {
        MclAndroidApplication.applicationContext = RuntimeEnvironment.getApplication();
        try (CommTestServer http = new CommTestServer();
             ServerSocket logServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Intent start = new Intent("com.evdazo.android.TCP_FORWARD_START")
                    .putExtra("portNumber", logServer.getLocalPort())
                    .putExtra("retryDelay", 1)
                    .putExtra("logType", "scanner")
                    .putExtra("maxBuffer", 4096)
                    .putExtra("maxTime", 0)
                    .putExtra("url", "http://127.0.0.1:" + http.port());
            ServiceController<LogForwarder> controller = Robolectric.buildService(LogForwarder.class, start).create();
            controller.startCommand(0, 1);
            try (Socket client = logServer.accept(); OutputStream out = client.getOutputStream()) {
                out.write("noise\u0002line one\u0003".getBytes("ISO-8859-1"));
                out.flush();
                long end = System.currentTimeMillis() + 10000;
                while (http.requests.isEmpty() && System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                }
            } finally {
                controller.withIntent(new Intent("com.evdazo.android.TCP_FORWARD_STOP")
                        .putExtra("portNumber", logServer.getLocalPort())).startCommand(0, 2);
            }
            assertTrue(!http.requests.isEmpty());
            CommTestServer.Request req = http.requests.get(0);
            assertEquals("/send/", req.path);
            assertEquals("scanner", req.header("Mcl-LogType"));
            assertEquals("line one", req.bodyText());
        }
    }
}

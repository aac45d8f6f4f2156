package com.evdazo.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.comm.CommProject;
import com.evdazo.android.comm.CommTestServer;
import com.evdazo.nativeengine.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A message that the messaging server gives to the long poll of a script's topic trigger ("EMPMSG:topic") reaches
 * the script as the trigger's event (topic, user, date, ack id, user tags, data), and the next poll acknowledges it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommMessageDeliveryTest {

    @Test
    public void aReceivedMessageReachesTheScriptTriggerAndIsAcknowledged() throws Exception {
        CommProject.start();
        try (CommTestServer server = new CommTestServer()) {
            MclEngineProxy.SetNamedVariable("ADM_URL_MSG", "http://127.0.0.1:" + server.port() + "/msg");
            MclEngineProxy.SetNamedVariable("ADM_API_HEADER", "X-Api-Key: k1");
            server.responseHeaders.put("MCL-MsgTopic", "orders");
            server.responseHeaders.put("MCL-UsrId", "U7");
            server.responseHeaders.put("MCL-MsgAckId", "A1");
            server.responseHeaders.put("MCL-MsgUTags", Base64.encodeToString("red\rblue".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            server.respond(200, "text/plain", "order 42");

            assertTrue(NativeEngine.startIoTrigger("EMPMSG:orders"));
            long end = System.currentTimeMillis() + 10000;
            while (NativeEngine.ioTriggerEvents("EMPMSG:orders").isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            server.responseHeaders.clear();
            server.respond(204, "text/plain", "");
            while (!acknowledged(server) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue(NativeEngine.stopIoTrigger("EMPMSG:orders"));

            List<String> event = NativeEngine.ioTriggerEvents("EMPMSG:orders").get(0);
            assertEquals("orders", event.get(0));
            assertEquals("U7", event.get(1));
            assertEquals("A1", event.get(3));
            assertEquals("red", event.get(7));
            assertEquals("blue", event.get(8));
            assertEquals("", event.get(9));
            assertEquals("order 42", event.get(17));
            assertEquals("red\rblue", event.get(18));
            assertTrue(acknowledged(server));
        }
    }

    private static boolean acknowledged(CommTestServer server) {
        for (CommTestServer.Request r : server.requests) {
            if ("A1".equals(r.header("MCL-MsgAckId"))) {
                return true;
            }
        }
        return false;
    }
}

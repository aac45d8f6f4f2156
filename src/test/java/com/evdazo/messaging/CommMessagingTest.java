package com.evdazo.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdazo.IMclIoTriggerListener;
import com.evdazo.MclEngineProxy;
import com.evdazo.android.comm.CommProject;
import com.evdazo.android.comm.CommTestServer;
import com.evdazo.nativeengine.ShadowMclEngineProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The messaging IO trigger provider that the comm plug-in registers ("EMPMSG"): a script trigger on a topic starts a
 * listener that long-polls the messaging server (ADM_URL_MSG) on 127.0.0.1 with the device's headers.
 */
@RunWith(RobolectricTestRunner.class)
public class CommMessagingTest {

    @Test
    public void aTopicTriggerLongPollsTheMessagingServerUntilStopped() throws Exception {
        CommProject.start();
        try (CommTestServer server = new CommTestServer()) {
            server.respond(204, "text/plain", "");
            MclEngineProxy.SetNamedVariable("ADM_URL_MSG", "http://127.0.0.1:" + server.port() + "/msg");
            MclEngineProxy.SetNamedVariable("ADM_API_HEADER", "X-Api-Key: k1");
            MclEngineProxy.SetNamedVariable("APP_INFO_CODE", "APP1");
            MclEngineProxy.SetNamedVariable("USR_ID", "U7");
            MclIoTriggerMessagingProvider provider =
                    (MclIoTriggerMessagingProvider) ShadowMclEngineProxy.registered("IoTriggerProvider:EMPMSG");
            IMclIoTriggerListener trigger = ReflectionHelpers.callConstructor(IMclIoTriggerListener.class,
                    ReflectionHelpers.ClassParameter.from(long.class, 7L));

            assertTrue(provider.StartListener("orders", trigger));
            long end = System.currentTimeMillis() + 5000;
            while (server.requests.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue(provider.StopListener(trigger));
            assertFalse(provider.StopListener(trigger));

            CommTestServer.Request poll = server.requests.get(0);
            assertEquals("GET", poll.method);
            assertEquals("/msg/receive", poll.path);
            assertEquals("orders", poll.header("MCL-MsgTopic"));
            assertEquals("APP1", poll.header("MCL-AppId"));
            assertEquals("U7", poll.header("MCL-UsrId"));
            assertEquals("120", poll.header("MCL-MsgTimeout"));
            assertEquals("k1", poll.header("X-Api-Key").trim());
        }
    }
}

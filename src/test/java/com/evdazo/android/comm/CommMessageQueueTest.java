package com.evdazo.android.comm;

import static com.evdazo.android.comm.CommProject.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdazo.nativeengine.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * CMQ: a message queue driver takes the messages of an engine queue and sends each to a TCP server, keeping a message
 * in the queue until the server answers the acknowledgement pattern.
 */
@RunWith(RobolectricTestRunner.class)
public class CommMessageQueueTest {

    @Test
    public void startedDriverSendsAQueuedMessageUntilAcknowledged() throws Exception {
        CommProject.start();
        List<String> received = new CopyOnWriteArrayList<>();
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            Thread peer = new Thread(() -> {
                try {
                    while (true) {
                        try (Socket s = server.accept()) {
                            InputStream in = s.getInputStream();
                            byte[] buf = new byte[64];
                            received.add(new String(buf, 0, in.read(buf), StandardCharsets.UTF_8));
                            // the first attempt is refused, the second acknowledged
                            s.getOutputStream().write((received.size() == 1 ? "NAK" : "ACK").getBytes(StandardCharsets.US_ASCII));
                            s.getOutputStream().flush();
                            s.getInputStream().read(); // until the driver closes (keep-alive N)
                        }
                    }
                } catch (Exception closed) {
                    // the server socket is closed at the end of the test
                }
            });
            peer.start();
            NativeEngine.enqueue("OUTQ", "créé 42");

            assertTrue(run("CMQ|SETUP|Q1|UTF-8;2000;ACK|T;3|OUTQ||TCP;RAW;x;127.0.0.1:" + server.getLocalPort() + ";N|50;0;50;1000",
                    "CMQ|START|Q1"));
            long end = System.currentTimeMillis() + 10000;
            while ((received.size() < 2 || NativeEngine.queued("OUTQ") > 0) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            run("CMQ|STOP|Q1");

            assertEquals(0, NativeEngine.queued("OUTQ"));
            assertEquals(2, received.size());
            assertEquals("créé 42", received.get(0));
            assertEquals("créé 42", received.get(1));
            assertTrue(CommProject.errors().isEmpty());
        }
    }
    @Test
    public void keepAliveDriverReconnectsAfterThePeerDroppedTheConnection() throws Exception {
        CommProject.start();
        List<String> received = new CopyOnWriteArrayList<>();
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            Thread peer = new Thread(() -> {
                try {
                    while (true) {
                        try (Socket s = server.accept()) {
                            InputStream in = s.getInputStream();
                            byte[] buf = new byte[64];
                            received.add(new String(buf, 0, in.read(buf), StandardCharsets.UTF_8));
                            // the first connection is dropped without an answer, the next one acknowledges
                            if (received.size() > 1) {
                                s.getOutputStream().write("ACK".getBytes(StandardCharsets.US_ASCII));
                                s.getOutputStream().flush();
                            }
                        }
                    }
                } catch (Exception closed) {
                    // the server socket is closed at the end of the test
                }
            });
            peer.start();
            NativeEngine.enqueue("OUTQ", "order 7");

            assertTrue(run("CMQ|SETUP|Q2|UTF-8;2000;ACK|T;3|OUTQ||TCP;RAW;x;127.0.0.1:" + server.getLocalPort() + ";Y|50;0;50;1000",
                    "CMQ|START|Q2"));
            long end = System.currentTimeMillis() + 10000;
            while (NativeEngine.queued("OUTQ") > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            run("CMQ|STOP|Q2");

            assertEquals(0, NativeEngine.queued("OUTQ"));
            assertEquals("order 7", received.get(received.size() - 1));
        }
    }
}

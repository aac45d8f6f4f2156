package com.evdazo.android.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.evdazo.android.comm.CommProject.errors;
import static com.evdazo.android.comm.CommProject.run;
import static com.evdazo.android.comm.CommProject.var;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.evdazo.android.comm.auxdevice.AbstractAux;
import com.zebra.sdk.btleComm.BluetoothLeConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The aux device instructions (PCD, CDA, CDC, CDO, CDI, CDF, CDP, CDD) of the comm plug-in: a socket aux talking to
 * a local socket, a file aux, the Zebra printer aux (Zebra stand-in), the Bluetooth aux (Robolectric's shadows).
 */
@RunWith(RobolectricTestRunner.class)
public class CommAuxInstructionTest {

    private CommPlugin plugin;
    private ServerSocket serverSocket;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        plugin = CommProject.start();
        serverSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void tearDown() throws Exception {
        plugin.terminate();
        serverSocket.close();
        executor.shutdownNow();
    }

    @Test
    public void socketAuxConnectsWritesAndDisconnects() throws Exception {
        Future<String> received = executor.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                try (Socket s = serverSocket.accept(); InputStream in = s.getInputStream()) {
                    byte[] buf = new byte[5];
                    int n = 0;
                    while (n < 5) {
                        n += in.read(buf, n, 5 - n);
                    }
                    return new String(buf, "ISO-8859-1");
                }
            }
        });
        run("PCD|W|PRN|SOCKET|TCP;;127.0.0.1:" + serverSocket.getLocalPort() + "|ANSI",
                "CDC|PRN",
                "CDO|prn|hello",
                "CDA|R|PRN|@ADDR",
                "CDD|PRN");
        assertEquals(Collections.emptyList(), errors());
        assertEquals("hello", received.get(5, TimeUnit.SECONDS));
        assertEquals("127.0.0.1:" + serverSocket.getLocalPort(), var("ADDR"));
    }

    @Test
    public void cdaChangesTheAddressOfTheDevice() throws Exception {
        run("PCD|W|PRN|SOCKET|TCP;;127.0.0.1:1|ANSI",
                "CDA|W|PRN|127.0.0.1:" + serverSocket.getLocalPort(),
                "CDA|R|PRN|@ADDR",
                "CDA|W|PRN|no-port");
        assertEquals("127.0.0.1:" + serverSocket.getLocalPort(), var("ADDR"));
        assertEquals(Collections.singletonList("line 4: ERROR 3 Failed to set new address"), errors());
    }

    @Test
    public void connectingToAClosedPortIsAnError() throws Exception {
        int port = serverSocket.getLocalPort();
        serverSocket.close();
        run("PCD|W|PRN|SOCKET|TCP;;127.0.0.1:" + port + "|ANSI", "CDC|PRN");
        assertEquals(1, errors().size());
        assertTrue(errors().get(0), errors().get(0).startsWith("line 2: ERROR 1 Fail to connect"));
    }

    @Test
    public void unknownDeviceIsAnError() throws Exception {
        run("CDO|NONE|data");
        assertEquals(Collections.singletonList("line 1: ERROR 1 Unknown device"), errors());
    }

    @Test
    public void cdiReadsBetweenTheStartAndStopStrings() throws Exception {
        executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try (Socket s = serverSocket.accept()) {
                    s.getOutputStream().write("noise<STX>payload<ETX>rest".getBytes("ISO-8859-1"));
                    Thread.sleep(2000);
                }
                return null;
            }
        });
        run("PCD|W|SCALE|SOCKET|TCP;;127.0.0.1:" + serverSocket.getLocalPort() + "|ANSI",
                "CDC|SCALE",
                "CDI|SCALE|@WEIGHT|<STX>|<ETX>|100");
        assertEquals(Collections.emptyList(), errors());
        assertEquals("payload", var("WEIGHT"));
    }

    @Test
    public void cdiWithoutStopStringKeepsWhatFollowsTheLimitAndReadsAllWithoutLimit() throws Exception {
        executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try (Socket s = serverSocket.accept()) {
                    s.getOutputStream().write("abcdefgh".getBytes("ISO-8859-1"));
                    Thread.sleep(2000);
                }
                return null;
            }
        });
        run("PCD|W|SCALE|SOCKET|TCP;;127.0.0.1:" + serverSocket.getLocalPort() + "|ANSI",
                "CDC|SCALE",
                "CDI|SCALE|@FIRST|||3",
                "CDI|SCALE|@REST|||0");
        assertEquals(Collections.emptyList(), errors());
        assertEquals("abc", var("FIRST"));
        assertEquals("defgh", var("REST"));
    }

    @Test
    public void cdpPrintsTheTemplateWithItsTagsReplaced() throws Exception {
        File template = File.createTempFile("label", ".prn");
        Files.write(template.toPath(), "^XA {NAME} ^XZ".getBytes("ISO-8859-1"));
        Future<String> received = executor.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                try (Socket s = serverSocket.accept(); InputStream in = s.getInputStream()) {
                    byte[] buf = new byte[11];
                    int n = 0;
                    while (n < buf.length) {
                        n += in.read(buf, n, buf.length - n);
                    }
                    return new String(buf, "ISO-8859-1");
                }
            }
        });
        run("PCD|W|PRN|SOCKET|TCP;;127.0.0.1:" + serverSocket.getLocalPort() + "|ANSI",
                "CDP|PRN|" + template.getAbsolutePath() + "|N|N|N|N|Y|{|}|NAME|Bob");
        assertEquals(Collections.emptyList(), errors());
        assertEquals("^XA Bob ^XZ", received.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void cdpWithAMissingTemplateIsAnError() throws Exception {
        File missing = new File(File.createTempFile("aux", ".dir").getParentFile(), "label-" + System.nanoTime() + ".prn");
        run("PCD|W|PRN|SOCKET|TCP;;127.0.0.1:" + serverSocket.getLocalPort() + "|ANSI",
                "CDP|PRN|" + missing.getAbsolutePath() + "|N|N|N|N");
        assertEquals(Collections.singletonList("line 2: ERROR 1 Fail to read template"), errors());
    }

    @Test
    public void fileAuxAppendsWhatIsWritten() throws Exception {
        File out = new File(File.createTempFile("aux", ".dir").getParentFile(), "aux-" + System.nanoTime() + ".txt");
        run("PCD|W|LOG|FILE|" + out.getAbsolutePath() + "|ANSI",
                "CDO|LOG|first;",
                "CDO|LOG|second",
                "CDD|LOG");
        assertEquals(Collections.emptyList(), errors());
        assertEquals("first;second", new String(Files.readAllBytes(out.toPath()), "ISO-8859-1"));
    }

    @Test
    public void cdiAfterThePeerClosedTheConnectionConnectsAgain() throws Exception {
        final CountDownLatch firstClosed = new CountDownLatch(1);
        executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                serverSocket.accept().close();
                firstClosed.countDown();
                try (Socket s = serverSocket.accept()) {
                    s.getOutputStream().write("<STX>back<ETX>".getBytes("ISO-8859-1"));
                    Thread.sleep(2000);
                }
                return null;
            }
        });
        run("PCD|W|SCALE|SOCKET|TCP;;127.0.0.1:" + serverSocket.getLocalPort() + "|ANSI", "CDC|SCALE");
        assertTrue(firstClosed.await(5, TimeUnit.SECONDS));
        Thread.sleep(200);
        run("CDI|SCALE|@WEIGHT|<STX>|<ETX>|100");
        assertEquals(Collections.emptyList(), errors());
        assertEquals("back", var("WEIGHT"));
    }

    @Test
    public void cdfDropsWhatWasReceivedBeforeIt() throws Exception {
        final CountDownLatch staleSent = new CountDownLatch(1);
        executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try (Socket s = serverSocket.accept()) {
                    s.getOutputStream().write("<STX>old<ETX>".getBytes("ISO-8859-1"));
                    staleSent.countDown();
                    s.getInputStream().read();
                    s.getOutputStream().write("<STX>new<ETX>".getBytes("ISO-8859-1"));
                    Thread.sleep(2000);
                }
                return null;
            }
        });
        run("PCD|W|SCALE|SOCKET|TCP;;127.0.0.1:" + serverSocket.getLocalPort() + "|ANSI", "CDC|SCALE");
        assertTrue(staleSent.await(5, TimeUnit.SECONDS));
        Thread.sleep(200);
        run("CDF|SCALE", "CDO|SCALE|?", "CDI|SCALE|@WEIGHT|<STX>|<ETX>|100");
        assertEquals(Collections.emptyList(), errors());
        assertEquals("new", var("WEIGHT"));
    }

    @Test
    public void zebraPrinterAuxSendsToThePrinterAtItsAddress() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        run("PCD|W|ZP|ZLEPRINTER|AC3FA4112233|ANSI", "CDC|ZP", "CDO|ZP|^XA^FDhi^XZ", "CDA|R|ZP|@ADDR", "CDD|ZP");
        assertEquals(Collections.emptyList(), errors());
        assertEquals("AC:3F:A4:11:22:33", var("ADDR"));
        BluetoothLeConnection printer = new BluetoothLeConnection("AC:3F:A4:11:22:33", RuntimeEnvironment.getApplication());
        printer.open();
        assertEquals("^XA^FDhi^XZ", new String(printer.read(), "ISO-8859-1"));
    }

    @Test
    public void zebraPrinterAuxWithBluetoothOffCannotConnect() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        run("PCD|W|ZP|ZLEPRINTER|AC3FA4112233|ANSI", "CDC|ZP");
        assertEquals(Collections.singletonList("line 2: ERROR 1 Fail to connect:Bluetooth radio is currently disabled"), errors());
    }

    @Test
    public void bluetoothAuxWritesToTheRfcommSocketOfThePairedDevice() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:55")));
        run("PCD|W|BT|BTVCOMM|001122334455;0000|ANSI", "CDC|BT", "CDO|BT|hello", "CDA|R|BT|@ADDR");
        assertEquals(Collections.emptyList(), errors());
        assertEquals("00:11:22:33:44:55;0000", var("ADDR"));
        AbstractAux aux = plugin.getAuxRepository().getAux("BT");
        assertTrue(aux.isConnected());
        Object service = ReflectionHelpers.getField(aux, "bluetoothMclService");
        BluetoothSocket socket = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mSocketHolder"), "mmSocket");
        byte[] sent = new byte[5];
        new DataInputStream(shadowOf(socket).getOutputStreamSink()).readFully(sent);
        assertEquals("hello", new String(sent, "ISO-8859-1"));
    }

    @Test
    public void serialAndBadBluetoothAddressesAreRefused() throws Exception {
        run("PCD|W|COM|COM1|9600|ANSI", "CDA|W|COM|9600,N,8,1",
                "PCD|W|BT|BTVCOMM|nowhere|ANSI", "CDC|BT");
        assertEquals(Arrays.asList("line 2: ERROR 3 Failed to set new address", "line 4: ERROR 1 Bluetooth not available"),
                errors());
    }
}

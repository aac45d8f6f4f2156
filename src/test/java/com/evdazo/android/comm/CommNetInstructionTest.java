package com.evdazo.android.comm;

import static com.evdazo.android.comm.CommProject.errors;
import static com.evdazo.android.comm.CommProject.run;
import static com.evdazo.android.comm.CommProject.var;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdazo.android.comm.client.CommClientHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/**
 * The network instructions of the comm plug-in (CNA, CNC, CND, CNX and its services, CNH) run from
 * a project file, against a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class CommNetInstructionTest {

    private CommProject.AppContext context;
    private CommTestServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        context = new CommProject.AppContext(RuntimeEnvironment.getApplication());
        CommProject.start(context);
        server = new CommTestServer();
        base = "http://127.0.0.1:" + server.port();
    }

    @After
    public void tearDown() {
        server.close();
        CommClientHttp.resetClient();
    }

    @Test
    public void cnaSetsAndReadsTheHostAlias() throws Exception {
        assertTrue(run("CNA|W|Srv|" + base, "CNA|R|SRV|@ADDR"));
        assertEquals(Collections.emptyList(), errors());
        assertEquals(base, context.getMclProjectContext().getHostRepository().getHostAddress("srv"));
        assertEquals(base, var("ADDR"));
    }

    @Test
    public void cncAndCndReachTheAliasedHost() throws Exception {
        run("CNA|W|Srv|" + base, "CNC|<Srv>", "CND|<Srv>");
        assertEquals(Collections.emptyList(), errors());
        assertEquals(2, server.requests.size());
        assertEquals("HEAD", server.requests.get(0).method);
        assertEquals("Keep-Alive", server.requests.get(0).header("Connection"));
        assertEquals("close", server.requests.get(1).header("Connection"));
    }

    @Test
    public void cncWithoutAliasReportsTheUnresolvedHost() throws Exception {
        run("CNC|<Nowhere>");
        assertEquals(1, errors().size());
        assertTrue(errors().get(0), errors().get(0).startsWith("line 1: ERROR 1 HOST : null is not resolved"));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void cncToAClosedPortIsACommServiceError() throws Exception {
        run("CNC|http://127.0.0.1:" + CommTestServer.freePort());
        assertEquals(1, errors().size());
        assertTrue(errors().get(0), errors().get(0).startsWith("line 1: ERROR 20 CNC:Error while connecting"));
    }

    @Test
    public void cncFtpToAClosedPortSetsTheError() throws Exception {
        run("CNC|ftp://127.0.0.1:" + CommTestServer.freePort());
        assertTrue(errors().toString(), errors().get(0).startsWith("line 1: ERROR 1 CommService error:"));
    }

    @Test
    public void cnxFileSendPostsTheLocalFile() throws Exception {
        File local = File.createTempFile("cnx", ".bin");
        Files.write(local.toPath(), "payload".getBytes("UTF-8"));
        run("CNX|" + base + "|FILE|SEND|/in/data.bin|" + local.getAbsolutePath());
        assertEquals(Collections.emptyList(), errors());
        CommTestServer.Request req = server.requests.get(0);
        assertEquals("POST", req.method);
        assertEquals("/file/in/data.bin", req.path);
        assertEquals("7", req.header("File-Size"));
        assertEquals("payload", req.bodyText());
    }

    @Test
    public void cnxFileResumableReceiveAsksForWhatFollowsThePartialFile() throws Exception {
        File local = new File(Files.createTempDirectory("cnx").toFile(), "data.bin");
        Files.write(new File(local.getPath() + ".part").toPath(), "pay".getBytes("UTF-8"));
        server.respond(200, "application/octet-stream", "load");
        run("CNX|" + base + "|FILE|RECEIVE|/in/data.bin|" + local.getAbsolutePath() + "|resumable");
        assertEquals(Collections.emptyList(), errors());
        assertEquals("3-*", server.requests.get(0).header("Range"));
        assertEquals("payload", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
    }

    @Test
    public void cnxFileResumableReceiveCutShortIsAnErrorAndKeepsThePartialFile() throws Exception {
        File local = new File(Files.createTempDirectory("cnx").toFile(), "data.bin");
        server.responseHeaders.put("File-Size", "7");
        server.respond(200, "application/octet-stream", "pay");
        run("CNX|" + base + "|FILE|RECEIVE|/in/data.bin|" + local.getAbsolutePath() + "|resumable");
        assertTrue(errors().toString(), errors().get(0).contains("File smaller than expected: 3 bytes"));
        assertFalse(local.exists());
        assertEquals("pay", new String(Files.readAllBytes(new File(local.getPath() + ".part").toPath()), "UTF-8"));
    }

    @Test
    public void cnxFileSendOfAMissingFileIsAnError() throws Exception {
        run("CNX|" + base + "|FILE|SEND|/in/data.bin|/no/such/file");
        assertTrue(errors().toString(), errors().get(0).startsWith("line 1: ERROR 10 Local file not found"));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void cnxUnknownServiceMethodIsAnError() throws Exception {
        run("CNX|" + base + "|FILE|EXPLODE|x|y");
        assertTrue(errors().toString(), errors().get(0).contains("No implementation of method EXPLODE for service File"));
    }

    @Test
    public void cnxHostGetSetsTheServerTime() throws Exception {
        server.respond(200, "text/plain", "10/12/26 21:30:05.000 UTC");
        run("CNX|" + base + "|HOST|GET||@TIME");
        assertEquals(Collections.emptyList(), errors());
        assertEquals("/host/time", server.requests.get(0).path);
        assertEquals(14, var("TIME").length());
    }

    @Test
    public void cnxQueuePostSendsTheMessageAndKeepsTheTicket() throws Exception {
        server.responseHeaders.put("Queue-Ticket", "T-42");
        run("CNX|" + base + "|QUEUE|POST|orders|@TICKET||A|B");
        assertEquals(Collections.emptyList(), errors());
        assertEquals("/queue/orders", server.requests.get(0).path);
        assertEquals("A|B", server.requests.get(0).bodyText());
        assertEquals("T-42", var("TICKET"));
    }

    @Test
    public void cnxDatabaseCommandReadsTheResultParts() throws Exception {
        server.respond(200, "multipart/mixed; boundary=XyZ",
                "preamble\r\n--XyZ\r\nContent-Type: text/plain; charset=utf-8\r\n\r\nx|y\r\n"
                + "\r\n--XyZ\r\nContent-Description: status\r\nMCL-DBStatus: 0;OK\r\nMCL-DBResponseCount: 1\r\n\r\n"
                + "\r\n--XyZ--\r\n");
        run("CNX|" + base + "|DATABASE|SQLCOMMAND|stock|SELECT a,b FROM t|||#1|@FIRST|#2|@SECOND");
        assertEquals(Collections.emptyList(), errors());
        CommTestServer.Request req = server.requests.get(0);
        assertEquals("/database/freeSQL/", req.path);
        assertEquals("stock", req.header("MCL-source"));
        assertEquals("SELECT a,b FROM t", req.header("MCL-SQLCommand"));
        assertEquals("x", var("FIRST"));
        assertEquals("y", var("SECOND"));
    }

    @Test
    public void cnxBridgeSendsInputsAndSetsOutputs() throws Exception {
        server.responseHeaders.put("MCL-Variables", "{\"OUT1\":\"r1\"}");
        run("CNX|" + base + "|BRIDGE|proj|calc/run|J|I|in1|v1|O|out1|@OUT");
        assertEquals(Collections.emptyList(), errors());
        CommTestServer.Request req = server.requests.get(0);
        assertEquals("/proj/calc/run", req.path);
        assertEquals("{\"in1\":\"v1\"}", req.header("MCL-Variables"));
        assertEquals("r1", var("OUT"));
    }

    @Test
    public void cnxBridgeSavesTheAnsweredPartsWithS() throws Exception {
        server.respond(200, "multipart/mixed; boundary=XyZ", "--XyZ\r\nContent-Disposition: attachment; "
                + "filename=\"report.txt\"\r\nContent-Description: rep\r\n\r\nline1\r\n--XyZ--\r\n");
        File dir = new File(Files.createTempDirectory("bridge").toFile(), "out");
        run("CNX|" + base + "|BRIDGE|proj|calc/run|J|S|@PARTS|" + dir.getAbsolutePath());
        assertEquals(Collections.emptyList(), errors());
        assertEquals("line1", new String(Files.readAllBytes(new File(dir, "report.txt").toPath()), "UTF-8"));
        assertEquals("report.txt,rep;", var("PARTS"));
    }

    @Test
    public void cnhPutsCodeHeadersAndBodyInVariables() throws Exception {
        server.respond(201, "application/json", "{\"ok\":true}");
        run("CNH|" + base + "/api/items|POST|application/json|X-Test: 1|S|{\"a\":1}|@CODE|@HEADERS|V|@BODY");
        assertEquals(Collections.emptyList(), errors());
        assertEquals("201", var("CODE"));
        assertTrue(var("HEADERS"), var("HEADERS").startsWith("HTTP/1.1 201"));
        assertEquals("{\"ok\":true}", var("BODY"));
        CommTestServer.Request req = server.requests.get(0);
        assertEquals("POST", req.method);
        assertEquals("1", req.header("X-Test"));
        assertEquals("{\"a\":1}", req.bodyText());
    }

    @Test
    public void cnhKeepsAnErrorStatusAsResult() throws Exception {
        server.respond(404, "text/plain", "none");
        run("CNH|" + base + "/missing|GET|||||@CODE");
        assertEquals(Collections.emptyList(), errors());
        assertEquals("404", var("CODE"));
    }

    @Test
    public void cnhToAClosedPortIsAnError() throws Exception {
        run("CNH|http://127.0.0.1:" + CommTestServer.freePort() + "/x|GET|||||@CODE");
        assertTrue(errors().toString(), errors().get(0).startsWith("line 1: ERROR 1 CNH:Error while connecting"));
        assertNull(var("CODE"));
    }

    @Test
    public void cnxWithTooFewArgumentsStopsTheProjectWithASyntaxError() throws Exception {
        assertFalse(run("CNX|" + base, "CNA|W|Srv|" + base));
        assertEquals(1, errors().size());
        assertTrue(errors().get(0), errors().get(0).startsWith("line 1: SYNTAX"));
        assertNull(context.getMclProjectContext().getHostRepository().getHostAddress("srv"));
        assertTrue(server.requests.isEmpty());
    }
}

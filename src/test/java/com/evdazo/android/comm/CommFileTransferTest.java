package com.evdazo.android.comm;

import static com.evdazo.android.comm.CommProject.errors;
import static com.evdazo.android.comm.CommProject.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdazo.MclEngineProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/**
 * File transfer of the comm plug-in run from a project file: CNC, CNX (FILE and NETWORK services) and CND over FTP
 * (commons-net) against a local FTP server, with the credentials of a .mauth file (SFTP: CommSftpTransferTest).
 */
@RunWith(RobolectricTestRunner.class)
public class CommFileTransferTest {

    private CommFtpTestServer ftp;
    private String base;

    @Before
    public void setUp() throws Exception {
        CommPlugin plugin = CommProject.start();
        ftp = new CommFtpTestServer();
        base = "ftp://127.0.0.1:" + ftp.port();
        File prf = Files.createTempDirectory("prf").toFile();
        Files.write(new File(prf, "depot.mauth").toPath(), ("[auth]\nauth_type=ftp\n[user]\nlogin=agent\npassword=s3cret\n"
                + "[host]\nhostname=127.0.0.1:" + ftp.port() + "\n").getBytes(StandardCharsets.UTF_8));
        MclEngineProxy.SetAliasLocation("PRF", prf.getAbsolutePath());
        plugin.onBeforeLaunchProject(null);
    }

    @After
    public void tearDown() {
        ftp.close();
    }

    @Test
    public void ftpSendsAndReceivesAFileWithTheMauthCredentials() throws Exception {
        File local = File.createTempFile("cnx", ".bin");
        Files.write(local.toPath(), "payload".getBytes(StandardCharsets.UTF_8));
        File back = new File(local.getPath() + ".back");
        run("CNC|" + base,
                "CNX|" + base + "|FILE|SEND|/in/data.bin|" + local.getAbsolutePath() + "|2",
                "CNX|" + base + "|FILE|RECEIVE|/in/data.bin|" + back.getAbsolutePath() + "|2",
                "CND|" + base);
        assertEquals(Collections.emptyList(), errors());
        assertArrayEquals("payload".getBytes(StandardCharsets.UTF_8), ftp.files.get("/in/data.bin"));
        assertEquals("payload", new String(Files.readAllBytes(back.toPath()), StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("USER agent", "PASS s3cret"), ftp.commands.subList(0, 2));
        assertTrue(ftp.commands.toString(), ftp.commands.contains("MKD /in"));
        assertEquals("QUIT", ftp.commands.get(ftp.commands.size() - 1));
    }

    @Test
    public void receivingAMissingFileIsAnError() throws Exception {
        File back = File.createTempFile("cnx", ".back");
        run("CNX|" + base + "|FILE|RECEIVE|/in/missing.bin|" + back.getAbsolutePath() + "|2");
        assertEquals(Collections.singletonList("line 1: ERROR 1 Fail to receive"), errors());
    }

    @Test
    public void networkServiceConnectsAndDisconnectsTheFtpClient() throws Exception {
        run("CNX|" + base + "|NETWORK|CONNECT|x", "CNX|" + base + "|NETWORK|DISCONNECT|x");
        assertEquals(Collections.emptyList(), errors());
        assertEquals(Arrays.asList("USER agent", "PASS s3cret", "QUIT"), ftp.commands);
    }
}

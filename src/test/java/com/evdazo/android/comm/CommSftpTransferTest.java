package com.evdazo.android.comm;

import static com.evdazo.android.comm.CommProject.errors;
import static com.evdazo.android.comm.CommProject.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdazo.MclEngineProxy;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.Collections;

/**
 * SFTP file transfer of the comm plug-in (CommClientSftp over jsch) run from a project file: CNC, CNX FILE and CND
 * against a local SFTP server (Apache MINA sshd), with the SSH settings of a .mauth file.
 */
@RunWith(RobolectricTestRunner.class)
public class CommSftpTransferTest {

    private CommPlugin plugin;
    private SshServer sshd;
    private java.security.KeyPair hostKey;
    private File root;
    private File prf;
    private String base;

    @Before
    public void setUp() throws Exception {
        plugin = CommProject.start();
        root = Files.createTempDirectory("sftp").toFile();
        prf = Files.createTempDirectory("prf").toFile();
        hostKey = KeyPairGenerator.getInstance("EC").generateKeyPair();
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
        sshd.setPasswordAuthenticator((user, password, session) -> "agent".equals(user) && "s3cret".equals(password));
        sshd.setPublickeyAuthenticator(new AuthorizedKeysAuthenticator(new File(prf, "authorized_keys").toPath()));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        sshd.start();
        base = "sftp://127.0.0.1:" + sshd.getPort();
        MclEngineProxy.SetAliasLocation("PRF", prf.getAbsolutePath());
    }

    @After
    public void tearDown() throws Exception {
        sshd.stop(true);
    }

    private void mauth(String sections) throws Exception {
        Files.write(new File(prf, "depot.mauth").toPath(), ("[auth]\nauth_type=ssh\n" + sections).getBytes(StandardCharsets.UTF_8));
        plugin.onBeforeLaunchProject(null);
    }

    /** Sends a file, reads it back and deletes it: the errors, and what was read back. */
    private String sendReceiveDelete() throws Exception {
        File local = File.createTempFile("cnx", ".bin");
        Files.write(local.toPath(), "payload".getBytes(StandardCharsets.UTF_8));
        File back = new File(local.getPath() + ".back");
        run("CNC|" + base,
                "CNX|" + base + "|FILE|SEND|/in/data.bin|" + local.getAbsolutePath() + "|2",
                "CNX|" + base + "|FILE|RECEIVE|/in/data.bin|" + back.getAbsolutePath() + "|2",
                "CNX|" + base + "|FILE|DELETE|/in/data.bin",
                "CND|" + base);
        assertEquals(Collections.emptyList(), errors());
        assertTrue(new File(root, "in").isDirectory());
        assertFalse(new File(root, "in/data.bin").exists());
        return new String(Files.readAllBytes(back.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void sftpSendsReceivesAndDeletesWithThePassword() throws Exception {
        mauth("[user]\nlogin=agent\npassword=s3cret\n[host]\nhostname=127.0.0.1:" + sshd.getPort() + "\nstrictHostKeyChecking=N\n");
        assertEquals("payload", sendReceiveDelete());
    }

    @Test
    public void sftpLogsInWithThePrivateKeyAndKnownHostsOfTheMauthFile() throws Exception {
        KeyPair key = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
        key.writePrivateKey(new File(prf, "id_rsa").getPath(), "phrase".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream pub = new ByteArrayOutputStream();
        key.writePublicKey(pub, "agent");
        Files.write(new File(prf, "authorized_keys").toPath(), pub.toByteArray());
        Files.write(new File(prf, "known_hosts").toPath(), ("[127.0.0.1]:" + sshd.getPort() + " "
                + PublicKeyEntry.toString(hostKey.getPublic()) + "\n").getBytes(StandardCharsets.UTF_8));
        mauth("[user]\nlogin=agent\n[key]\nfilename=<PRF>/id_rsa\npassphrase=phrase\n[host]\nhostname=127.0.0.1:"
                + sshd.getPort() + "\nknown_hosts=<PRF>/known_hosts\n");
        assertEquals("payload", sendReceiveDelete());
    }

    @Test
    public void sftpWithAWrongPasswordIsRefused() throws Exception {
        mauth("[user]\nlogin=agent\npassword=guess\n[host]\nhostname=127.0.0.1:" + sshd.getPort() + "\nstrictHostKeyChecking=N\n");
        File local = File.createTempFile("cnx", ".bin");
        run("CNC|" + base, "CNX|" + base + "|FILE|SEND|/in/data.bin|" + local.getAbsolutePath() + "|2");
        assertEquals(errors().toString(), 2, errors().size());
        assertTrue(errors().get(0), errors().get(0).startsWith("line 1: ERROR 1 CommService error:Auth fail"));
        assertFalse(new File(root, "in").exists());
    }
}

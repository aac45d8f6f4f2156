package com.evdazo.android.comm.client;

import android.util.Log;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.android.comm.ssh.SshConfigManager;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.util.StringUtil;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * SFTP client of the comm instructions, for "sftp://host[:port]" URLs, over jsch: the file
 * operations that CommClientFtp carries out for ftp://, with the SSH configuration of the host
 * (.mauth, see SshConfigManager): user and password or private key, known hosts, jsch settings.
 */
public class CommClientSftp extends AbstractCommClient {

  private final String host;
  private int port = -1;
  private final SshConfigManager config;
  private Session session;
  private ChannelSftp sftp;

  public CommClientSftp(String svr) throws UnknownHostException {
    if (svr.indexOf(':') > -1) {
      port = Integer.parseInt(svr.substring(svr.indexOf(':') + 1));
      svr = svr.substring(0, svr.indexOf(':'));
    }
    this.host = svr;
    InetAddress.getByName(svr);
    this.config = SshConfigManager.getConfig(host, port);
  }

  public String getHost() {
    return port > -1 ? this.host + ":" + port : this.host;
  }

  public boolean isConnected() {
    return session != null && session.isConnected() && sftp != null && sftp.isConnected();
  }

  public void release() {
    if (sftp != null) sftp.disconnect();
    if (session != null) session.disconnect();
    sftp = null;
    session = null;
  }

  public void runSend(String policy, SmartCollection input) {
    try {
      ensureConnection(input.getMclEnvironment());
      String localPath = MclEngineProxyHelper.resolvePathOrAlias(input.getString(0));
      String currentRemoteDir = changeDirAndCreateIfRequired(CommClientFtp.getRemoteDir(policy));
      sftp.put(localPath, CommClientFtp.getRemoteFilename(policy));
      sftp.cd(currentRemoteDir);
    } catch (Exception ex) {
      handleException("CommSftpClient.SEND", ex, input.getMclEnvironment());
    }
  }

  public void runReceive(String policy, SmartCollection input) {
    receive("CommSftpClient.RECEIVE", policy, input, false);
  }

  public void runAppend(String policy, SmartCollection input) {
    receive("CommSftpClient.APPEND (local)", policy, input, true);
  }

  private void receive(String procname, String policy, SmartCollection input, boolean append) {
    try {
      ensureConnection(input.getMclEnvironment());
      String localPath = MclEngineProxyHelper.resolvePathOrAlias(input.getString(0));
      String currentRemoteDir = changeDirAndCreateIfRequired(CommClientFtp.getRemoteDir(policy));
      try (FileOutputStream fos = new FileOutputStream(localPath, append)) {
        sftp.get(CommClientFtp.getRemoteFilename(policy), fos);
      }
      sftp.cd(currentRemoteDir);
    } catch (Exception ex) {
      handleException(procname, ex, input.getMclEnvironment());
    }
  }

  public void runDelete(String policy, SmartCollection input) {
    try {
      ensureConnection(input.getMclEnvironment());
      sftp.rm(policy);
    } catch (Exception ex) {
      handleException("CommSftpClient.DELETE", ex, input.getMclEnvironment());
    }
  }

  public void runRename(String policy, SmartCollection input) {
    try {
      ensureConnection(input.getMclEnvironment());
      sftp.rename(input.getString(0), policy);
    } catch (Exception ex) {
      handleException("CommSftpClient.RENAME", ex, input.getMclEnvironment());
    }
  }

  public void runRappend(String policy, SmartCollection input) {
    try (FileInputStream fis = new FileInputStream(MclEngineProxyHelper.resolvePathOrAlias(input.getString(0)))) {
      ensureConnection(input.getMclEnvironment());
      sftp.put(fis, policy, ChannelSftp.APPEND);
    } catch (Exception ex) {
      handleException("CommSftpClient.RAPPEND", ex, input.getMclEnvironment());
    }
  }

  public void runNetworkConnect(String policy, SmartCollection input) {
    try {
      ensureConnection(input.getMclEnvironment());
    } catch (Exception ex) {
      handleException("CommSftpClient.CNC", ex, input.getMclEnvironment());
    }
  }

  public void runNetworkDisconnect(String policy, SmartCollection input) {
    release();
  }

  public void abort() {
    release();
  }

  private void ensureConnection(MclEnvironment env) throws JSchException {
    if (isConnected()) return;
    release();
    JSch jsch = new JSch();
    Properties settings = new Properties();
    String user = null;
    if (config != null) {
      user = config.getUserLogin();
      if (!StringUtil.isEmpty(config.getPrivateKeyPath()) && config.isPrivateKeyAvailable())
        jsch.addIdentity(config.getPrivateKeyAbsolutePath(), config.getPrivateKeyPassphrase());
      if (!StringUtil.isEmpty(config.getKnownHostsPath()))
        jsch.setKnownHosts(config.getKnownHostsAbsolutePath());
      settings.put("StrictHostKeyChecking", config.isStrictHostKeyChecking() ? "yes" : "no");
      settings.putAll(config.getJschConfig());
    }
    int timeout = (int) env.GetPINTimeout();
    session = jsch.getSession(user, host, port > -1 ? port : 22);
    if (config != null && config.isUserPasswordAvailable())
      session.setPassword(config.getUserPassword());
    session.setConfig(settings);
    session.setTimeout(timeout);
    session.connect(timeout);
    sftp = (ChannelSftp) session.openChannel("sftp");
    sftp.connect(timeout);
  }

  private String changeDirAndCreateIfRequired(String remotePath) throws SftpException {
    String currentRemoteDir = sftp.pwd();
    try {
      sftp.cd(remotePath);
    } catch (SftpException e) {
      sftp.mkdir(remotePath);
      sftp.cd(remotePath);
    }
    return currentRemoteDir;
  }

  private void handleException(String procname, Throwable t, MclEnvironment env) {
    Log.e(procname, t.getMessage(), t);

    Throwable rootCause = t;
    while (rootCause.getCause() != null)
      rootCause = rootCause.getCause();

    env.SetError(1L, "CommService error:" + t.getMessage() + " (root cause:" + rootCause.getMessage() + ")");

    if ((t instanceof JSchException) || (t instanceof IOException))
      release();
  }
}

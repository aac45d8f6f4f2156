/*
 * Runs FTP and FTPS file operations (send, receive, append in both directions, rename, delete,
 * connect and disconnect) for one server on a single shared Apache Commons Net client. The
 * constructor splits a "host[:port]" string and takes credentials from FtpConfigManager, or else
 * from the engine key chain as a "user:password" string. Each operation first calls
 * ensureConnection, which connects only when needed and logs in once per connection, tracked by
 * IS_LOGGED_IN. Operations take the remote path as the policy string. They read the local path
 * from input element 0 and the file type from element 1. Failures go to the MclEnvironment error
 * through handleException instead of being thrown.
 */
package com.evdazo.android.comm.client;

import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.MclReleasableVariant;
import com.evdazo.android.comm.ftp.FtpConfigManager;
import com.evdazo.android.common.util.SmartCollection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;

public class CommClientFtp extends AbstractCommClient {

  protected FTPClient ftpClient;
  private String host;
  private InetAddress hostAddress;
  /**
   * -1 means the server string had no ":port" part, so connect(host) uses the client's default
   * port.
   */
  private int port = -1;
  private String user;
  private String password;
  private String account;
  private boolean isSecure = false;
  private boolean isImplicit = false;

  /**
   * True only after a successful login on the current connection; ensureConnection clears it
   * whenever it opens a new connection.
   */
  private boolean IS_LOGGED_IN = false;

  public CommClientFtp(String svr, boolean isSecure, boolean isImplicit)
      throws UnknownHostException {
    this.isSecure = isSecure;
    this.isImplicit = isImplicit;
    // FTPS in implicit mode negotiates TLS as soon as it connects, while explicit mode upgrades a
    // plain connection.
    this.ftpClient = isSecure ? new FTPSClient(isImplicit) : new FTPClient();
    if (isSecure) {
      try {
        ((FTPSClient) ftpClient).setTrustManager(TrustManagerUtils.getDefaultTrustManager(null));
      } catch (GeneralSecurityException e) {
        throw new IllegalStateException(e);
      }
      ((FTPSClient) ftpClient).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
    }
    // Splits at the first colon, so "ftp.example.org:2121" gives port 2121 and host
    // "ftp.example.org"; a non-numeric suffix makes Integer.valueOf throw NumberFormatException
    // out of the constructor.
    if (svr.indexOf(':') > -1) {
      port = Integer.valueOf(svr.substring(svr.indexOf(':') + 1));
      svr = svr.substring(0, svr.indexOf(':'));
    }
    this.host = svr;
    // Resolves the name eagerly, so an unknown host fails here with UnknownHostException rather
    // than at connect time.
    hostAddress = InetAddress.getByName(svr);

    FtpConfigManager config = FtpConfigManager.getConfig(host, port);
    if (config != null) {
      this.user = config.getUserLogin();
      this.password = config.getUserPassword();
      this.account = config.getAccount();
    } else {
      // With no stored config, the key chain value is expected to be "user:password"; the account
      // stays null in this branch.
      String usernameAndPassword = getUsernameAndPassword(svr, port, "FTP");

      // A value without the separator is discarded with a warning, which leaves user and password
      // null.
      if ((usernameAndPassword != null) && (usernameAndPassword.indexOf(58) == -1)) {
        Log.w("MCLDJ-FTP", "Fail to parse username and password"
            + " . expecting <user>:<pwd>");
        usernameAndPassword = null;
      }

      // Splits at the first separator only, so a password may itself contain further separators.
      this.user = (usernameAndPassword == null ? null : usernameAndPassword.substring(0, usernameAndPassword.indexOf(58)));
      this.password = (usernameAndPassword == null ? null : usernameAndPassword.substring(usernameAndPassword.indexOf(58) + 1));
    }
  }

  /**
   * Returns null unless the engine is initialized, has a key chain service and holds a key for the
   * protocol under "svr:port" or, failing that, under svr alone.
   */
  public static String getUsernameAndPassword(String svr, int port, String protocol) {
    String credentials = null;
    if ((MclEngineProxy.isInitialized())
        && (MclEngineProxy.GetKeyChainService() != null)) {
      MclReleasableVariant vKey = MclReleasableVariant.Create();
      try {
        // When svr itself ends in ":n", that n replaces the port argument. The first lookup then
        // uses svr plus ":" plus that port.
        if (svr.lastIndexOf(':') > 0) {
          String hostLessPort = svr.substring(0, svr.lastIndexOf(':'));
          port = Integer.parseInt(svr.substring(svr.lastIndexOf(':') + 1));
        }
        boolean gotKey = MclEngineProxy.GetKeyChainService().GetKey(protocol, svr + ":" + port, vKey) ||
            MclEngineProxy.GetKeyChainService().GetKey(protocol, svr, vKey);
        if (gotKey) {
          credentials = vKey.GetAsIMclString();
        }
      } finally {
        // Releases the variant even when GetKey throws, because the variant is engine-owned.
        vKey.Release();
      }
    }
    return credentials;
  }

  public String getHost() {
    // Rebuilds the original "host:port" form only when a port was given explicitly.
    return port > -1 ? this.host + ":" + port : this.host;
  }

  public boolean isConnected() {
    return ftpClient.isConnected();
  }

  public boolean isLoggedIn() {
    // A null user counts as logged in whenever the socket is connected.
    return (ftpClient.isConnected()) && ((user == null) || (IS_LOGGED_IN));
  }

  public void release() {
    try {
      // Aborts whatever transfer is in progress. Any Throwable is only logged, so release never
      // fails.
      ftpClient.abort();
    } catch (Throwable e) {
      Log.w("MCLDJ-FTP", "Fail to abort previous TCP client:" + e.getMessage());
    }
  }

  public void runSend(String policy, SmartCollection input) {
    try {
      ensureConnection("FTP file send", input.getMclEnvironment());
      String remotePath = getRemoteDir(policy);
      String remoteFile = getRemoteFilename(policy);
      String localPath = MclEngineProxyHelper.resolvePathOrAlias(input.getString(0));

      // Keeps the previous working directory so the client can return there after the upload.
      String currentRemoteDir = changeDirAndCreateIfRequired(remotePath);
      ftpClient.setFileType(input.safeGetInt(1, Integer.valueOf(0)).intValue());

      // sendFile sets type 2 itself before storing, so that type applies to the upload whatever
      // was set just above.
      sendFile(remoteFile, localPath, 2);

      if (currentRemoteDir != null)
        ftpClient.changeWorkingDirectory(currentRemoteDir);
    } catch (Exception ex) {
      handleException("CommFtpClient.SEND", ex, input.getMclEnvironment());
    }
  }

  public void runReceive(String policy, SmartCollection input) {
    FileOutputStream fos = null;
    try {
      ensureConnection("FTP file send", input.getMclEnvironment());
      String remotePath = getRemoteDir(policy);
      String remoteFile = getRemoteFilename(policy);
      String localPath = MclEngineProxyHelper.resolvePathOrAlias(input.getString(0));

      // The target directory is created when it does not exist. For "/in/a.dat" the download reads
      // "a.dat" from "/in".
      String currentRemoteDir = changeDirAndCreateIfRequired(remotePath);

      // Creating the file first makes sure the FileOutputStream opens a path that exists. The
      // stream then truncates the file.
      File localTarget = new File(localPath);
      if (!localTarget.exists()) {
        localTarget.createNewFile();
      }
      fos = new FileOutputStream(localTarget);
      // On FTPS, PBSZ 0 followed by PROT P selects a protected data channel; PROT is only accepted
      // after PBSZ.
      if ((ftpClient instanceof FTPSClient)) {
        ((FTPSClient) ftpClient).execPBSZ(0);
        ((FTPSClient) ftpClient).execPROT("P");
      }
      ftpClient.enterLocalPassiveMode();

      ftpClient.setFileType(input.safeGetInt(1, Integer.valueOf(0)).intValue());

      // A false result from retrieveFile is reported as an environment error, not as an exception.
      if (!ftpClient.retrieveFile(remoteFile, fos))
        input.getMclEnvironment().SetError(1L, "Fail to receive");

      if (currentRemoteDir != null)
        ftpClient.changeWorkingDirectory(currentRemoteDir);
    } catch (Exception ex) {
      handleException("CommFtpClient.SEND", ex, input.getMclEnvironment());
    } finally {
      // Passive mode is set only for the transfer. Going back to active mode here keeps later
      // control commands in the default mode.
      ftpClient.enterLocalActiveMode();
      if (fos != null)
        try {
          fos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }
  }

  public void runDelete(String policy, SmartCollection input) {
    try {
      ensureConnection("FTP file delete", input.getMclEnvironment());
      // The whole policy string is the remote path; the boolean result of deleteFile is not
      // checked.
      ftpClient.deleteFile(policy);
    } catch (Exception ex) {
      handleException("CommFtpClient.DELETE", ex, input.getMclEnvironment());
    }
  }

  public void runRename(String policy, SmartCollection input) {
    try {
      ensureConnection("FTP file rename", input.getMclEnvironment());
      // Renames the remote path in input element 0 to the policy path.
      if (!ftpClient.rename(input.getString(0), policy))
        input.getMclEnvironment().SetError(1L, "Fail to rename");
    } catch (Exception ex) {
      handleException("CommFtpClient.DELETE", ex, input.getMclEnvironment());
    }
  }

  public void runAppend(String policy, SmartCollection input) {
    FileOutputStream fos = null;
    try {
      ensureConnection("FTP file send", input.getMclEnvironment());
      String remotePath = getRemoteDir(policy);
      String remoteFile = getRemoteFilename(policy);
      String localPath = MclEngineProxyHelper.resolvePathOrAlias(input.getString(0));

      String currentRemoteDir = changeDirAndCreateIfRequired(remotePath);

      File localTarget = new File(localPath);
      if (!localTarget.exists()) {
        localTarget.createNewFile();
      }
      // Opens the local file in append mode, so the remote file's content is added after the
      // existing local bytes.
      fos = new FileOutputStream(localTarget, true);

      if ((ftpClient instanceof FTPSClient)) {
        ((FTPSClient) ftpClient).execPBSZ(0);
        ((FTPSClient) ftpClient).execPROT("P");
      }

      ftpClient.enterLocalPassiveMode();

      ftpClient.setFileType(input.safeGetInt(1, Integer.valueOf(0)).intValue());

      if (!ftpClient.retrieveFile(remoteFile, fos))
        input.getMclEnvironment().SetError(1L, "Fail to receive");

      if (currentRemoteDir != null)
        ftpClient.changeWorkingDirectory(currentRemoteDir);
    } catch (Exception ex) {
      handleException("CommFtpClient.APPEND (local)", ex, input.getMclEnvironment());
    } finally {
      ftpClient.enterLocalActiveMode();
      if (fos != null)
        try {
          fos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }
  }

  public void runRappend(String policy, SmartCollection input) {
    FileInputStream fis = null;
    try {
      String localPath = MclEngineProxyHelper.resolvePathOrAlias(input.getString(0));
      // Opens the local file before connecting, so a missing local file fails without any network
      // traffic.
      fis = new FileInputStream(new File(localPath));

      ensureConnection("FTP file Rappend", input.getMclEnvironment());

      if ((ftpClient instanceof FTPSClient)) {
        ((FTPSClient) ftpClient).execPBSZ(0);
        ((FTPSClient) ftpClient).execPROT("P");
      }

      ftpClient.enterLocalPassiveMode();

      ftpClient.setFileType(input.safeGetInt(1, Integer.valueOf(0)).intValue());

      // Appends the local file's bytes to the remote file named by the full policy path, with no
      // directory change.
      ftpClient.appendFile(policy, fis);
    } catch (Exception ex) {
      handleException("CommFtpClient.RAPPEND", ex, input.getMclEnvironment());
    } finally {
      ftpClient.enterLocalActiveMode();
      if (fis != null)
        try {
          fis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }
  }

  public void runNetworkDisconnect(String policy, SmartCollection input) {
    if (!ftpClient.isConnected()) return;
    try {
      // logout returning true clears IS_LOGGED_IN; a failed logout leaves it set. The socket is
      // closed in either case.
      if (IS_LOGGED_IN)
        IS_LOGGED_IN = (!ftpClient.logout());
    } catch (IOException ioe) {
      handleException("CommFtpClient.CND", ioe, input.getMclEnvironment());
    }
    try {
      ftpClient.disconnect();
    } catch (IOException ioe) {
      handleException("CommFtpClient.CND", ioe, input.getMclEnvironment());
    }
  }

  public void runNetworkConnect(String policy, SmartCollection input) {
    ensureConnection("CommFtpClient.CNC", input.getMclEnvironment());
  }

  private void ensureConnection(String procname, MclEnvironment env) {
    // isAvailable also catches a socket the server has closed while isConnected still reports
    // true.
    boolean needConnect = (!ftpClient.isConnected()) || (!ftpClient.isAvailable());
    if (needConnect) {
      try {
        // The PIN timeout from the environment bounds both connecting and later socket reads,
        // narrowed to int.
        ftpClient.setConnectTimeout((int) env.GetPINTimeout());
        ftpClient.setDefaultTimeout((int) env.GetPINTimeout());
        IS_LOGGED_IN = false;
        if (port > -1)
          ftpClient.connect(host, port);
        else
          ftpClient.connect(host);
      } catch (IOException ioe) {
        handleException(procname, ioe, env);
        // After a connect failure, login is skipped. handleException has already recorded the
        // error and disconnected.
        return;
      }
    }
    if (!IS_LOGGED_IN)
      try {
        IS_LOGGED_IN = ftpClient.login(user, password);
        // A rejected login throws a RuntimeException, which is not caught here. The calling run
        // method records it, while runNetworkConnect lets it escape.
        if (!IS_LOGGED_IN)
          throw new RuntimeException("Invalid credentials.");
        if (account != null) {
          // ACCT is sent only when the stored config supplied an account.
          ftpClient.acct(account);
        }
      } catch (IOException ioe) {
        handleException(procname, ioe, env);
      }
  }

  public void abort() {
    try {
      // Unlike release, this aborts only on a live connection and logs failures as errors.
      if (ftpClient.isConnected()) ftpClient.abort();
    } catch (Exception e) {
      Log.e("MclDroidJava", "Fail to abort ftp client", e);
    }
  }

  private boolean completePendingCommand() throws IOException {
    return ftpClient.completePendingCommand();
  }

  private boolean remoteRetrieve(String fileName) throws IOException {
    return ftpClient.remoteRetrieve(fileName);
  }

  private int getPassivePort() {
    return ftpClient.getPassivePort();
  }

  private String getPassiveHost() {
    return ftpClient.getPassiveHost();
  }

  private boolean enterRemotePassiveMode() throws IOException {
    return ftpClient.enterRemotePassiveMode();
  }

  /**
   * Builds a second client from the host name and security flags and connects it at once. The port
   * is not passed on, and the new client looks up its credentials again.
   */
  private CommClientFtp copy(MclEnvironment env) throws IOException {
    CommClientFtp freshClient = new CommClientFtp(host, isSecure, isImplicit);
    freshClient.ensureConnection("copy current client", env);
    return freshClient;
  }

  private void sendFile(String fileName, String localFile, int transferType)
      throws IOException {
    this.ftpClient.setFileType(transferType);
    BufferedInputStream is =
        new BufferedInputStream(new FileInputStream(new File(localFile)));
    // Protection is negotiated after the local file is opened, so a missing local file throws
    // before any FTPS command is sent.
    if ((ftpClient instanceof FTPSClient)) {
      ((FTPSClient) ftpClient).execPBSZ(0);
      ((FTPSClient) ftpClient).execPROT("P");
    }
    this.ftpClient.enterLocalPassiveMode();
    try {
      this.ftpClient.storeFile(fileName, is);
    } finally {
      // Closes the stream and restores active mode whether storeFile succeeds or throws.
      // storeFile's boolean result is ignored.
      is.close();
      this.ftpClient.enterLocalActiveMode();
    }
  }

  /**
   * Takes the text after the last "/", or else after the last backslash: "/a/b/c.txt" gives
   * "c.txt", and "c.txt" is returned unchanged.
   */
  public static String getRemoteFilename(String input) {
    if (input.lastIndexOf("/") > -1) {
      return input.substring(input.lastIndexOf("/") + 1);
    }
    return input.lastIndexOf("\\") > -1 ? input.substring(input.lastIndexOf("\\") + 1)
        : input;
  }

  /**
   * Takes the text before the last separator: "/a/b/c.txt" gives "/a/b" and "a\\b.txt" gives "a".
   * A leading-only separator, as in "/c.txt", or no separator at all gives "/".
   */
  public static String getRemoteDir(String input) {
    if (input.lastIndexOf("/") > 0) {
      return input.substring(0, input.lastIndexOf("/"));
    }
    if (input.lastIndexOf("/") == 0) {
      return "/";
    }

    return input.lastIndexOf("\\") > 0 ? input.substring(0, input.lastIndexOf("\\"))
        : input.lastIndexOf("\\") == 0 ? "/" : "/";
  }

  private String changeDirAndCreateIfRequired(String remotePath)
      throws IOException {
    // The directory is read before any change, so callers get back the directory they started in.
    String currentRemoteDir = ftpClient.printWorkingDirectory();
    if (!ftpClient.changeWorkingDirectory(remotePath)) {
      // MKD runs in passive mode and active mode is restored in finally. A failed create or cd
      // throws RuntimeException to the calling run method.
      ftpClient.enterLocalPassiveMode();
      try {
        if (!ftpClient.makeDirectory(remotePath)) {
          throw new RuntimeException("Cannot create target directory");
        }

        if (!ftpClient.changeWorkingDirectory(remotePath)) {
          throw new RuntimeException("Cannot access target directory");
        }
      } finally {
        ftpClient.enterLocalActiveMode();
      }
    }

    return currentRemoteDir;
  }

  private void handleException(String procname, Throwable t, MclEnvironment env) {
    Log.e(procname, t.getMessage(), t);

    Throwable rootCause = t;
    // Follows getCause to the deepest exception. With no cause, rootCause is t itself and its
    // message appears twice.
    while (rootCause.getCause() != null)
      rootCause = rootCause.getCause();

    // For example, an IOException "x" wrapping one with message "y" is recorded as "CommService
    // error:x (root cause:y)".
    env.SetError(1L, "CommService error:" + t.getMessage() + " (root cause:" + rootCause.getMessage() + ")");

    // Only I/O failures drop the connection, so the next ensureConnection reconnects and logs in
    // again. Other exceptions keep the session open.
    if (((t instanceof IOException)) && (ftpClient != null))
      try {
        ftpClient.disconnect();
      } catch (IOException ioe) {
        Log.e("MCLDJ-FTP", "Fail to disconnect", t);
      }
  }
}

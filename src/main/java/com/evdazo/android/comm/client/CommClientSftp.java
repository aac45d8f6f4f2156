package com.evdazo.android.comm.client;

import com.evdazo.android.comm.ssh.SshConfigManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * SFTP client of the comm instructions, for "sftp://host[:port]" URLs: resolves the host and
 * finds its SSH configuration (.mauth, see SshConfigManager).
 * The SSH transport needs an SSH library (jsch), which is not among the project's dependencies
 * yet: until then every operation answers, as AbstractCommClient does, that it is not supported
 * with this client.
 */
public class CommClientSftp extends AbstractCommClient {

  private final String host;
  private int port = -1;
  private final SshConfigManager config;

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
    return this.host;
  }

  public boolean isConnected() {
    return false;
  }

  public void release() {
  }
}

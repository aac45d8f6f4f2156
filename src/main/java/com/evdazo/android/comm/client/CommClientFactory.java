/*
 * Hands out a CommClient for a protocol and host. FTP, FTPS, FTPES and SFTP clients are cached per
 * thread, one slot per protocol, and reused while they target the same host and report a live
 * connection; otherwise the old client is released and replaced. HTTP and HTTPS clients are built
 * fresh on each call, and MCL3 and unlisted protocols yield null.
 */
package com.evdazo.android.comm.client;

import com.evdazo.android.common.util.MclProjectContext;

import java.net.UnknownHostException;

/**
 * Responsible to build CommClient instance for communication by protocol. This
 * factory takes care of the connection status (not connected, connected, or
 * logged vs. not logged in).
 */

public class CommClientFactory {

    /**
     * ThreadLocal slots give each thread its own client per protocol, so threads never share a
     * session; a client stays referenced until its own thread replaces it.
     */
    private final static ThreadLocal<CommClientFtp> ftpClient = new ThreadLocal<>();
    private final static ThreadLocal<CommClientFtp> ftpsClient = new ThreadLocal<>();
    private final static ThreadLocal<CommClientFtp> ftpesClient = new ThreadLocal<>();
    private final static ThreadLocal<CommClientSftp> sftpClient = new ThreadLocal<>();

    /**
     * Retrieves the client if the current one handles <code>host</code>.
     */
    public static CommClient getClient(Protocol protocol,
                                       String host,
                                       MclProjectContext projectContext) throws UnknownHostException {
        // A null protocol makes the enum switch throw NullPointerException.
        switch (protocol) {
            case FTP: {
                return getFtpClient(host);
            }
            case FTPES: {
                return getFtpesClient(host);
            }
            case FTPS: {
                return getFtpsClient(host);
            }
            case SFTP: {
                return getSftpClient(host);
            }
            case HTTP: {
                return getHttpClient(host, projectContext);
            }
            case HTTPS: {
                return getHttpsClient(host, projectContext);
            }
            case MCL3: {
                return getMcl3Client(host);
            }
            default: {
                return null;
            }
        }
    }

    private static CommClient getFtpClient(String host) throws UnknownHostException {
        CommClientFtp client = ftpClient.get();

        // Reuse needs both a matching host and a live connection, so a dropped client for the same
        // host is released and rebuilt. host.equals runs only when a cached client exists, and
        // then a null host throws NullPointerException.
        if (client != null
                && host.equals(client.getHost())
                && client.isConnected()) {
            // Use current client.
            return client;
        } else if (client != null) {
            // Release current client.
            client.release();
        }

        // Create new client for this host.
        client = new CommClientFtp(host, false, false);
        // The new client fills the slot before it is returned, so the next call on this thread
        // sees it. For example, host A then host B releases the A client and stores a B client,
        // and a second call for B reuses it while it stays connected.
        ftpClient.set(client);
        return client;
    }

    private static CommClient getSftpClient(String host) throws UnknownHostException {
        CommClientSftp client = sftpClient.get();

        if (client != null
                && host.equals(client.getHost())
                && client.isConnected()) {
            // Use current client.
            return client;
        } else if (client != null) {
            // Release current client.
            client.release();
        }

        // Create new client for this host.
        client = new CommClientSftp(host);
        sftpClient.set(client);
        return client;
    }

    private static CommClient getFtpsClient(String host) throws UnknownHostException {
        CommClientFtp client = ftpsClient.get();

        if (client != null
                && host.equals(client.getHost())
                && client.isConnected()) {
            // Use current client.
            return client;
        } else if (client != null) {
            // Release current client.
            client.release();
        }

        // Create new client for this host.
        client = new CommClientFtp(host, true, true);
        // FTPS and FTPES both build CommClientFtp and differ only in the second flag (true here,
        // false for FTPES); separate slots keep one from replacing the other.
        ftpsClient.set(client);
        return client;
    }

    private static CommClient getFtpesClient(String host) throws UnknownHostException {
        CommClientFtp client = ftpesClient.get();

        if (client != null
                && host.equals(client.getHost())
                && client.isConnected()) {
            // Use current client.
            return client;
        } else if (client != null) {
            // Release current client.
            client.release();
        }

        // Create new client for this host.
        client = new CommClientFtp(host, true, false);
        ftpesClient.set(client);
        return client;
    }

    /**
     * No caching for HTTP: each call constructs a new client with the project context, and HTTPS
     * differs only by the extra true flag.
     */
    private static CommClient getHttpClient(String host,
                                            MclProjectContext projectContext) throws UnknownHostException {
        CommClientHttp client = new CommClientHttp(host, projectContext);
        return client;
    }

    private static CommClient getHttpsClient(String host,
                                             MclProjectContext projectContext) throws UnknownHostException {
        CommClientHttp client = new CommClientHttp(host, projectContext, true);
        return client;
    }

    /**
     * Returns null, as the default branch does, so callers get no client for MCL3.
     */
    private static CommClient getMcl3Client(String host) {
        return null;
    }
}

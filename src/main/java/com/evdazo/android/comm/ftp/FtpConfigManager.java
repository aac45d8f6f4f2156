/*
 * Keeps FTP connection settings (login, password, account, host and port) read from a properties
 * object, and indexes each configuration in three static maps: by registration name, by host, and
 * by "host:port". registerConfig builds an instance and fills all three maps, and getConfig
 * searches them from the most specific key to the least, so a configuration must be registered
 * before it can be found.
 */
package com.evdazo.android.comm.ftp;

import android.util.Log;

import com.evdazo.android.common.util.MclProperties;
import com.evdazo.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class FtpConfigManager {
    private static final String TAG = "MCLDJ-FTPConfig";

    private static Map<String, FtpConfigManager> INSTANCE = new HashMap<String, FtpConfigManager>();
    private static Map<String, FtpConfigManager> INSTANCE_BY_HOST = new HashMap<String, FtpConfigManager>();
    private static Map<String, FtpConfigManager> INSTANCE_BY_HOST_AND_PORT = new HashMap<>();

    /**
     * Any exception, such as a null name or a non-numeric port in the hostname, is logged and
     * leaves all three maps unchanged. A later registration with the same name, host or host:port
     * replaces the earlier entry under that key.
     */
    public static void registerConfig(String config, MclProperties properties) {
        try {
            FtpConfigManager instance = new FtpConfigManager(config.toLowerCase(), properties);
            INSTANCE.put(config, instance);
            INSTANCE_BY_HOST.put(instance.getHost() , instance);
            INSTANCE_BY_HOST_AND_PORT.put(instance.getHost() + ":" + instance.getPort() , instance);
        } catch (Exception e) {
            Log.e(TAG, "Fail to load ssh configuration from file '" + config + ".mauth' error:" + e.getMessage());
        }
    }

    /**
     * Locate the FTPConfigManager instance for the given host (and port).
     *
     * Looks first for the exact host and port, then for the host alone, then for a configuration
     * registered under that name.
     */
    public static FtpConfigManager getConfig(String host, int port) {
        // Example: for host "srv" and port 21 it tries "srv:21", then "srv", then a configuration
        // named "srv". A configuration whose hostname had no port is stored under "srv:-1", so for
        // port 21 it is reached through the host fallback.
        FtpConfigManager fcm = INSTANCE_BY_HOST_AND_PORT.get(host + ":" + port);
        if (fcm == null) {
            // Find by just host
            fcm = INSTANCE_BY_HOST.get(host);
            if (fcm == null) {
                fcm = INSTANCE.get(host);
            }
        }
        return fcm;
    }

    private String userLogin;
    private String userPassword;
    private String userAccount;
    private String hostname;
    private String host;
    private int port;

    private FtpConfigManager(String config, MclProperties properties) {
        userLogin = properties.get("user", "login");
        userPassword = properties.get("user", "password");
        userAccount = properties.get("user", "account");
        hostname = properties.get("host", "hostname");
        if (!StringUtil.isEmpty(hostname)) {
            // Strip any scheme prefix
            if (hostname.contains("://")) {
                hostname = hostname.substring(hostname.indexOf("://") + 3);
            }
            if (hostname.contains(":")) {
                host = hostname.substring(0, hostname.indexOf(":"));
                // Everything after the first colon must parse as an int, otherwise the
                // NumberFormatException reaches registerConfig.
                port = Integer.parseInt(hostname.substring(hostname.indexOf(":") + 1));
            }
            else {
                host = hostname;
                port = -1;  // signal is invalid
            }
        }
    }

    /**
     * The account is not required; only login and password must both be non-empty.
     */
    public boolean isUserPasswordAvailable() {
        return !StringUtil.isEmpty(userLogin) && !StringUtil.isEmpty(userPassword);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getAccount() {
        return userAccount;
    }
}

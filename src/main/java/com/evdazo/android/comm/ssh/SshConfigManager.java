/*
 * Loads SSH connection settings from .mauth property sections and keeps them in three static
 * tables, so connection code can find them by host and port, by host, or by identity.
 * registerConfig builds one instance per identity and indexes it, and getConfig reads the tables
 * back in that fallback order. Each instance splits the hostname into host and port, decides
 * strict host key checking, and collects extra JSch options.
 */
package com.evdazo.android.comm.ssh;

import android.util.Log;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.android.common.util.MclProperties;
import com.evdazo.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class SshConfigManager {

    private static final String TAG = "MCLDJ-SSHConfig";

    private String userLogin;
    private String userPassword;
    private String privateKeyPath;
    private String privateKeyPassphrase;
    private String hostname;
    private String host;
    private int port;
    /**
     * Defaults to true; only a value starting with N or n turns it off.
     */
    private boolean strictHostKeyChecking = true;
    private String knownHostsPath;
    /**
     * Holds options from the CONFIG section. getJschConfig hands out this same object, so changes
     * made by callers show up here.
     */
    private Properties jschConfig = new Properties();

    /**
     * Keyed by identity exactly as passed to registerConfig, not lowercased.
     */
    private static Map<String, SshConfigManager> INSTANCE = new HashMap<String, SshConfigManager>();
    private static Map<String, SshConfigManager> INSTANCE_BY_HOST = new HashMap<String, SshConfigManager>();
    /**
     * Keyed as host + ":" + port, e.g. "srv1:2222", or "srv1:-1" when the hostname had no port.
     */
    private static Map<String, SshConfigManager> INSTANCE_BY_HOST_AND_PORT = new HashMap<String, SshConfigManager>();

    /**
     * A later registration with the same identity, host or host:port replaces the earlier entry in
     * that table. Any exception while building the instance, such as a non-numeric port, is logged
     * and nothing is registered.
     */
    public static void registerConfig(String identity, MclProperties mauth) {
        try {
            // The constructor uses the lowercased identity only in its log messages.
            SshConfigManager me = new SshConfigManager(identity.toLowerCase(), mauth);
            INSTANCE.put(identity, me);
            INSTANCE_BY_HOST.put(me.getHost(), me);
            INSTANCE_BY_HOST_AND_PORT.put(me.getHost() + ":" + me.getPort(), me);
        } catch(Exception e) {
            Log.e(TAG, "Fail to load ssh configuration from file '" + identity + ".mauth' error:" + e.getMessage());
        }
    }

    /**
     * Tries the most specific key first: host:port, then host alone, then the host string as an
     * identity. Returns null when nothing matches.
     */
    public static SshConfigManager getConfig(String host, int port) {
        SshConfigManager ssh = INSTANCE_BY_HOST_AND_PORT.get(host + ":" + port);
        if (ssh == null) {
            ssh = INSTANCE_BY_HOST.get(host);
            if (ssh == null) {
                ssh = INSTANCE.get(host);
            }
        }
        return ssh;
    }

    private SshConfigManager(String identity, MclProperties mauth){
        userLogin = mauth.get("user", "login");
        userPassword = mauth.get("user", "password");
        privateKeyPath =  mauth.get("key", "filename");
        privateKeyPassphrase = mauth.get("key", "passphrase");

        //hostname may carry a scheme prefix and a port suffix
        hostname = mauth.get("host", "hostname");
        // When the hostname is empty, host stays null and port stays 0, so registerConfig indexes
        // the instance under a null host and under "null:0".
        if(!StringUtil.isEmpty(hostname)) {
            if(hostname.contains("://")){
                hostname = hostname.substring(hostname.indexOf("://") + 3);
            }
            if(hostname.contains(":")) {
                this.host = hostname.substring(0, hostname.indexOf(":"));
                // Splits at the first colon, so "srv1:2222" gives host "srv1" and port 2222. A
                // non-numeric port throws NumberFormatException out of the constructor.
                this.port = Integer.parseInt(hostname.substring(hostname.indexOf(":") + 1));
            } else {
                this.host = hostname;
                this.port = -1;
            }
        }

        String strictCheckingValue = mauth.get("host", "strictHostKeyChecking");
        this.strictHostKeyChecking = true;
        // Only the first character counts: "no" disables strict checking, while "yes", "false" or
        // "0" all keep it on.
        if(!StringUtil.isEmpty(strictCheckingValue)) {
            //any value != N means Y and enable strict mode
            this.strictHostKeyChecking = !"N".equalsIgnoreCase(strictCheckingValue.substring(0, 1));
        }
        knownHostsPath = mauth.get("host", "known_hosts");
        // Only logs the problem; construction continues and the instance is still registered.
        if(strictHostKeyChecking && StringUtil.isEmpty(knownHostsPath)){
            Log.e(TAG, "Configuration from " + identity + ".mauth looks wrong. Strict host key checking is enabled (recommended), but known_hosts is not defined");
        }
        //Custom Jsch config
        Set<String> configKeys = mauth.getSectionKeys("CONFIG");
        if(configKeys != null && configKeys.size() > 0) {
            for (String key : configKeys) {
                String value = mauth.get("CONFIG", key);
                // Properties is a Hashtable and throws on a null value, so such keys are skipped.
                if(value != null)
                    jschConfig.put(key, value);
            }
        }

    }

    public Properties getJschConfig(){
        return jschConfig;
    }

    public boolean isUserPasswordAvailable(){
        return (!StringUtil.isEmpty(userLogin) && !StringUtil.isEmpty(userPassword));
    }

    /**
     * True only when the resolved private key path is an existing readable file and, while strict
     * checking is on, the resolved known_hosts path is one too. Each failing check is logged at
     * debug level and leads to false.
     */
    public boolean isPrivateKeyAvailable(){
        String pKeyAbsPath =  MclEngineProxyHelper.resolvePathOrAlias(privateKeyPath);
        File pKeyFile = new File(pKeyAbsPath);
        if(pKeyFile.exists() && pKeyFile.isFile() && pKeyFile.canRead()){
            if(!strictHostKeyChecking) {
                return true;
            }
            String knwHostsFileAbsPath =  MclEngineProxyHelper.resolvePathOrAlias(knownHostsPath);
            File knwHostsFile = new File(knwHostsFileAbsPath);
            if(knwHostsFile.exists() && knwHostsFile.isFile() && knwHostsFile.canRead()) {
                return true;
            } else {
                Log.d(TAG, "known_hosts file don't exists or is not readable. Install known_hosts file(recommended) file or disable strictHostKeyChecking (not recommended)");
            }
        } else {
            Log.d(TAG, "privateKeyfile don't exists or is not readable");
        }

        return false;
    }

    /**
     * @return the userLogin
     */
    public String getUserLogin() {
        return userLogin;
    }

    /**
     * @return the userPassword
     */
    public String getUserPassword() {
        return userPassword;
    }

    /**
     * @return the privateKeyPath
     */
    public String getPrivateKeyPath() {
        return privateKeyPath;
    }

    /**
     * @return the knownHostsPath
     */
    public String getKnownHostsPath() {
        return knownHostsPath;
    }

    /**
     * @return the privateKeyPassphrase
     */
    public String getPrivateKeyPassphrase() {
        return privateKeyPassphrase;
    }

    /**
     * @return the host
     */
    public String getHost() {
        return host;
    }

    /**
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * @return the strictHostKeyChecking
     */
    public boolean isStrictHostKeyChecking() {
        return strictHostKeyChecking;
    }

    public String getPrivateKeyAbsolutePath() {
        return MclEngineProxyHelper.resolvePathOrAlias(privateKeyPath);
    }

    /**
     * Returns "" in place of an empty or null login, so callers can use the result directly.
     */
    public String getNotNullUserLogin() {
        return StringUtil.isEmpty(userLogin) ? "" : userLogin ;
    }

    public String getKnownHostsAbsolutePath() {
        return MclEngineProxyHelper.resolvePathOrAlias(knownHostsPath);
    }

}

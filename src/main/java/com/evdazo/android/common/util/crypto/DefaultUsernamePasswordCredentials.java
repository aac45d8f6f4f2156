package com.evdazo.android.common.util.crypto;

import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;

/**
 * Username and password that apply by default: they are used as they are and never stored in the
 * engine's key chain for a host.
 */
public class DefaultUsernamePasswordCredentials extends UsernamePasswordCredentials {

    public DefaultUsernamePasswordCredentials(String userName, String password) {
        super(userName, password);
    }
}

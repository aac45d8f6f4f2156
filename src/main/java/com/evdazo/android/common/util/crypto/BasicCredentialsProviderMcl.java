package com.evdazo.android.common.util.crypto;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.Credentials;
import cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider;

/**
 * In-memory credentials provider that also remembers the authentication scheme of the scope
 * each credentials were set for, so that they can be stored with that scheme later.
 */
public class BasicCredentialsProviderMcl extends BasicCredentialsProvider {

    private final Map<Credentials, String> schemes = Collections.synchronizedMap(new IdentityHashMap<Credentials, String>());

    @Override
    public void setCredentials(AuthScope authscope, Credentials credentials) {
        super.setCredentials(authscope, credentials);
        if (credentials != null) {
            schemes.put(credentials, authscope.getScheme());
        }
    }

    /**
     * @return the scheme of the scope the credentials were set for (null if any scheme)
     */
    public String getOriginalScheme(Credentials credentials) {
        return schemes.get(credentials);
    }

    @Override
    public void clear() {
        super.clear();
        schemes.clear();
    }
}

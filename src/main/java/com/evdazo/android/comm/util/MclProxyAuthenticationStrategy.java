package com.evdazo.android.comm.util;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.auth.AuthOption;
import cz.msebera.android.httpclient.auth.MalformedChallengeException;
import cz.msebera.android.httpclient.client.protocol.HttpClientContext;
import cz.msebera.android.httpclient.impl.client.ProxyAuthenticationStrategy;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.util.Map;
import java.util.Queue;

/**
 * Answers a proxy's authentication challenge with the credentials configured for that proxy
 * (PROXY.*.Username / Password, see MclProxyResolver).
 */
public class MclProxyAuthenticationStrategy extends ProxyAuthenticationStrategy {

    @Override
    public Queue<AuthOption> select(Map<String, Header> challenges, HttpHost authhost,
                                    HttpResponse response, HttpContext context) throws MalformedChallengeException {
        for (String protocol : new String[]{"http", "https"}) {
            MclProxyResolver.MclProxyInfo proxy = MclProxyResolver.getCurrentProxy(protocol);
            if (proxy != null && proxy.getCredentialProvider() != null && proxy.getHttpHost() != null
                    && proxy.getHttpHost().getHostName().equalsIgnoreCase(authhost.getHostName())) {
                HttpClientContext local = HttpClientContext.adapt(new BasicHttpContext(context));
                local.setCredentialsProvider(proxy.getCredentialProvider());
                return super.select(challenges, authhost, response, local);
            }
        }
        return super.select(challenges, authhost, response, context);
    }
}

package com.evdazo.android.comm.util;

import cz.msebera.android.httpclient.HttpException;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpResponseInterceptor;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.AuthCache;
import cz.msebera.android.httpclient.client.protocol.HttpClientContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.IOException;

/**
 * On a 401 answer, forgets the authentication scheme cached for the host (and its nonce), so that
 * the new challenge of the server is answered instead of the stale one.
 */
public class ServerAuthenticationResponseInterceptor implements HttpResponseInterceptor {

    @Override
    public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_UNAUTHORIZED) {
            return;
        }
        HttpClientContext clientContext = HttpClientContext.adapt(context);
        AuthCache authCache = clientContext.getAuthCache();
        HttpHost target = clientContext.getTargetHost();
        if (authCache != null && target != null) {
            authCache.remove(target);
        }
    }
}

package com.evdazo.android.comm.util;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HeaderElement;
import cz.msebera.android.httpclient.HttpException;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpResponseInterceptor;
import cz.msebera.android.httpclient.auth.AuthScheme;
import cz.msebera.android.httpclient.auth.AuthState;
import cz.msebera.android.httpclient.client.AuthCache;
import cz.msebera.android.httpclient.client.protocol.HttpClientContext;
import cz.msebera.android.httpclient.impl.auth.DigestScheme;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.IOException;

/**
 * On a successful answer carrying "Authentication-Info: nextnonce=...", makes the Digest scheme
 * in use for the host take that nonce for the next request (RFC 2617, 3.2.3).
 */
public class NextNonceResponseInterceptor implements HttpResponseInterceptor {

    @Override
    public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
        int status = response.getStatusLine().getStatusCode();
        Header info = response.getFirstHeader("Authentication-Info");
        if (status / 100 != 2 || info == null) {
            return;
        }
        String nextNonce = null;
        for (HeaderElement element : info.getElements()) {
            if ("nextnonce".equalsIgnoreCase(element.getName())) {
                nextNonce = element.getValue();
            }
        }
        if (nextNonce == null) {
            return;
        }
        HttpClientContext clientContext = HttpClientContext.adapt(context);
        AuthState targetState = clientContext.getTargetAuthState();
        if (targetState != null) {
            setNonce(targetState.getAuthScheme(), nextNonce);
        }
        AuthCache authCache = clientContext.getAuthCache();
        HttpHost target = clientContext.getTargetHost();
        if (authCache != null && target != null) {
            setNonce(authCache.get(target), nextNonce);
        }
    }

    private static void setNonce(AuthScheme scheme, String nonce) {
        if (scheme instanceof DigestScheme) {
            ((DigestScheme) scheme).overrideParamter("nonce", nonce);
        }
    }
}

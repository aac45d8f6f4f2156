package com.evdazo.android.comm.util.auth;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.auth.AuthScheme;
import cz.msebera.android.httpclient.auth.AuthSchemeProvider;
import cz.msebera.android.httpclient.auth.AuthenticationException;
import cz.msebera.android.httpclient.auth.Credentials;
import cz.msebera.android.httpclient.impl.auth.RFC2617Scheme;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Provides the "Bearer" authentication scheme (RFC 6750): answers the challenge with the token
 * of the credentials (a TokenCred principal, or the password of user/password credentials).
 */
public class BearerAuthSchemeFactory implements AuthSchemeProvider {

    @Override
    public AuthScheme create(HttpContext context) {
        return new BearerAuthScheme();
    }

    private static class BearerAuthScheme extends RFC2617Scheme {
        private boolean complete;

        @Override
        public String getSchemeName() {
            return "bearer";
        }

        @Override
        public void processChallenge(Header header) throws cz.msebera.android.httpclient.auth.MalformedChallengeException {
            super.processChallenge(header);
            complete = true;
        }

        @Override
        public boolean isConnectionBased() {
            return false;
        }

        @Override
        public boolean isComplete() {
            return complete;
        }

        @Override
        @SuppressWarnings("deprecation")
        public Header authenticate(Credentials credentials, HttpRequest request) throws AuthenticationException {
            String token = credentials.getPassword() != null ? credentials.getPassword()
                    : (credentials.getUserPrincipal() != null ? credentials.getUserPrincipal().getName() : null);
            if (token == null) {
                throw new AuthenticationException("No bearer token");
            }
            return new BasicHeader(isProxy() ? "Proxy-Authorization" : "Authorization", "Bearer " + token);
        }
    }
}

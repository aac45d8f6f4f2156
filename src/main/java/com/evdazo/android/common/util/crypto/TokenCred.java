package com.evdazo.android.common.util.crypto;

import cz.msebera.android.httpclient.auth.BasicUserPrincipal;
import cz.msebera.android.httpclient.auth.Credentials;

import java.security.Principal;

/**
 * Credentials that carry a token as the user principal and have no password.
 */
@SuppressWarnings("ALL")
public class TokenCred implements Credentials {

    private Principal userPrincipal;

    /**
     * The token string becomes the user principal's name. This credential has no other state.
     */
    public TokenCred(String token){
        this.userPrincipal = new BasicUserPrincipal(token);
    }

    @Override
    public Principal getUserPrincipal() {
        return userPrincipal;
    }

    @Override
    public String getPassword() {
        // There is no password, so callers must accept null here. Only the token in the principal
        // is carried.
        return null;
    }
}

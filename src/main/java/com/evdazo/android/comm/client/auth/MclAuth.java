package com.evdazo.android.comm.client.auth;

import cz.msebera.android.httpclient.auth.BasicUserPrincipal;
import cz.msebera.android.httpclient.auth.Credentials;

import java.security.Principal;

/**
 * The type MclAuth.
 */
public class MclAuth implements Credentials {

    private String scheme;
    private String user;
    private String password;
    private Principal principal;

    /**
     * Instantiates a new Mcl auth.
     *
     * @param userPassword the credentials (user:password or scheme:user:password)
     */
    public MclAuth (String userPassword) {
        // The limit of 3 keeps any further colons inside the password, e.g. "basic:bob:a:b" gives
        // scheme "basic", user "bob" and password "a:b".
        String[] tokens = userPassword.split(":", 3);
        // Only a three-field string sets a scheme. With two fields the scheme stays null, and
        // hasScheme() then returns false.
        if (tokens.length > 2) {
            scheme = tokens[0];
            user = tokens[1];
            password = tokens[2];
        } else {
            user = tokens[0];
            password = tokens[1];
        }
        // The principal carries the user name only, never the scheme or password.
        principal = new BasicUserPrincipal(user);
    }

    /**
     * Has scheme boolean.
     *
     * @return the boolean
     */
    public boolean hasScheme() {
        return scheme != null;
    }

    @Override
    public String getPassword() {
        return password;
    }

    /**
     * Gets scheme.
     *
     * @return the scheme
     */
    public String getScheme() {
        return scheme;
    }

    @Override
    public Principal getUserPrincipal() {
        return principal;
    }

    /**
     * Gets user.
     *
     * @return the user
     */
    public String getUser() {
        return user;
    }
}

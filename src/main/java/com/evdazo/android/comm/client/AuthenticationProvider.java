/*
 * Supplies fixed user name and password strings for client authentication.
 */
package com.evdazo.android.comm.client;

public class AuthenticationProvider {
    public String getUser() {
        return "<USER>";
    }

    public String getPassword() {
        return "<PASSWORD>";
    }

}

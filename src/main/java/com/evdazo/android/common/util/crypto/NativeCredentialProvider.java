/*
 * Supplies HTTP credentials by first looking them up in the engine's keychain service and then in
 * a local fallback store, copying fallback entries into the keychain when the engine is available.
 * Keychain entries are colon-separated strings, optionally led by a scheme name, which
 * getCredentials turns back into username/password or token credentials. setCredentials writes
 * only to the fallback, so new credentials reach the keychain on a later lookup that misses there.
 * An optional OAuth provider, set through setOAuthCredentialProvider, is asked when neither store
 * yields credentials.
 */
package com.evdazo.android.common.util.crypto;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclReleasableVariant;

import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.Credentials;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.CredentialsProvider;

public class NativeCredentialProvider implements CredentialsProvider {

    /**
     * Holds credentials set through setCredentials and is consulted whenever the keychain gives
     * nothing.
     */
    private BasicCredentialsProviderMcl fallback = new BasicCredentialsProviderMcl();

    private CredentialsProvider oAuthCredentialProvider;


    public void setOAuthCredentialProvider(CredentialsProvider provider) {
        this.oAuthCredentialProvider = provider;
    }

    @Override
    public void setCredentials(AuthScope authscope, Credentials credentials) {

        fallback.setCredentials(authscope, credentials);

    }

    @Override
    public Credentials getCredentials(AuthScope authscope) {
        String credential = null;


        // The keychain is used only when the engine is initialized and provides a service;
        // otherwise only the fallback is asked and nothing is written back.
        boolean usesMclDroid = MclEngineProxy.isInitialized() && MclEngineProxy.GetKeyChainService() != null;

        if (usesMclDroid) {

            // Each variant is released in finally, so it is freed even if GetKey throws.
            MclReleasableVariant todo = MclReleasableVariant.Create();
            try {
                // Tries the more specific key host:realm first and then the bare host, so a
                // realm-specific entry wins over a host-wide one.
                boolean result = MclEngineProxy.GetKeyChainService().GetKey("HTTP", authscope.getHost() + (authscope.getRealm() == null ? "" : (":" + authscope.getRealm())), todo);
                credential = result ? todo.GetAsIMclString() : null;
            } finally {
                todo.Release();
            }
            if (credential == null) {
                MclReleasableVariant todo1 = MclReleasableVariant.Create();
                try {
                    boolean result1 = MclEngineProxy.GetKeyChainService().GetKey("HTTP", authscope.getHost(), todo1);
                    credential = result1 ? todo1.GetAsIMclString() : null;
                } finally {
                    todo1.Release();
                }

            }

        }

        Credentials fallbackCredentials = null;
        if (credential == null) {

            Credentials creds = fallback.getCredentials(authscope);

            // DefaultUsernamePasswordCredentials are never copied into the keychain; other kinds
            // are stored as scheme:user:password or scheme:name, where scheme: is left out when
            // the fallback recorded no scheme.
            if (creds != null && !(creds instanceof DefaultUsernamePasswordCredentials) && usesMclDroid) {
                String originalScheme = fallback.getOriginalScheme(creds);
                String scheme = originalScheme == null || originalScheme.length() == 0 ? "" : originalScheme + ":";

                String credStrings = null;

                if (creds instanceof UsernamePasswordCredentials) {
                    credStrings = ((UsernamePasswordCredentials) creds).getUserName()
                            + ":" +
                            creds.getPassword();
                } else if (creds instanceof TokenCred) {

                    // For a token, the principal name is stored.
                    credStrings = creds.getUserPrincipal().getName();

                }
                if (credStrings != null) {

                    MclReleasableVariant newCred = MclReleasableVariant.Create();
                    try {
                        newCred.Set(scheme + credStrings);
                        MclEngineProxy.GetKeyChainService().SetKey("HTTP", authscope.getHost() + (authscope.getRealm() != null ? (":" + authscope.getRealm()) : ""), newCred);
                    } finally {
                        newCred.Release();
                    }
                }
            }
            // Fallback credentials are returned as they are, even when they were also written to
            // the keychain.
            fallbackCredentials = creds;
        }

        // Parses the keychain string: "basic:alice:pw" gives user alice with password pw,
        // "bearer:tok" gives a token, "alice:pw" gives user alice, while "digest:alice" has no
        // password part and yields nothing.
        if (fallbackCredentials == null && credential != null) {
            String[] allCreds = credential.split(":");
            if (allCreds.length == 0) {
                return null;
            }

            // If the request names a scheme and the entry carries a different one, null is
            // returned at once and the OAuth provider is not asked.
            if (authscope.getScheme() != null && authscope.getScheme().length() > 0) {
                if (containsAScheme(allCreds) && !allCreds[0].equalsIgnoreCase(authscope.getScheme())) {
                    return null;
                }
            }

            if (containsAScheme(allCreds)) {
                if (allCreds[0].equalsIgnoreCase("bearer")) {

                    fallbackCredentials = new TokenCred(allCreds[1]);
                } else if (allCreds.length > 2) {
                    fallbackCredentials = new UsernamePasswordCredentials(credential.substring(allCreds[0].length() + 1));
                }
            } else if (allCreds.length > 1) {
                fallbackCredentials = new UsernamePasswordCredentials(credential);
            }

        }
        // The OAuth provider is the last resort, reached only when neither store produced
        // credentials and no early return happened.
        if(fallbackCredentials == null && oAuthCredentialProvider != null){
            return oAuthCredentialProvider.getCredentials(authscope);
        }
        return fallbackCredentials;

    }

    /**
     * Requires at least two parts, so a single-part entry never counts as carrying a scheme.
     */
    private boolean containsAScheme(String[] parts) {

        if (parts.length < 2) {
            return false;
        }

        return parts[0].equalsIgnoreCase("bearer") || parts[0].equalsIgnoreCase("digest") || parts[0].equalsIgnoreCase("basic") || parts[0].equalsIgnoreCase("");

    }

    @Override
    public void clear() {

    }
}

package com.evdazo.android.comm.openid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.MclProperties;
import com.evdazo.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.ClientSecretBasic;
import net.openid.appauth.NoClientAuthentication;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.connectivity.ConnectionBuilder;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

/**
 * An OAuth 2.0 / OpenID Connect context, configured by a "&lt;alias&gt;.mauth" file (auth_type=oauth20,
 * see MauthLoader) and used by CNJ (login, logout, state) and by the HTTP clients (bearer token
 * of the requests to its host). Its state (tokens) is kept across restarts.
 *
 * <pre>
 * [auth]  auth_type=oauth20
 * [oauth] client_id, client_secret (optional), scope, authorization_endpoint, token_endpoint,
 *         userinfo_endpoint (optional)
 * [host]  hostname: the host whose requests carry the token (optional)
 * </pre>
 */
public class OpenIDManager {

    private static final String TAG = "MCLDJ-OpenID";
    private static final String PREFS = "mcl_openid";
    private static final Map<String, OpenIDManager> INSTANCES = new HashMap<String, OpenIDManager>();

    private final String alias;
    private final Context context;
    private final AuthorizationServiceConfiguration serviceConfiguration;
    private final AuthorizationService authService;
    private final String clientId;
    private final String clientSecret;
    private final String scope;
    private final Uri userInfoEndpoint;
    private final String apiHost;
    private AuthState authState;

    private OpenIDManager(Context context, String alias, MclProperties conf) {
        this.alias = alias;
        this.context = context;
        this.clientId = conf.get("oauth", "client_id");
        this.clientSecret = conf.get("oauth", "client_secret");
        this.scope = conf.get("oauth", "scope");
        String authEndpoint = conf.get("oauth", "authorization_endpoint");
        String tokenEndpoint = conf.get("oauth", "token_endpoint");
        if (StringUtil.isEmpty(clientId) || StringUtil.isEmpty(tokenEndpoint)) {
            throw new IllegalArgumentException("client_id and token_endpoint are required");
        }
        this.serviceConfiguration = new AuthorizationServiceConfiguration(
                Uri.parse(StringUtil.isEmpty(authEndpoint) ? tokenEndpoint : authEndpoint), Uri.parse(tokenEndpoint));
        String userInfo = conf.get("oauth", "userinfo_endpoint");
        this.userInfoEndpoint = StringUtil.isEmpty(userInfo) ? null : Uri.parse(userInfo);
        String hostname = conf.get("host", "hostname");
        this.apiHost = StringUtil.isEmpty(hostname) ? Uri.parse(tokenEndpoint).getHost() : hostname;
        this.authService = new AuthorizationService(context,
                new AppAuthConfiguration.Builder().setConnectionBuilder(LOOPBACK_OR_HTTPS).build());
        this.authState = restoreState();
    }

    /**
     * Opens https connections, and plain http ones only to this device itself (loopback).
     */
    private static final ConnectionBuilder LOOPBACK_OR_HTTPS = new ConnectionBuilder() {
        @Override
        public HttpURLConnection openConnection(Uri uri) throws IOException {
            if ("http".equals(uri.getScheme()) && InetAddress.getByName(uri.getHost()).isLoopbackAddress()) {
                HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
                conn.setInstanceFollowRedirects(false);
                return conn;
            }
            return DefaultConnectionBuilder.INSTANCE.openConnection(uri);
        }
    };

    /**
     * Registers the OAuth context of a .mauth file, named after the file.
     */
    public static void registerConfig(Activity activity, File file) {
        String name = file.getName();
        String alias = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        try (FileInputStream in = new FileInputStream(file)) {
            OpenIDManager mgr = new OpenIDManager(activity.getApplicationContext(), alias, new MclProperties(in));
            synchronized (INSTANCES) {
                OpenIDManager previous = INSTANCES.put(alias.toLowerCase(Locale.ENGLISH), mgr);
                if (previous != null) {
                    previous.authService.dispose();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Fail to load OAuth configuration from file '" + name + "' error:" + e.getMessage());
        }
    }

    /**
     * @return the context named alias, or null if none is registered
     */
    public static OpenIDManager getInstance(String alias) {
        synchronized (INSTANCES) {
            return alias == null ? null : INSTANCES.get(alias.toLowerCase(Locale.ENGLISH));
        }
    }

    /**
     * @return the context whose requests go to host, or null
     */
    public static OpenIDManager forHost(String host) {
        synchronized (INSTANCES) {
            for (OpenIDManager mgr : INSTANCES.values()) {
                if (host.equalsIgnoreCase(mgr.apiHost)) {
                    return mgr;
                }
            }
        }
        return null;
    }

    private AuthState restoreState() {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(alias, null);
        if (json != null) {
            try {
                AuthState restored = AuthState.jsonDeserialize(json);
                if (restored.getAuthorizationServiceConfiguration() != null
                        && serviceConfiguration.tokenEndpoint.equals(restored.getAuthorizationServiceConfiguration().tokenEndpoint)) {
                    return restored;
                }
            } catch (Exception e) {
                Log.w(TAG, "Cannot restore OAuth state of " + alias + ": " + e.getMessage());
            }
        }
        return new AuthState(serviceConfiguration);
    }

    public synchronized void saveCurrentState() {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(alias, authState.jsonSerializeString());
        editor.commit();
    }

    private ClientAuthentication clientAuthentication() {
        return StringUtil.isEmpty(clientSecret) ? NoClientAuthentication.INSTANCE : new ClientSecretBasic(clientSecret);
    }

    /**
     * Logs in with the user's name and password (resource owner password grant), waiting for the
     * answer at most the PIN timeout (30 s if none). Sets the error of env on failure.
     */
    public void doLogin(final MclEnvironment env, String userName, String password) {
        if (userName == null || password == null) {
            env.SetError(1, "User name and password required");
            return;
        }
        Map<String, String> credentials = new HashMap<String, String>();
        credentials.put("username", userName);
        credentials.put("password", password);
        TokenRequest.Builder builder = new TokenRequest.Builder(serviceConfiguration, clientId)
                .setGrantType("password")
                .setAdditionalParameters(credentials);
        if (!StringUtil.isEmpty(scope)) {
            builder.setScope(scope);
        }
        final Object DONE = new Object[0];
        final AuthorizationException[] error = new AuthorizationException[1];
        final boolean[] answered = {false};
        synchronized (DONE) {
            authService.performTokenRequest(builder.build(), clientAuthentication(),
                    new AuthorizationService.TokenResponseCallback() {
                        @Override
                        public void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex) {
                            synchronized (DONE) {
                                synchronized (OpenIDManager.this) {
                                    authState = new AuthState(serviceConfiguration);
                                    authState.update(response, ex);
                                }
                                error[0] = ex;
                                answered[0] = true;
                                DONE.notifyAll();
                            }
                        }
                    });
            long timeout = env.GetPINTimeout() > 0 ? env.GetPINTimeout() : 30000L;
            long end = System.currentTimeMillis() + timeout;
            try {
                while (!answered[0] && System.currentTimeMillis() < end) {
                    DONE.wait(Math.max(1L, end - System.currentTimeMillis()));
                }
            } catch (InterruptedException e) {
                Log.w(TAG, "Interrupted while waiting for login");
            }
        }
        if (!answered[0]) {
            env.SetError(1, "Login to '" + alias + "' timed out");
        } else if (error[0] != null) {
            env.SetError(1, "Login to '" + alias + "' failed: "
                    + (error[0].errorDescription != null ? error[0].errorDescription : error[0].getMessage()));
        } else {
            saveCurrentState();
        }
    }

    /**
     * Forgets the tokens.
     */
    public void doLogout(MclEnvironment env) {
        synchronized (this) {
            authState = new AuthState(serviceConfiguration);
        }
        saveCurrentState();
    }

    public synchronized boolean isAuthenticated() {
        return authState.isAuthorized();
    }

    /**
     * @return true if the access token has expired and cannot be refreshed
     */
    public synchronized boolean sessionExpired() {
        return authState.getNeedsTokenRefresh() && authState.getRefreshToken() == null;
    }

    /**
     * Runs action with valid tokens, refreshing them first if needed.
     */
    public void performActionWithFreshTokens(AuthState.AuthStateAction action) {
        AuthState state;
        synchronized (this) {
            state = authState;
        }
        state.performActionWithFreshTokens(authService, clientAuthentication(), action);
    }

    public synchronized String getToken() {
        return authState.getAccessToken();
    }

    public synchronized String getRefreshToken() {
        return authState.getRefreshToken();
    }

    public synchronized String getIdToken() {
        return authState.getIdToken();
    }

    public Uri getUserInfoEndpointUri() {
        return userInfoEndpoint;
    }

    public synchronized String getScope() {
        return authState.getScope() != null ? authState.getScope() : (scope != null ? scope : "");
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * @return the seconds the access token is still valid (0 if none or expired)
     */
    public synchronized long getTokenValidity() {
        Long expiration = authState.getAccessTokenExpirationTime();
        if (expiration == null) {
            return 0;
        }
        return Math.max(0L, (expiration - System.currentTimeMillis()) / 1000L);
    }
}

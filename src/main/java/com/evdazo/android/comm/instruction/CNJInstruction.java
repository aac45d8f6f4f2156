/*
 * Runs one OpenID command against the OpenIDManager found by alias. The constructor reads the
 * alias, which defaults to "default", and the command, then parses the parameters for that command
 * into fields. execute dispatches on the command case-insensitively, and an unknown command does
 * nothing. Results go to MCL variables or to SetError, and IS_LOGGED jumps to one of two
 * interpreter calls. USER_INFO queries the user info endpoint on a worker thread while the calling
 * thread waits at most 3 seconds.
 */
package com.evdazo.android.comm.instruction;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.evdazo.MclCall;
import com.evdazo.MclEngineProxy;
import com.evdazo.MclEnvironment;
import com.evdazo.MclVariable;
import com.evdazo.android.comm.openid.OpenIDManager;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

/**
 * OpenID instruction working on the OAuth context named by alias.
 * <b>MCL Syntaxes</b>
 *
 * <code>
 * CNJ (
 *          alias,
 *          cmd,
 *          ...
 * )
 * </code>
 * <p>
 * Where cmd is one of:
 * <ul>
 * <li>LOGIN (user_name, password)</li>
 * <li>LOGOUT</li>
 * <li>STATE (logged_var, token_var, refresh_token_var)</li>
 * <li>USER_INFO (user_info_var)</li>
 * <li>IS_LOGGED (logged_in_label, logged_out_label)</li>
 * <li>INFO (name, var, name, var, ...) with name in IS_LOGGED, SCOPE, CLIENT_ID, TOKEN, ID_TOKEN, TOKEN_VALIDITY</li>
 * </ul>
 */
public class CNJInstruction extends AbstractInstruction {
    private String cmd = null;
    private String alias = null;
    /**
     * These three variables are read from slots 3 to 5 for any command other than IS_LOGGED, LOGIN
     * and INFO. STATE uses all three, USER_INFO only the first.
     */
    private MclVariable primaryVariable = null;
    private MclVariable secondaryVariable = null;
    private MclVariable tertiaryVariable = null;
    private MclCall whenLoggedIn = null;
    private MclCall whenLoggedOut = null;
    private String userName;
    private String password;
    /**
     * Maps each INFO name to its target variable; a repeated name keeps the last variable, and the
     * names are not visited in parameter order.
     */
    private Map<String, MclVariable> info_map = new HashMap<String, MclVariable>();

    /**
     * @param paramList :SmartCollection parsed from MCL language for current instruction
     */
    public CNJInstruction(SmartCollection paramList) {
        alias = paramList.safeGetString(1, "default");
        cmd = paramList.safeGetString(2, "");
        if (cmd.equalsIgnoreCase("IS_LOGGED")) {
            // Both labels are resolved to interpreter calls here, and executeIfLogged releases
            // them.
            whenLoggedIn = paramList.getMclEnvironment().GetInterpreterCall(paramList.safeGetString(3, ""));
            whenLoggedOut = paramList.getMclEnvironment().GetInterpreterCall(paramList.safeGetString(4, ""));
        } else if (cmd.equalsIgnoreCase("LOGIN")) {
            userName = paramList.safeGetString(3, null);
            password = paramList.safeGetString(4, null);
        } else if (cmd.equalsIgnoreCase("INFO")) {
            // Pairs start at slot 3, with the name at i and the variable at i+1. The loop stops at
            // the first missing name or variable, so (…, "TOKEN", v1, "SCOPE", v2) reads i = 3 and
            // 5 and stops at 7.
            int i = 3;
            String infoName = paramList.safeGetString(i, null);
            MclVariable infoVar = paramList.getMclFunctionParams().GetParamAsIMclVariable(i + 1);
            while (infoName != null && infoVar != null) {
                // Names are trimmed here, but executeInfo matches them case-sensitively against
                // upper-case keys.
                info_map.put(infoName.trim(), infoVar);
                i += 2;
                infoName = paramList.safeGetString(i, null);
                infoVar = paramList.getMclFunctionParams().GetParamAsIMclVariable(i + 1);
            }
        } else {
            primaryVariable = paramList.getMclFunctionParams().GetParamAsIMclVariable(3L);
            secondaryVariable = paramList.getMclFunctionParams().GetParamAsIMclVariable(4L);
            tertiaryVariable = paramList.getMclFunctionParams().GetParamAsIMclVariable(5L);
        }
    }

    @Override
    public void execute(Context context, MclEnvironment env) {
        // Commands match in any case; one not listed leaves execute without effect.
        if (cmd.equalsIgnoreCase("LOGIN")) {
            executeLogin(context, env);
        } else if (cmd.equalsIgnoreCase("LOGOUT")) {
            executeLogout(context, env);
        } else if (cmd.equalsIgnoreCase("STATE")) {
            executeState(context, env);
        } else if (cmd.equalsIgnoreCase("USER_INFO")) {
            executeUserInfo(context, env);
        } else if (cmd.equalsIgnoreCase("IS_LOGGED")) {
            executeIfLogged(context, env);
        } else if (cmd.equalsIgnoreCase("INFO")) {
            executeInfo(context, env);
        }
    }


    private void executeIfLogged(final Context context, final MclEnvironment theEnv) {
        try {
            final OpenIDManager mgr = OpenIDManager.getInstance(alias);
            // A missing manager, no authentication or an expired session all lead to the
            // logged-out label.
            if (mgr == null || !mgr.isAuthenticated() || mgr.sessionExpired()) {
                MclEngineProxy.InterpreterGoto(whenLoggedOut);
            } else {
                MclEngineProxy.InterpreterGoto(whenLoggedIn);
            }
        } finally {
            // Both calls are released whether the jump succeeds or throws.
            whenLoggedIn.Release();
            whenLoggedOut.Release();
        }
    }


    private void executeLogin(final Context context, final MclEnvironment theEnv) {
        try {
            OpenIDManager mgr = OpenIDManager.getInstance(alias);
            //*****************************************登录*************************
            mgr.doLogin(theEnv, userName, password);
        } catch (IllegalStateException ex) {
            // Only an IllegalStateException from the lookup or the login becomes MCL error 1.
            theEnv.SetError(1, "OAuth context named '" + alias + "' is unknown or not initialized");
        }
    }

    private void executeLogout(final Context context, final MclEnvironment theEnv) {
        OpenIDManager mgr = OpenIDManager.getInstance(alias);
        if (mgr != null) {
            mgr.doLogout(theEnv);
        } else {
            theEnv.SetError(1, "OAuth context named '" + alias + "' is unknown or not initialized");
        }
    }

    private void executeState(final Context context, final MclEnvironment theEnv) {
        final OpenIDManager mgr = OpenIDManager.getInstance(alias); //根据alias来得到mgr
        if (primaryVariable != null) {
            // Reports "Y" or "N", and empty strings for missing tokens, even when no manager
            // exists for the alias.
            primaryVariable.Set((mgr != null && mgr.isAuthenticated()) ? "Y" : "N");
        }
        if (secondaryVariable != null) {
            secondaryVariable.Set((mgr != null && mgr.getToken() != null) ? mgr.getToken() : "");
        }
        if (tertiaryVariable != null) {
            tertiaryVariable.Set((mgr != null && mgr.getRefreshToken() != null) ? mgr.getRefreshToken() : "");
        }

    }

    private void executeUserInfo(final Context context, final MclEnvironment theEnv) {
        final OpenIDManager mgr = OpenIDManager.getInstance(alias);
        // Checks run in order: the manager, then the endpoint, then authentication, each with
        // error 1; a null target variable skips the call without an error.
        if (mgr == null) {
            theEnv.SetError(1, "OAuth context named '" + alias + "' is unknown or not initialized");
        } else if (primaryVariable != null) {
            final Uri userInfoUri = mgr.getUserInfoEndpointUri();
            if (userInfoUri == null) {
                theEnv.SetError(1, "Userinfo end point is not defined for alias " + alias);
            } else if (!mgr.isAuthenticated()) {
                theEnv.SetError(1, "User not authenticated for alias " + alias);
            } else {
                // The zero-length array serves as the monitor, and the one-element array is a flag
                // the worker thread can read and that this thread clears.
                final Object[] SEMAPHORE = new Object[0];
                final boolean[] pending = {true};
                // The caller holds the monitor from before the token action until wait releases
                // it. A worker that starts early therefore blocks at its own synchronized block,
                // and its notify cannot fire before the wait begins.
                synchronized (SEMAPHORE) {
                    mgr.performActionWithFreshTokens(new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String idToken, AuthorizationException ex) {
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        HttpURLConnection urlConnection;
                                        try {
                                            urlConnection = (HttpURLConnection) new URL(userInfoUri.toString())
                                                    .openConnection(); //open url
                                        } catch (IOException e) {
                                            synchronized (SEMAPHORE) {
                                                if (pending[0]) theEnv.SetError(1, "invalud url:" + userInfoUri.toString());
                                            }
                                            return;
                                        }
                                        //设置请求携带的heander
                                        try {
                                            // The access token handed to the fresh-token action is
                                            // sent as a Bearer credential; the exception argument
                                            // is not checked.
                                            urlConnection.setRequestProperty("Authorization", "Bearer "
                                                    + accessToken);
                                            //设置请求方法
                                            urlConnection.setRequestMethod("GET");
                                            urlConnection.setUseCaches(false);
                                            urlConnection.setDoInput(true);
                                            urlConnection.setDoOutput(true);
                                            int code = urlConnection.getResponseCode();
                                            //进行返回的操作
                                            if (code == 200) {
                                                InputStream in = urlConnection.getInputStream();
                                                try {
                                                    if (urlConnection.getContentEncoding() != null) {
                                                        urlConnection.getContentEncoding();
                                                    }
                                                    String userinfo = convertStreamToString(in);
                                                    //使用authservice的返回
                                                    if (!userinfo.contains("\"")) {
                                                        String idmsg = idToken;
                                                        userinfo = new String(Base64.decode(idmsg.substring(
                                                                idmsg.indexOf(".") + 1, idToken.lastIndexOf(".")), Base64.URL_SAFE));
                                                    }
                                                    synchronized (SEMAPHORE) {
                                                        // The result is written only while pending is still
                                                        // true, so a reply that arrives after the timeout is
                                                        // dropped.
                                                        if (pending[0]) primaryVariable.Set(userinfo);
                                                    }
                                                } finally {
                                                    in.close();
                                                }
                                            } else {
                                                synchronized (SEMAPHORE) {
                                                    if (pending[0]) theEnv.SetError(1, "Invalid response from user info: " + code);
                                                }
                                            }
                                        } catch (IOException e) {
                                            synchronized (SEMAPHORE) {
                                                if (pending[0]) theEnv.SetError(1, "Connot connect to userInfo endpoint");
                                            }
                                            Log.e("OID", e.getMessage(), e);
                                        } finally {
                                            urlConnection.disconnect();
                                        }
                                    } finally {
                                        synchronized (SEMAPHORE) {
                                            // notify runs in a finally, so the caller wakes on
                                            // every exit path instead of waiting the full 3
                                            // seconds.
                                            SEMAPHORE.notify();
                                        }
                                    }
                                }
                            };
                            Thread th = new Thread(r);
                            th.start();
                        }
                    });
                    try {
                        // Waits up to 3000 ms and releases the monitor meanwhile; the state is
                        // saved after the wait, and an interrupt skips the save.
                        SEMAPHORE.wait(3000);
                        mgr.saveCurrentState();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // pending is cleared while the monitor is held, so once the caller leaves, no
                    // worker can write to the variable or the error.
                    pending[0] = false;
                }
            }
        }
    }

    private void executeInfo(final Context context, final MclEnvironment theEnv) {
        final OpenIDManager mgr = OpenIDManager.getInstance(alias);
        // Names other than the six checked below are ignored.
        for (String s : info_map.keySet()) {

            if ("IS_LOGGED".equals(s)) {
                (info_map.get(s)).Set((mgr != null && mgr.isAuthenticated()) ? "Y" : "N");
            }

            if ("SCOPE".equals(s)) {
                (info_map.get(s)).Set(mgr != null ? mgr.getScope() : "");
            }

            if ("CLIENT_ID".equals(s)) {
                (info_map.get(s)).Set(mgr != null ? mgr.getClientId() : "");
            }

            if ("TOKEN".equals(s)) {
                (info_map.get(s)).Set(mgr != null ? mgr.getToken() : "");
            }

            if ("ID_TOKEN".equals(s)) {
                // A non-empty ID token is decoded the same way as in USER_INFO, keeping only its
                // middle segment; an empty or null token is stored unchanged.
                String idToken = mgr != null ? mgr.getIdToken() : "";
                if (idToken != null && idToken.length() > 0) {
                    idToken = new String(Base64.decode(idToken.substring(
                            idToken.indexOf(".") + 1, idToken.lastIndexOf(".")), Base64.URL_SAFE));
                }
                (info_map.get(s)).Set(idToken);
            }

            if ("TOKEN_VALIDITY".equals(s)) {
                (info_map.get(s)).Set(mgr != null ? mgr.getTokenValidity() + "" : "0");
            }
        }

    }


    /**
     * The "\\A" delimiter matches only at the start of input, so next() returns the whole stream
     * decoded with the platform default charset; an empty stream gives "".
     */
    static String convertStreamToString(InputStream is) {
        Scanner s = new Scanner(is);
        s = s.useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}

package com.evdazo.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The account authenticator service, bound as the account manager binds authenticators, hands out stored tokens. */
@RunWith(RobolectricTestRunner.class)
public class LauncherAuthenticatorServiceTest {

    @Test
    public void authenticatorHandsOutTheAccountsToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        ResolveInfo resolved = app.getPackageManager().resolveService(bind, 0);
        assertNotNull(resolved);
        assertEquals(AuthenticatorService.class.getName(), resolved.serviceInfo.name);
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER"); // the system's account manager calls
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.setupService(AuthenticatorService.class).onBind(bind));

        Account account = new Account("driver7", app.getString(com.evdazo.android.agent.dev.R.string.android_account_type));
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        AccountManager.get(app).setAuthToken(account, "session", "tok-42");
        final List<Bundle> results = new ArrayList<>();
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                results.add(value);
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Bundle b = new Bundle();
                b.putInt(AccountManager.KEY_ERROR_CODE, errorCode);
                results.add(b);
            }
        };

        authenticator.getAuthToken(response, account, "session", new Bundle());
        assertEquals("tok-42", results.get(0).getString(AccountManager.KEY_AUTHTOKEN));
        authenticator.getAuthToken(response, account, "other", new Bundle());
        assertEquals(AccountManager.ERROR_CODE_BAD_AUTHENTICATION, results.get(1).getInt(AccountManager.KEY_ERROR_CODE));
        authenticator.addAccount(response, account.type, null, null, new Bundle()); // accounts come from the agent
        assertEquals(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, results.get(2).getInt(AccountManager.KEY_ERROR_CODE));
    }
}

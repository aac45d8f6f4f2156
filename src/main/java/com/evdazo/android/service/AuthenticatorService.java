/*
 * Gives the system an account authenticator: each bind builds a new MclAuthenticator on this
 * service and returns its binder.
 */
package com.evdazo.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evdazo.auth.MclAuthenticator;

public class AuthenticatorService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		MclAuthenticator authenticator = new MclAuthenticator(this);
		return authenticator.getIBinder();
	}
}

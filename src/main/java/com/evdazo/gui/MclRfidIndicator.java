package com.evdazo.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evdazo.android.common.util.AbstractRfidReader;
import com.evdazo.android.commons.addon.rfid.v4.IReaderConnectionListenerV4;

/**
 * Toolbar RFID reader state: white while a reader is connected, grey otherwise; a click opens the RFID connection dialog.
 */
public class MclRfidIndicator extends TextView{

	private final IReaderConnectionListenerV4.Stub connectionListener = new IReaderConnectionListenerV4.Stub(){
		@Override public void onConnect(boolean isBuiltIn){
			post(MclRfidIndicator.this::refresh);
		}

		@Override public void onDisconnect(boolean isBuiltIn){
			post(MclRfidIndicator.this::refresh);
		}
	};

	public MclRfidIndicator(Context context){
		super(context);
		setText("RFID");
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER_VERTICAL);
		setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(final View v){
				if(getContext() instanceof AppCompatActivity){
					new RfidConnectionStatusDialog().show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "rfid_connection_status");
				}
			}
		});
		refresh();
	}

	private static AbstractRfidReader getReader(){
		try{
			return AbstractRfidReader.getRfidReader();
		}catch(AbstractRfidReader.NoActivatedRfidLicenseException e){
			return null;
		}
	}

	void refresh(){
		final AbstractRfidReader reader = getReader();
		final boolean connected = reader != null && reader.isReaderConnected();
		setTextColor(connected ? Color.WHITE : Color.GRAY);
		setContentDescription(connected ? "RfidReaderConnected" : "RfidReaderDisconnected");
	}

	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		final AbstractRfidReader reader = getReader();
		if(reader != null){
			reader.registerReaderConnectionListener(connectionListener);
		}
		refresh();
	}

	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		final AbstractRfidReader reader = getReader();
		if(reader != null){
			reader.unregisterReaderConnectionListener(connectionListener);
		}
	}
}

/*
 * Foreground service that starts and stops log forwarders, keeping one TcpListenerThread per local
 * port. onStartCommand passes each action to one of two synchronized methods that share the
 * port-to-thread map. Start builds a thread from the intent's extras after decoding hex escapes in
 * the init sequence; stop removes the thread and ends the service once the map is empty.
 */
package com.evdazo.android.comm.logservice;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evdazo.android.remotescreen.RemoteScreenUtils;
import com.evdazo.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class LogForwarder extends Service {

	private Map<Integer, TcpListenerThread> threads = new HashMap<>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startForeground(NOTIFICATION_ID, RemoteScreenUtils.remoteScreenNotificationBuilder(getApplicationContext(), 1).build());
	}

	@Override
	public void onDestroy() {
		NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFICATION_ID);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Other actions are ignored. A missing portNumber extra becomes -1, which the port
			// check rejects.
			if (intent.getAction().equals("com.evdazo.android.TCP_FORWARD_START")) {
				this.startForwarderOnPort(intent.getIntExtra("portNumber", -1), intent, flags, startId);
			} else if (intent.getAction().equals("com.evdazo.android.TCP_FORWARD_STOP")) {
				this.stopForwarderOnPort(intent.getIntExtra("portNumber", -1), intent, flags, startId);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private synchronized boolean startForwarderOnPort(int port, Intent intent, int flags, int startId) {

		// Ports 1024 and below, including the -1 default, return false and leave the map
		// unchanged.
		if (port <= 1024)
			return false;

		TcpListenerThread existingThread = threads.get(port);
		// A repeated start for a port already in the map keeps the running thread and ignores the
		// new extras.
		if (existingThread == null) {
			String initSequenceStr = intent.getStringExtra("initSequence");
			String replacedInitSequenceStr = "";
			if (!StringUtil.isEmpty(initSequenceStr)) {
				Log.d("MCLDJ-LogFW", "Init sequence before : " + initSequenceStr);
				replacedInitSequenceStr = this.replaceEscapeSequences(initSequenceStr);
				Log.d("MCLDJ-LogFW", "Init sequence after : " + replacedInitSequenceStr);
			}
			// Defaults when extras are absent: a 5-second retry delay, a 4096-byte buffer and 2
			// seconds before buffered data is posted.
			TcpListenerThread tcpListenerThread = new TcpListenerThread(
					port,
					intent.getIntExtra("retryDelay", 5),
					replacedInitSequenceStr.getBytes(),
					intent.getStringExtra("logType"),
					intent.getStringExtra("headers"),
					intent.getIntExtra("maxBuffer", 4096),
					intent.getIntExtra("maxTime", 2),
					intent.getStringExtra("url")
			);
			threads.put(port, tcpListenerThread);
			tcpListenerThread.start();
		}
		return true;
	}

	private synchronized boolean stopForwarderOnPort(int port, Intent intent, int flags, int startId) {

		if (port <= 1024)
			return false;

		TcpListenerThread existingThread = threads.remove(port);
		if (existingThread != null) {
			existingThread.markAsStopped();
		}
		// This runs even when the port had no thread, so stopping an unknown port still ends an
		// idle service.
		if (threads.isEmpty()) {
			this.stopSelf();
		}
		return true;
	}

	private static final int NOTIFICATION_ID = 786486322;

	// replaces every "\XX" hex escape with the character it encodes
	private String replaceEscapeSequences(String initSeqStr) {

		final String hexaChars = "ABCDEFabcdef0123456789";

		if (initSeqStr.length() < 3)
			return initSeqStr;

		String converted;
		String head;
		String tail;
		String ch;
		char resultingChar;
		int hex;
		int i = 0;
		// The bound is read again on each pass because each replacement shortens the string by
		// two. An escape whose digits would run past the end is left as is.
		while (i <= initSeqStr.length() - 3) {
			if (initSeqStr.charAt(i) == '\\') {
				if (hexaChars.contains(Character.toString(initSeqStr.charAt(i+1)))
						&& hexaChars.contains(Character.toString(initSeqStr.charAt(i+2)))
				) {
					converted = initSeqStr.substring(i+1, i+3);
					// Two hex digits give 0 to 255. Example: "AB\0D\0A" gets a carriage return at
					// i = 2 and a newline at i = 3, leaving four characters.
					hex = Integer.parseInt(converted, 16);
					resultingChar = (char) hex;
					head = initSeqStr.substring(0, i);
					ch = Character.toString(resultingChar);
					tail = initSeqStr.substring(i+3);
					initSeqStr = head.concat(ch).concat(tail);
				}
			}
			// After a replacement this steps past the decoded character, so a decoded backslash
			// never starts a new escape.
			i++;
		}
		return initSeqStr;
	}
}

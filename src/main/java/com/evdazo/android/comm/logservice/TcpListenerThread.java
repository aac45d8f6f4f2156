package com.evdazo.android.comm.logservice;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.comm.R;
import com.evdazo.android.comm.instruction.CNHInstruction;
import com.evdazo.android.comm.util.MclHttpClientFactory;

import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Connects as a client to localhost:port and reads bytes one at a time. Each STX...ETX frame is
 * handed to a sender thread, which posts frames in batches over HTTP.
 */
public class TcpListenerThread extends Thread {

	enum STREAM_STATE {IN_TX, OUT_TX}

	private static final String TAG = "JMclLoggerServer";
	private AtomicBoolean running = new AtomicBoolean(false);
	private HttpSenderThreadHandler httpSenderThreadHandler;
	private HttpSenderThread httpSenderThread;

	private final Object[] WAIT = new Object[]{};
	byte chrSTX = 2;
	byte chrETX = 3;

	// local port we connect to
	private int port;
	// delay before retrying network ops
	private int retryDelayInSec;
	// first data to be sent to server when connected
	private byte[] initSequence;
	// a logical alias for logs (this is used in the header when forwarding via HTTP)
	private String logType;
	// headers to add to HTTP request, if applicable
	private String headers;
	// URL the logs are posted to
	private String url;
	// integer in seconds defining delay before we forward buffered data over HTTP
	private int maxTime;
	// max size of a frame and of the buffered data before an HTTP send
	private int maxBuffer;

	private class TxWithTimestamp {
		byte[] tx;
		long oldestData;

		public TxWithTimestamp(byte[] tx, long oldestData) {
			this.tx = tx;
			this.oldestData = oldestData;
		}
	}

	public TcpListenerThread(int port, int retryDelay, byte[] initSequence, String logType, String headers, int maxBuffer, int maxTime, String baseUrl) {
		super("LogListener-" + logType);
		this.port = port;
		this.retryDelayInSec = retryDelay;
		this.initSequence = initSequence;
		this.logType = logType;
		this.headers = headers;
		this.maxBuffer = maxBuffer;
		this.maxTime = maxTime;
		this.url = baseUrl + "/send/";
		Log.d(TAG, "Create Tcp listener thread");
	}

	/**
	 * The interrupt cuts short a retry wait. The loop then exits at its next check of running.
	 */
	public void markAsStopped() {
		this.running.set(false);
		this.interrupt();
	}

	@Override
	public void run() {
		// final substring that we pass to the objects waiting for data
		byte[] data;
		// connection to the local log server
		Socket callBackSocket = null;
		// byte read from the server
		int buffer;
		int bufferIndex = 0;
		// A frame can hold at most maxBuffer - 1 bytes. With 4096, a frame of 4095 bytes is sent
		// and a longer one is dropped.
		byte[] tmp = new byte[maxBuffer];
		// true once the init sequence has gone out on the current connection
		boolean initSequenceSent = false;
		STREAM_STATE streamStateAutomat = STREAM_STATE.OUT_TX;
		long oldestDataTimestamp = -1;

		Log.d(TAG, "Start Tcp listener thread loop");

		try {
			/**
			 * Main infinite loop, one byte per pass
			 */
			while (running.get()) {
				if (callBackSocket == null) {
					callBackSocket = createSocket();
				}

				if (callBackSocket != null) {
					if (!initSequenceSent) {
						// A null or empty init sequence counts as already sent.
						initSequenceSent = initSequence == null || initSequence.length == 0
								|| sendInitSequence(callBackSocket);
					}
					if (initSequenceSent) {
						try {
							if ((buffer = callBackSocket.getInputStream().read()) == -1) {
								// connection lost: drop the socket and resend the init sequence on reconnect
								waitRetryDelay();
								try {
									callBackSocket.close();
									callBackSocket = null;
								} catch (InterruptedIOException iioex) {
									// just force retry
								} catch (IOException ex) {
									// try again
									waitRetryDelay();
								}
								initSequenceSent = false;
							} else if ((byte) buffer == chrSTX) {
								// Swallow STX; a repeated STX drops the partial data
								if (streamStateAutomat == STREAM_STATE.OUT_TX) {
									streamStateAutomat = STREAM_STATE.IN_TX;
								} else {
									bufferIndex = 0;
								}
							} else if ((byte) buffer == chrETX) {
								// send the accumulated data when we get end of input marked by a ETX
								streamStateAutomat = STREAM_STATE.OUT_TX;
								if (bufferIndex > 0) {
									// Copied so that tmp can be reused while the sender thread
									// still holds this frame.
									data = new byte[bufferIndex];
									System.arraycopy(tmp, 0, data, 0, bufferIndex);
									Log.v(TAG, "Data:" + new String(data));
									// The timestamp is the uptime of the frame's first byte, which
									// drives the sender's age deadline.
									TxWithTimestamp tx = new TxWithTimestamp(data, oldestDataTimestamp);
									httpSenderThreadHandler.obtainMessage(R.id.tx, tx).sendToTarget();
									bufferIndex = 0;
								}
							} else if (streamStateAutomat == STREAM_STATE.IN_TX) {
								// Gather data to buffer
								tmp[bufferIndex] = (byte) buffer;
								if (bufferIndex == 0) {
									// this is the oldest accumulated data - store its timestamp
									oldestDataTimestamp = SystemClock.uptimeMillis();
								}
								bufferIndex += 1;
								// When the frame fills tmp it is discarded. Bytes up to the next
								// STX are then ignored, and the ETX that follows sends nothing.
								if (bufferIndex >= tmp.length) {
									bufferIndex = 0;
									streamStateAutomat = STREAM_STATE.OUT_TX;
								}
							} else {
								Log.v(TAG, "Ignoring:" + (byte) buffer);
							}
						} catch (InterruptedIOException iioex) {
							// just force retry
						} catch (IOException ex) {
							// drop the broken socket and resend the init sequence on reconnect
							try {
								callBackSocket.close();
							} catch (IOException closeEx) {
								// socket is discarded anyway
							}
							callBackSocket = null;
							initSequenceSent = false;
							// try again
							waitRetryDelay();
						}
					}
				}
			}
		} finally {
			if (httpSenderThreadHandler != null) {
				// Asks the sender's looper to quit whenever this loop ends, including on an
				// exception.
				httpSenderThreadHandler.obtainMessage(R.id.terminate_send_logs).sendToTarget();
			}
			Log.d(TAG, "End Tcp listener thread loop");
		}
	}

	private boolean sendInitSequence(Socket socket) {
		try {
			socket.getOutputStream().write(initSequence);
			return true;
		} catch (IOException ex) {
			// try again
			waitRetryDelay();
		}
		return false;
	}

	private Socket createSocket() {
		Socket result = null;
		try {
			result = new Socket(InetAddress.getByName("localhost"), port);
		} catch (IOException ex) {
			// try again
			waitRetryDelay();
		}
		return result;
	}

	private void waitRetryDelay() {
		synchronized (WAIT) {
			try {
				// The delay is in seconds, so 5 waits 5000 ms. A delay of 0 becomes wait(0), which
				// returns only when notified or interrupted. The interrupt is consumed here, so
				// stopping relies on the running flag.
				WAIT.wait(retryDelayInSec * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public synchronized void start() {
		// maxTime is in seconds and is converted here, so 2 becomes 2000 ms.
		httpSenderThread = new HttpSenderThread(logType,maxTime*1000, maxBuffer, url, headers);
		httpSenderThread.start();
		// getHandler blocks until the sender thread has created its handler. running is set and
		// this thread is started only after that, so run() never sees a null handler.
		httpSenderThreadHandler = httpSenderThread.getHandler();
		running.set(true);
		super.start();
	}

	private static class HttpSenderThreadHandler extends Handler {

		private boolean running = true;
		private List<TxWithTimestamp> txList = new ArrayList<>();
		private long oldestTimestamp;
		private int bufferSize = 0;

		// maxAge and maxBufferSize are the states that make us send http logs to the server
		private long maxAgeMs;
		private long maxBufferSize;
		private String logType;
		private String url;
		private String headers;

		private CloseableHttpClient httpClient;

		public HttpSenderThreadHandler(long maxAgeMs, long maxBufferSize, String logType, String url, String headers) {
			super();
			this.maxAgeMs = maxAgeMs;
			this.maxBufferSize = maxBufferSize;
			this.logType = logType;
			this.url = url;
			this.headers = headers;

			this.httpClient = MclHttpClientFactory.makeFreshClient(CommPlugin.getCredentialsProvider());

		}

		@Override
		public void handleMessage(Message msg) {
			// After terminate, later messages, including a pending send, return without posting.
			if (!running) {
				return;
			}
			if (msg.what == R.id.tx) {
				TxWithTimestamp tx = (TxWithTimestamp)msg.obj;
				if (txList.size() == 0) {
					oldestTimestamp = tx.oldestData;

					// The first frame of a batch arms a send at oldest + maxAge. With oldest 10000
					// and maxAge 2000, the send is due at uptime 12000. If that time is already
					// within 50 ms, the send happens at once.
					if (oldestTimestamp + maxAgeMs > SystemClock.uptimeMillis() - 50) {
						sendMessageAtTime(obtainMessage(R.id.send_logs), oldestTimestamp + maxAgeMs);
					} else {
						sendMessage(obtainMessage(R.id.send_logs));
					}
				}
				txList.add(tx);
				bufferSize += tx.tx.length;
				// The size check runs after adding, so a batch can exceed maxBufferSize by up to
				// one frame.
				if (bufferSize > maxBufferSize) {
					this.obtainMessage(R.id.send_logs).sendToTarget();
				}
			} else if (msg.what == R.id.send_logs) {
				// Cancels the armed deadline so a batch is posted only once. The next frame arms a
				// new one.
				removeMessages(R.id.send_logs);
				try {
					postLogs(txList, this.bufferSize);
				} catch (Exception ex) {
					Log.e(TAG, "Error while sending logs:" + ex.getMessage(), ex);
				} finally {
					// The batch is cleared even when posting fails, so failed logs are not
					// retried.
					txList.clear();
					bufferSize = 0;
				}
			} else if (msg.what == R.id.terminate_send_logs) {
				running = false;
				// quitSafely exists from API 18; older versions fall back to quit.
				if (Build.VERSION.SDK_INT >= 18) {
					getLooper().quitSafely();
				} else {
					getLooper().quit();
				}
			}
			super.handleMessage(msg);
		}

		void postLogs(List<TxWithTimestamp> txData, int totalSize) {
			HttpPost post = new HttpPost(url);
			applyHeaders(post, CNHInstruction.headersFromString(headers));
			// addHeader appends, so an Mcl-LogType entry in the custom headers is kept alongside
			// this one.
			post.addHeader("Mcl-LogType", logType);
			// totalSize matches the sum of the frame lengths because bufferSize accumulates the
			// same lengths.
			byte[] buff = new byte[totalSize];
			int cursor = 0;
			for (TxWithTimestamp tx : txData) {
				System.arraycopy(tx.tx, 0, buff, cursor, tx.tx.length);
				cursor += tx.tx.length;
			}
			// The concatenated bytes are decoded as UTF-8 before being sent as the body.
			post.setEntity(new StringEntity(new String(buff, StandardCharsets.UTF_8), StandardCharsets.UTF_8));
			CloseableHttpResponse response = null;
			try {
				Log.v(TAG, "Sending:" + new String(buff));
				response = httpClient.execute(post);
				if (response != null) {
					// The response is closed so the client can release the connection.
					response.close();
				}
			} catch (IOException ex) {
				Log.e(TAG, "Error while sending logs", ex);
			}
		}

		private HttpRequest applyHeaders(HttpRequest httpRequest, Map<String, String> headers) {
			// apply headers to the request
			if (headers != null && headers.size() > 0) {
				for (String key : headers.keySet()) {
					httpRequest.setHeader(key, headers.get(key));
				}
			}
			return httpRequest;
		}
	}

	private static class HttpSenderThread extends Thread {
		private HttpSenderThreadHandler httpSenderThreadHandler;
		private final CountDownLatch handlerInitLatch;

		private long maxAgeMs;
		private long maxBufferSize;
		private String logType;
		private String url;
		private String headers;

		public HttpSenderThread(String logType, long maxAgeMs, long maxBufferSize, String url, String headers) {
			super("HttpSender-"+logType);
			this.maxAgeMs = maxAgeMs;
			this.maxBufferSize = maxBufferSize;
			this.logType = logType;
			this.url = url;
			this.headers = headers;
			handlerInitLatch = new CountDownLatch(1);
		}

		@Override
		public void run() {
			// Looper.prepare must come first: the no-argument Handler constructor binds to the
			// current thread's looper.
			Looper.prepare();
			httpSenderThreadHandler = new HttpSenderThreadHandler(maxAgeMs, maxBufferSize, logType, url, headers);
			// The latch is released only after the handler field is assigned, so getHandler cannot
			// see it unset.
			handlerInitLatch.countDown();
			Looper.loop();
		}

		public HttpSenderThreadHandler getHandler() {
			//wait for handler init and return it
			try {
				handlerInitLatch.await();
			} catch (InterruptedException e) {}
			return httpSenderThreadHandler;
		}
	}
}

/*
 * Forwards messages from a named engine message queue to a TCP endpoint, through a driver kept per
 * alias in the project's message queue repository. A SETUP instruction registers a new driver or
 * overwrites the settings of an existing one. START reloads those settings from the repository,
 * resolves the host:port address and starts a worker thread. STOP interrupts that thread, stops
 * the driver and closes the socket. The worker dequeues each message, re-encodes it, writes it,
 * optionally waits for an acknowledgement string, and backs off and retries on failure, sharing
 * this instance's socket and address fields with the stop path.
 */
package com.evdazo.android.comm.instruction;

import android.content.Context;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEnvironment;
import com.evdazo.MclMessage;
import com.evdazo.MclMessageQueue;
import com.evdazo.MclRawData;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.device.MessageQueueDriver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import org.apache.commons.io.Charsets;

public class MessageQueueInstructionCMQ extends AbstractInstruction {
	private String actionType;
	private String alias;
	

	private String frameEncoding;
	private String frameType;
	private String frameAckPattern;
	private int frameLength;
	private int frameTimeout;
	private String queueName;
	private String ip;
	private String transportType;
	private String protocol;
	private boolean keepAlive;
	
	private String serverIP;
	/**
	 * Stays -1 until setAddress parses a port, and goes back to -1 whenever parsing fails.
	 */
	private int serverPort=-1;
	private InetAddress serverAddr;
	private Socket socket;
	
	/**
	 * Defaults used until SETUP reads parameter 8 or START copies the values from the registered
	 * driver; driverRate is also the sleep time in milliseconds before the first retry.
	 */
	private float driverRate=250;
	private float driverMaxRetry=0;
	private float driverRetryMultiplier=0.5f;
	private float driverMaxRetryMultiplier=10;

	
	private MclEnvironment mclEnv;
	private Context context;
	
	/**
	 * Only SETUP reads the frame, queue, transport and retry settings; START and STOP keep just
	 * the action and alias from positions 1 and 2.
	 */
	public MessageQueueInstructionCMQ(SmartCollection sCollection){
		super(sCollection);
		actionType = sCollection.getString(1);
		alias = sCollection.getString(2);
		if(actionType.equals("SETUP")){
			frameEncoding = sCollection.getString(3,0);
 			frameTimeout = sCollection.getInt(3,1);
			frameAckPattern = sCollection.getString(3,2);
			frameType = sCollection.getString(4,0);
			frameLength = sCollection.getInt(4,1);
			queueName = sCollection.getString(5);
			transportType = sCollection.getString(7,0);
			protocol = sCollection.getString(7,1);
			ip = sCollection.getString(7,3);
			// Keep-alive is on only for an exact "Y".
			keepAlive = sCollection.getString(7,4).equals("Y");
			driverRate = sCollection.safeGetInt(8,0,250);
			driverMaxRetry = sCollection.safeGetInt(8,1,0);
			// Multipliers are given as percentages, so the defaults 50 and 1000 become 0.5 and
			// 10.0.
			driverRetryMultiplier = (float)sCollection.safeGetInt(8,2,50) / 100.0f;
			driverMaxRetryMultiplier = (float)sCollection.safeGetInt(8,3,1000) / 100.0f;
		}
	}
	
	@Override
	public void execute(Context context, MclEnvironment mclEnvironment){
		mclEnv = mclEnvironment;
		this.context = context;

		if(actionType.equals("SETUP")){
			executeSetup();
		}else if(actionType.equals("START")){
			executeStart();
		}else if(actionType.equals("STOP")){
			executeStop();
		}
	}
	
	private void executeSetup(){
		// With no driver for this alias, a new one is built and registered; otherwise the existing
		// one is stopped and updated in place.
		if(((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias)==null){
			
			MessageQueueDriver driver = new MessageQueueDriver(
					alias,frameEncoding,frameTimeout,frameAckPattern,frameType,frameLength,queueName,transportType,protocol,ip,keepAlive,
					driverRate, driverMaxRetry, driverRetryMultiplier, driverMaxRetryMultiplier,true);
			((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().registerDriver(driver);
		}else{
			// Stops and detaches any running worker before the settings change; setStopped(false)
			// at the end clears the stop flag so that a later START can run its loop.
			this.executeStop();
			((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setFrameEncoding(frameEncoding);
			((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setFrameTimeout(frameTimeout);
			((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setFrameAckPattern(frameAckPattern);
			((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setFrameType(frameType);
			((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setFrameLength(frameLength);
			((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setQueueName(queueName);
			((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setTransportType(transportType);
			((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setProtocol(protocol);
			((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setIp(ip);
			((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setKeepAlive(keepAlive);
			((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setDriverRate(driverRate);
			((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setDriverMaxRetry(driverMaxRetry);
			((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setDriverRetryMultiplier(driverRetryMultiplier);
			((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setDriverMaxRetryMultiplier(driverMaxRetryMultiplier);
			((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setStopped(false);
		}
	}
	
	private void executeStart(){		
		if(((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().isDriverRegistered(alias)==true){
			((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().stopDriver(alias,false);
			frameEncoding = ((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).getFrameEncoding();
			frameTimeout = ((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).getFrameTimeout();
			frameAckPattern = ((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).getFrameAckPattern();
			frameType = ((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).getFrameType();
			frameLength = ((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).getFrameLength();
			queueName = ((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).getQueueName();
			transportType = ((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).getTransportType();
			protocol = ((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).getProtocol();
			ip = ((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).getIp();
			keepAlive = ((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).isKeepAlive();
			driverRate = ((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).getDriverRate();
			driverMaxRetry = ((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).getDriverMaxRetry();
			driverRetryMultiplier = ((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).getDriverRetryMultiplier();
			driverMaxRetryMultiplier = ((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).getDriverMaxRetryMultiplier();
			// A bad address is only logged and the thread still starts; while no socket can be
			// opened, each send fails and takes the retry path.
			if(!this.setAddress(ip)){
				Log.e("MCL","Address not valid");
			}
			((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setThread(createThread(queueName));
			((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).getThread().start();
		}
		else{
			// Error code 1 is reported when START runs for an alias with no registered driver.
			mclEnv.SetError(1, "Driver "+alias+" has not been initialized");
		}
	}
	
	private void executeStop(){
		if(((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().isDriverRegistered(alias)==true){
			// A driver that has no thread makes getThread() return null, and the
			// NullPointerException is caught here as an already stopped thread.
			try{
				((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).getThread().interrupt();
				((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().stopDriver(alias,true);
				((MclAppContext)this.context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).setThread(null);
			}
			catch(NullPointerException npe){
				Log.e("MCL","Thread already stopped");
			}
			try{
				// Closes only the socket held by this instance; a close failure is logged and does
				// not stop the rest.
				this.closeTCP();
			}
			catch(IOException ioe){
				Log.e("MCL","Failed to close socket");
			}
		}else{
			mclEnv.SetError(1, "Driver "+alias+" has not been initialized");
		}
	}
	
	/**
	 * Returns the thread unstarted; executeStart stores it on the driver before calling start().
	 */
	private Thread createThread(final String queueName){
		Thread t= new Thread(new Runnable() {
			
			@Override
			public void run() {
				final MclMessageQueue queue = MclEngineProxy.GetMessageQueueService().GetQueue(queueName);
				// A missing queue reports error 1 and stops the driver, so the thread ends without
				// looping.
				if(queue==null)
				{
					Log.e("MCL","No queue found with name "+queueName);
					MessageQueueInstructionCMQ.this.mclEnv.SetError(1, "No queue found with name "+queueName);
					((MclAppContext)MessageQueueInstructionCMQ.this.context).getMclProjectContext().getMessageQueueRepository().stopDriver(alias, true);;
				}
				else{
					// Backoff state for this worker, reset to zero retries and the base delay
					// after every success or dropped message.
					int retries = 0;
					long delaytime = (long) driverRate;
					// The loop runs until the driver's stop flag is set or the thread is
					// interrupted, and both are checked once per dequeue attempt.
					while(!((MclAppContext)context).getMclProjectContext().getMessageQueueRepository().getDriver(alias).isStopped() && 
							!Thread.currentThread().isInterrupted())
					{
						// driverRate is passed as the int argument to Dequeue; a null result just
						// goes round the loop again.
						final MclMessage message = queue.Dequeue((int) driverRate);
						if (message != null)
						{
							try{
								boolean sendSuccess= false;
								Socket socket;
								try { 
									MessageQueueInstructionCMQ.this.serverAddr = InetAddress.getByName(MessageQueueInstructionCMQ.this.serverIP);
								} catch (UnknownHostException e1) {
									Log.e("MCL","Unkown host ",e1);
								}
								// openTCP returns null when no connection can be made, which
								// leaves sendSuccess false and leads to the retry branch.
								if((socket = MessageQueueInstructionCMQ.this.openTCP(frameTimeout)) != null){
									try{
										final MclRawData messageData = message.GetData();
										// The payload is read as UTF-8 text and released before it
										// is re-encoded in the configured frame encoding.
										String dataStr = new String(messageData.Get(), Charset.forName("UTF-8"));
										messageData.Release();

										byte[] byteData ;
										// ASCII, ISO-8859-1 and Windows-1252 are all written as
										// ISO-8859-1 bytes, UTF-8 as UTF-8, and any other name
										// with the platform default charset.
										if(frameEncoding.equals("ASCII") || frameEncoding.equals("ISO-8859-1") || frameEncoding.equals("Windows-1252"))
											byteData = dataStr.getBytes(Charsets.ISO_8859_1);
										else if(frameEncoding.equals("UTF-8"))
											byteData = dataStr.getBytes(Charsets.UTF_8);
										else
											byteData = dataStr.getBytes();

										MessageQueueInstructionCMQ.this.writeTCP(socket, byteData, frameTimeout);
										// With an ack pattern, the message is removed only if the
										// whole response read back equals the pattern exactly; an
										// empty or different reply counts as a failure.
										if(frameAckPattern != null && frameAckPattern.length()>0){
											String respString = readData(socket);
											if (respString.equals(frameAckPattern)) 
											{
												queue.RemoveMessage(message);
												sendSuccess = true;
												retries = 0;
												delaytime = (long) driverRate;
											}
										}else{
											queue.RemoveMessage(message);
											sendSuccess = true;
											retries = 0;
											delaytime = (long) driverRate;
										}
									}catch (IOException e1) {
										// send failed, the message is retried below
									}
									finally{
										// The socket is kept open only after a successful send
										// with keep-alive on; any failure closes it, so the next
										// attempt reconnects.
										if(!MessageQueueInstructionCMQ.this.keepAlive || !sendSuccess){
											try {
												MessageQueueInstructionCMQ.this.closeTCP();
											} catch (Exception e) {
											Log.e("MclDroidJava","Fail to close socket when keepAlive is NO",e);
											}
										}
									}
								}
								if (!sendSuccess) 
								{
									try { 
										// A max of 0 means retry forever; with rate 250 and
										// multipliers 0.5 and 10, the waits are 250, 375, 562, 843
										// and so on, each capped at 2500 ms.
										if (driverMaxRetry == 0 || retries < driverMaxRetry) { 
											Thread.currentThread().sleep(delaytime);
											delaytime += driverRetryMultiplier* delaytime;
											retries++;
											if (delaytime > driverRate* driverMaxRetryMultiplier) { 
												delaytime = (long) (driverRate* driverMaxRetryMultiplier);
											}
										} else { 
											// Once the retry limit is reached the message is
											// dropped from the queue and the backoff starts over
											// for the next one.
											queue.RemoveMessage(message);
											retries = 0;
											delaytime = (long) driverRate;
										}	
									} catch (InterruptedException e1) { 
										Log.i("MclDroidJava","Driver aborted");
										// The interrupt flag is set again so that the loop
										// condition sees it and the worker exits.
										Thread.currentThread().interrupt();
										try{
											MessageQueueInstructionCMQ.this.closeTCP();
										}catch(IOException ioException){
										}
									}
								}
							}
							finally{
								// Every dequeued message is released, whether it was sent, kept
								// for retry or dropped.
								message.Release();
							}
						}
					}
				}
				
			}
		});
		return t;
	}

	private String readData(Socket socket){
		String respData="";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));  
			// Reads at most frameLength characters in one read call, waiting up to frameTimeout ms
			// for data.
			char[] buffer = new char[frameLength]; 
			socket.setSoTimeout(frameTimeout);
			int readCount = reader.read(buffer);
			// At end of stream read returns -1, so substring throws and the catch below returns
			// the empty string.
			respData += new String(buffer).substring(0,readCount);
			Log.e("MCL","Response : "+respData);
			return respData;
		} catch (IOException ioe) {
			Log.e("MCL","Error when reading response ",ioe);
			return respData;
		}
		catch(StringIndexOutOfBoundsException sioobe){
			Log.e("MCL","Error when reading response ",sioobe);
			return respData;
		}
	}
	
	/**
	 * Accepts only host:port with exactly one colon, so a value such as host:9100 sets serverIP to
	 * host and serverPort to 9100; any failure clears all three address fields and returns false.
	 */
	public boolean setAddress(String address) {
		if( (address != null) && (address.length() > 0) ) {
			if( address.contains(":") ) {
				String[] tupla = address.split(":");
				if (tupla.length == 2) {
					this.serverIP = tupla[0];
					try {
						this.serverAddr = InetAddress.getByName(this.serverIP);
					} catch (UnknownHostException e) {
						this.resetAddress();
						return false;
					}
					try {
						this.serverPort = Integer.valueOf(tupla[1]);
						return true;
					} catch(Exception e) {
						this.resetAddress();
						return false;
					}
				} else {
					this.resetAddress();
					return false;
				}
			} else {
				this.resetAddress();
				return false;
			}
		} else {
			this.resetAddress();
			return false;
		}
	}

	private void resetAddress() {
		this.serverIP = null;
		this.serverPort = -1;
		this.serverAddr = null;
	}

	/**
	 * Parses ip again on every call and reuses the socket if it is already connected; a failed
	 * connect within timeout ms sets the field to null and returns null, and an unparsable address
	 * returns the current field as it is.
	 */
	private Socket openTCP(int timeout) {
		if(setAddress(ip)){
			if(this.socket == null) this.socket = new Socket();
			if(this.socket.isConnected()) return this.socket;
			try{
				this.socket.connect(new InetSocketAddress(this.serverAddr, this.serverPort), timeout);
			} catch(IOException e) {
				socket = null;
			}
		}
		return this.socket;
	}

	/**
	 * The field is cleared even if close throws, so the next openTCP always builds a fresh socket.
	 */
	private void closeTCP() throws IOException {
		if(this.socket != null) {
			try { 
				this.socket.close(); 
			} finally { 
				this.socket = null; 
			}
		}
	}

	/**
	 * Writes all bytes in one call, and IO errors propagate to the worker, which treats them as a
	 * failed send.
	 */
	private void writeTCP(Socket socket, byte[] bytes, int timeout) throws IOException {
			Log.d("MclDroidJava","CMQ-do the writing now:" + bytes);
			socket.getOutputStream().write(bytes);
			Log.d("MclDroidJava","CMQ-do the writing finish:" + bytes);

	}
	
	
}

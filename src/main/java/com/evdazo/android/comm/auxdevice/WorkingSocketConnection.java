/*
 * Opens a TCP socket on a helper thread while the calling thread polls for the result, so a
 * concurrent abort() can close the socket and release the waiting connect(). connect() starts
 * ConnectionThread and waits on LOCK in 25 ms steps until the connectionThread field is null. The
 * thread sets that field to null in its finally block when Socket.connect ends, and abort() sets
 * it to null after closing the socket. The result is NEW if the socket ends up connected and FAIL
 * otherwise. The socket-wrapping constructor leaves address, port and timeout unset.
 */
package com.evdazo.android.comm.auxdevice;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Handles the connection establishment with the a Socket object.
 * Runs the connection on a separate thread.
 */
public class WorkingSocketConnection {
    private final String TAG = "TCPSOCKET-WorkSoConnect";
    /**
     * Used only as the monitor for the timed waits in connect. Nothing notifies it, so each wait
     * simply runs to its 25 ms timeout.
     */
    private final Object LOCK = new Object[0];
    private final Socket socket;
    private InetAddress address;
    private int timeout;
    private int remotePort;

    private ConnectionThread connectionThread;

    /**
     * Creates the socket unconnected. timeoutConnect is later passed to Socket.connect in
     * milliseconds, where 0 means no limit.
     */
    public WorkingSocketConnection(InetAddress address, int remotePort, int timeoutConnect, int flag) throws IOException {
        this.address = address;
        this.remotePort = remotePort;
        this.timeout = timeoutConnect;
        this.socket = new Socket();
    }

    public WorkingSocketConnection(Socket socket){
        this.socket = socket;
    }

    public boolean isClosed(){
        return this.socket.isClosed();
    }

    public Socket getSocket() {
        return socket;
    }

    public AbstractAux.OPEN_RESULT connect() {
        // A closed socket cannot connect again, so after abort() this returns FAIL at once.
        if(this.socket.isClosed()){
            return  AbstractAux.OPEN_RESULT.FAIL;
        }else {

            // Start the connection thread
            this.connectionThread = new ConnectionThread();
            connectionThread.start();
            Log.d(TAG, "[" + Thread.currentThread().getName() + "]connect()");
            // wait for the connection thread to return a result
            while (this.connectionThread != null) {
                try {
                    Log.d(TAG, "[" + Thread.currentThread().getName() + "]connect()... connectionThread is running. WAITING 25ms and check again");
                    // poll every 25ms until the connection thread has finished
                    synchronized (this.LOCK) {
                        this.LOCK.wait(25);
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only printed, and the loop goes on waiting.
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "[" + Thread.currentThread().getName() + "]connect() Socket connected ? --->" + socket.isConnected());

            // not connected means either cancelled by abort() or failed to connect
            return this.socket.isConnected() ? AbstractAux.OPEN_RESULT.NEW : AbstractAux.OPEN_RESULT.FAIL;
        }
    }

    public boolean abort(){
        Log.d(TAG,"["+Thread.currentThread().getName()+"]abort()");
        boolean outcome = true;

        try {
            if (this.socket != null) {
                Log.d(TAG,"["+Thread.currentThread().getName()+"]abort() closing socket");
                // Closing the socket makes a pending Socket.connect on the helper thread fail, so
                // that thread ends as well.
                this.socket.close();
            }
            Log.d(TAG,"["+Thread.currentThread().getName()+"]abort() force null connectionThread");
            // Setting the field to null here releases connect()'s loop at once, without waiting
            // for the helper thread to finish.
            this.connectionThread = null;
        } catch (IOException e) {
            // If closing fails, the field stays set, so connect() keeps waiting until the helper
            // thread ends.
            outcome = false;
            Log.d(TAG,"["+Thread.currentThread().getName()+"]abort() Fail to close socket",e);
        }
        return outcome;
    }

    private class ConnectionThread extends Thread {
        public ConnectionThread() {}

        @Override
        public void run(){
            try {
                Log.d(TAG,"["+Thread.currentThread().getName()+"]ConnectionThread.run() connecting to "+address.getHostAddress()+" on port "+remotePort);
                // Blocks for at most timeout milliseconds. A failure is only logged and leaves the
                // socket unconnected, so connect() returns FAIL.
                socket.connect(new InetSocketAddress(address, remotePort), timeout);
            } catch (IOException e) {
                Log.e(TAG,"["+Thread.currentThread().getName()+"]ConnectionThread.run() (IOException) Fail to connect to "+String.valueOf(address)+":"+remotePort,e);
            } catch(Exception e) {
                Log.e(TAG,"["+Thread.currentThread().getName()+"]ConnectionThread.run() Fail to connect to "+String.valueOf(address)+":"+remotePort,e);
            }finally {
                // force null to tell other thread waiting for our result.
                connectionThread = null;
            }
        }
    }
}

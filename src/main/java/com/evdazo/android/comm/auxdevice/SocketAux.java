/*
 * Talks to an auxiliary device over a TCP client connection, UDP, or as a TCP server, picked from
 * the first field of the semicolon-separated auxType string; later fields give a local port and a
 * "host:port" address. For TCP and UDP, doConnect opens a non-blocking NIO channel with separate
 * selectors for connect, read and write readiness, and doRead, doWrite and doPrint wait on those
 * selectors with a timeout. For TCPSERVER, doConnect starts a SocketServerThread that accepts
 * clients and publishes each as the working connection under WORKING_SOCKET_LOCK. That wakes
 * startReadingTCPServer, which reads through SocketAuxReader into the inherited internal buffer
 * until start/stop markers or a maximum length match. abort, resetConnection and setAddress tear
 * down the channels, server socket and working connection.
 */
package com.evdazo.android.comm.auxdevice;

import android.util.Log;

import com.evdazo.MclDynamicVariable;
import com.evdazo.android.comm.device.instruction.CDIInstruction;
import com.evdazo.android.comm.device.instruction.CDPInstruction;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

public class SocketAux extends AbstractAux {
    /**
     * The constructor matches these names exactly with valueOf, so the first auxType field must
     * read TCP, UDP or TCPSERVER; any other text makes the constructor throw
     * IllegalArgumentException.
     */
    public enum PROTOCOL {TCP,UDP,TCPSERVER}

    private static final String TAG = "TCPSOCKET-SocketAux";

    private SocketChannel socketChannel;
    private DatagramChannel datagramChannel;

    private Selector connect_selector;
    private Selector read_selector;
    private Selector write_selector;

    /**
     * Empty arrays used only as monitors: TCP_SOCKET_LOCK guards address and port changes and
     * closeTCP, while WORKING_SOCKET_LOCK carries the wait/notify handshake for the accepted
     * server connection.
     */
    private final Object[] TCP_SOCKET_LOCK = {};
    private SocketAuxReader socketAuxReader;

    private boolean isServer = false;
    private ServerSocket serverSocket;

    private Thread serverThread;
    /**
     * -1 means no local port was given; in server mode this value is handed straight to the
     * ServerSocket constructor.
     */
    private int localPort = -1;

    /**
     * serverPort -1 together with null serverIP and serverAddr is the "no address" state that
     * resetAddress restores.
     */
    private int serverPort = -1;
    private String serverIP;
    /**
     * Every address the host name resolved to; a TCP connect tries them in array order.
     */
    private InetAddress[] serverAddr;

    private PROTOCOL protocol;

    SocketAux(String auxType, String props) {
        super(AbstractAux.AUX_TYPE.SOCKET, auxType, props);

        String[] parts = auxType.split(";");

        protocol = PROTOCOL.valueOf(parts[0]);
        isServer = (protocol == PROTOCOL.TCPSERVER);

        if(  parts.length > 1 ) {
            if (parts[1] != null && parts[1].length() > 0) {
                try {
                    // A bad port number is only logged, so localPort stays -1.
                    localPort = Integer.valueOf(parts[1]);

                } catch (Exception e) {
                    Log.e(TAG, "[" + Thread.currentThread().getName() + "]" + parts[1] + " is not a valid local port");
                }
            }
        }
        if(  parts.length > 2 ) {
            if (null != parts[2] && parts[2].length() > 0) {
                String serverAddr = parts[2];
                try {
                    // For TCPSERVER a numeric third field is taken by setAddress as the local
                    // port, overriding the second field when the two differ.
                    setAddress(serverAddr);
                } catch (InvalidAuxAddress e) {
                    Log.e(TAG, "[" + Thread.currentThread().getName() + "]" + parts[2] + " is not a valid server address");
                }
            }
        }

        if( this.isServer ) {
            Log.d(TAG, "[" + Thread.currentThread().getName() + "]Constructor() creating a SocketAux on port " + this.localPort);
        }
    }

    /**
     * For TCP, each resolved address gets a fresh channel and selectors; the first that becomes
     * connectable within its share of the timeout wins. If none does, no exception is thrown, only
     * an error message is recorded.
     */
    @Override
    public void doConnect(final int timeoutMillis) throws IOException {
        switch(protocol) {
            case TCP:
                // The timeout is split evenly by integer division: 3000 ms over three resolved
                // addresses gives each attempt 1000 ms.
                int addresstimeout = timeoutMillis/this.serverAddr.length;
                for(InetAddress addr : this.serverAddr) {
                    this.socketChannel = SocketChannel.open();
                    this.socketChannel.configureBlocking(false);
                    this.connect_selector = Selector.open();
                    this.read_selector = Selector.open();
                    this.write_selector = Selector.open();
                    // One channel is registered with three selectors, each with a single interest,
                    // so connect, read and write readiness can be waited on independently.
                    this.socketChannel.register(connect_selector, SelectionKey.OP_CONNECT);
                    this.socketChannel.register(read_selector, SelectionKey.OP_READ);
                    this.socketChannel.register(write_selector, SelectionKey.OP_WRITE);
                    this.socketChannel.connect(new InetSocketAddress(addr, this.serverPort));
                    // On success finishConnect completes the handshake, and clearBuffer drops any
                    // bytes left from an earlier session; returning here keeps the channel and
                    // selectors open for reads and writes.
                    if(this.connect_selector.select(addresstimeout) > 0 && this.connect_selector.selectedKeys().iterator().next().isConnectable()) {
                        this.socketChannel.finishConnect();
                        clearBuffer();
                        return;
                    }
                    // A failed attempt closes and nulls everything, so the next address starts
                    // clean and resetConnection never sees objects from an abandoned attempt.
                    this.connect_selector.close();
                    this.read_selector.close();
                    this.write_selector.close();
                    this.socketChannel.close();
                    this.connect_selector = null;
                    this.read_selector = null;
                    this.write_selector = null;
                    this.socketChannel = null;
                }
                setErrorMessage("Fail to connect to any of those addresses : " + printAdresses(this.serverAddr));
                break;
            case UDP:
                // UDP has no connect selector; connect only fixes the peer to the first resolved
                // address, so later writes need no target.
                this.datagramChannel = DatagramChannel.open();
                this.datagramChannel.configureBlocking(false);
                this.read_selector = Selector.open();
                this.write_selector = Selector.open();
                this.datagramChannel.register(read_selector, SelectionKey.OP_READ);
                this.datagramChannel.register(write_selector, SelectionKey.OP_WRITE);
                this.datagramChannel.connect(new InetSocketAddress(this.serverAddr[0], this.serverPort));
                break;

            case TCPSERVER:
                // Only starts the accept loop; doConnect returns at once without waiting for a
                // client to connect.
                this.serverThread = new SocketServerThread();
                this.serverThread.start();
                break;
        }
    }

    private String printAdresses(InetAddress[] serverAddr) {
        if(serverAddr==null)
            return "none";
        if(serverAddr.length==0)
            return "none";
        StringBuilder sb = new StringBuilder();
        for( InetAddress addr : serverAddr ) {
            sb.append(addr.getHostAddress());
            sb.append(";");
        }
        return sb.toString();
    }

    /**
     * In TCP mode both directions are shut down before resetConnection closes everything; in UDP
     * mode socketChannel is null, so only resetConnection runs. Server mode leaves the listener
     * and working connection untouched.
     */
    @Override
    public void doDisconnect() throws IOException {
        switch(protocol) {
            case TCPSERVER:
                break;
            case TCP:
            case UDP:
                if( this.socketChannel != null ) {
                    this.socketChannel.socket().shutdownInput();
                    this.socketChannel.socket().shutdownOutput();
                }
                resetConnection();
                break;
        }
    }

    @Override
    public void resetConnection() {
        try {
            if( connect_selector != null ) connect_selector.close();
            if( read_selector != null ) read_selector.close();
            if( write_selector != null ) write_selector.close();
            if( socketChannel != null ) socketChannel.close();
            if( datagramChannel != null ) datagramChannel.close();
            getInternalBuffer().clear();
            this.connect_selector = null;
            this.read_selector = null;
            this.write_selector = null;
            this.socketChannel = null;
            this.datagramChannel = null;
        } catch (IOException e) {
            Log.w(TAG, "Fail to reset connection", e);
        }
    }

    /**
     * In TCP mode, flushing also discards pending input, then the inherited flush runs for every
     * protocol.
     */
    @Override
    public void doFlush() throws IOException {
        switch(protocol) {
            case TCPSERVER:
                // TODO CHECK IF WE NEED TO THROW
                break;
            case TCP:
                socketChannel.socket().getOutputStream().flush();
                // selectNow does not block; the single read below drops at most 8096 bytes, so
                // anything beyond that stays for the next read.
                read_selector.selectNow();
                if (read_selector.selectedKeys().size() > 0) {// there is
                    // something
                    // readable:
                    // flush means
                    // read it and
                    // drop it
                    socketChannel.read(ByteBuffer.allocate(8096));
                }
                break;
            case UDP:
                break;
        }

        super.doFlush();
    }

    /**
     * In server mode this blocks until a client has connected and the timeout is not used; TCP and
     * UDP use the inherited selector-based read with the timeout. The maximum length is narrowed
     * to int.
     */
    @Override
    public void doRead(int timeoutMillis, CDIInstruction inst) throws IOException {
        switch(protocol) {
            case TCPSERVER:
                startReadingTCPServer(inst.getStartString(), inst.getStopString(), inst.getDataRead(), (int) inst.getMaxLenght());
                break;
            case TCP:
            case UDP:
                readAndStore(read_selector, inst.getStartString(), inst.getStopString(), inst.getDataRead(), (int) inst.getMaxLenght(), timeoutMillis);
                break;
        }
    }

    /**
     * TCP waits up to the timeout for writability and then loops because a non-blocking write may
     * send only part of the buffer. UDP sends one datagram without waiting and skips null or empty
     * data. Server mode drops the bytes.
     */
    @Override
    public void doWrite(byte[] byteArray, int timeout_ms) throws IOException {
        switch(protocol) {
            case TCP:
                write_selector.select(timeout_ms);
                if (write_selector.selectedKeys().size() > 0) {
                    java.nio.ByteBuffer outBuffer = java.nio.ByteBuffer.wrap(byteArray);
                    while (outBuffer.hasRemaining()) {
                        socketChannel.write(outBuffer);
                    }
                } else
                    setErrorMessage("Not writable");
                break;
            case UDP:
                if(datagramChannel != null && byteArray != null && byteArray.length>0 )
                    datagramChannel.write(java.nio.ByteBuffer.wrap(byteArray));
                break;
            case TCPSERVER:
                break;
        }
    }

    /**
     * The bytes are expanded and sent through this object by expandAndSend; doFlush runs
     * afterwards even when the socket was not writable, so pending input is discarded in both
     * cases.
     */
    @Override
    public void doPrint(byte[] byteArray, CDPInstruction inst, int timeout_ms) throws IOException {
        write_selector.select(timeout_ms);
        if (write_selector.selectedKeys().size() > 0) {
            expandAndSend(inst.getMclEnvironment(), byteArray, inst.isReplaceAmpersand(), inst.isReplaceBackSlash(), inst.isAddCr(),
                    inst.isAddLf(), this, timeout_ms);
        } else
            setErrorMessage("Not writable");

        doFlush();
    }

    /**
     * TCP probes the channel; UDP reports the datagram channel state; server mode always reports
     * true.
     */
    @Override
    public boolean isConnected(){
        switch(protocol) {
            case TCP:
                return checkTcpIsConnected();
            case UDP:
                return datagramChannel != null && datagramChannel.isConnected();
            case TCPSERVER:
                // TODO
                return true;
        }
        return true;
    }

    /**
     * Wakes any thread blocked in select so it returns before its timeout; a non-null
     * read_selector marks a TCP or UDP session, and doConnect always opens the write selector
     * alongside it.
     */
    @Override
    public void wakeup() {
        if(read_selector !=null) {// TCP/UDP has it
            read_selector.wakeup();
            write_selector.wakeup();
            // UDP has no connect selector
            if(connect_selector != null)
                connect_selector.wakeup();
        }
    }

    /**
     * Probes a live TCP link: reading -1 means the peer closed the stream, and an IOException also
     * counts as disconnected. Throws IllegalStateException while a connect is still pending, so
     * callers must only use it after doConnect has returned.
     */
    private boolean checkTcpIsConnected(){
        if(this.socketChannel == null) return false;
        if (this.socketChannel.isConnectionPending()) {
            throw new IllegalStateException("Connection pending");
        }
        if(read_selector == null)
            return false;
        if(!read_selector.isOpen())
            return false;
        try {
            // Clearing the selected set first makes selectNow report only fresh readiness instead
            // of a key left over from an earlier select.
            read_selector.selectedKeys().clear();
            if(read_selector.selectNow()>0) {
                ByteBuffer buffer = ByteBuffer.allocate(1);
                int count = socketChannel.read(buffer);
                if(count == -1) { // -1 means end of stream (typically
                    // when the remote device switch off)
                    Log.w(TAG, "socket reset by peer");
                    return false;
                }
                // The probe byte is moved into the internal buffer so that checking the connection
                // never loses data from the stream.
                if(count == 1) // keep the byte read for the next read
                    appendToBuffer(buffer.get(0));
            }
            // else nothing has been read
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean isServer() {
        return isServer;
    }

    /**
     * The accepted client socket in server mode; the accept thread writes it and the interpreter
     * thread reads it.
     */
    private WorkingSocketConnection workingSocketConnection;
    private final Object[] WORKING_SOCKET_LOCK = {};

    /**
     * notifyAll releases a startReadingTCPServer call that is waiting for a client.
     */
    private void setWorkingSocketConnection(WorkingSocketConnection newConnection) {
        synchronized (WORKING_SOCKET_LOCK) {
            workingSocketConnection = newConnection;
            Log.d(TAG, "[" + Thread.currentThread().getName() + "]Set working socket connection. Resuming Interpreter thread if needed");
            WORKING_SOCKET_LOCK.notifyAll();
        }
    }

    @Override
    public boolean close(){
        if( this.isServer ) {
            Log.w(TAG, "[" + Thread.currentThread().getName() + "]close() ... nothing implemented yet for close() on TCPServer");
        }
        if( PROTOCOL.TCP == this.protocol) {
            return closeTCP();
        }
        return closeUDP();
    }

    /**
     * disconnect only drops the peer association; the finally block nulls the field on both
     * outcomes, and false is returned only if disconnect throws.
     */
    private boolean closeUDP() {
        if( this.datagramChannel==null)
            return true;
        if( !this.datagramChannel.isConnected()) {
            this.datagramChannel = null;
            return true;
        }
        try {
            this.datagramChannel.disconnect();
        } catch( IOException e ) {
            e.printStackTrace();
            return false;
        } finally {
            this.datagramChannel=null;
        }
        return true;
    }

    /**
     * Acts on the server-mode working connection, not on socketChannel, and returns true on every
     * path; the field is kept when abort reports false.
     */
    private boolean closeTCP() {
        synchronized (TCP_SOCKET_LOCK) {
            if (workingSocketConnection == null) {
                return true;
            }
            if( !workingSocketConnection.abort() )
                return true;
            workingSocketConnection = null;
            return true;
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if( PROTOCOL.TCP != this.protocol ) {
            throw new RuntimeException("getOutputStream not supported in UDP");
        }
        synchronized (TCP_SOCKET_LOCK) {
            try {
                if (getSocketChannel() != null) {
                    return getSocketChannel().getOutputStream();
                }
                throw new IOException("TCP Socket not connected. Cannot get stream");
            } catch (AuxConnectionAbortedException e) {
                throw new IOException(e);
            }
        }
    }

    @Override
    public boolean isOpened() {
        if(PROTOCOL.TCP==this.protocol) {
            return socketChannel != null && socketChannel.isConnected();
        }
        if(PROTOCOL.TCPSERVER==this.protocol) {
            try {
                return getSocketChannel() != null && getSocketChannel().isConnected();
            } catch (AuxConnectionAbortedException e) {
                return false;
            }
        }
        return datagramChannel != null && datagramChannel.isConnected();
    }

    @Override
    public String getAddress() {
        if(protocol==PROTOCOL.TCPSERVER)
            return "127.0.0.1:"+this.localPort;

        return (this.serverIP == null ? "" : this.serverIP) + (this.serverPort!=-1 ? ":"+this.serverPort : "");
    }

    @Override
    public void setAddress(String addr) throws InvalidAuxAddress {
        if( protocol==PROTOCOL.TCPSERVER) {
            try {
                if (this.localPort!=Integer.parseInt(addr)) {
                    this.localPort=Integer.parseInt(addr);
                    synchronized (this.TCP_SOCKET_LOCK) {
                        Log.d(TAG, "[" + Thread.currentThread().getName() + "]Calling abort() because port is changing to " + this.localPort);
                        this.abort(); // so that we recreate a server-socket
                    }
                }
                return;
            }
            catch(Exception e) {/* not a port number: fall through to the address parsing */}
        }

        if( addr==null || addr.length()==0 ) {
            resetAddress();
            return;
        }
        if (!addr.contains(":")) {
            resetAddress();
            throw new InvalidAuxAddress(addr);
        }
        String[] split = addr.split(":");
        // Exactly one colon is accepted, so a bare IPv6 literal such as "::1:9100" splits into
        // more than two parts and is rejected.
        if (split.length != 2) {
            resetAddress();
            throw new InvalidAuxAddress(addr);
        }

        this.serverIP = split[0];

        try {
            // getAllByName may do a DNS lookup, so setAddress can block on name resolution.
            this.serverAddr = InetAddress.getAllByName(this.serverIP);
        } catch (UnknownHostException e) {
            resetAddress();
            throw new InvalidAuxAddress(addr);
        }

        try {
            this.serverPort = Integer.valueOf(split[1]);
        } catch (Exception e1) {
            resetAddress();
            throw new InvalidAuxAddress(addr);
        }

        synchronized (this.TCP_SOCKET_LOCK) {
            Log.d(TAG, "[" + Thread.currentThread().getName() + "]Calling abort() because address is changing to " + this.serverAddr[0].getHostAddress());
            this.abort();// this will close the connection to the OLD ip
        }
    }

    private void resetAddress() {
        this.serverIP=null;
        this.serverPort=-1;
        this.serverAddr=null;
    }

    @Override
    public void abort() {
        abortServerSocket();
        if (workingSocketConnection != null) {
            if( workingSocketConnection.abort() )
                workingSocketConnection = null;
        } else {

            if( serverSocket != null ) {
               try {
                    serverSocket.close();
                }
                catch( NullPointerException e ) {
                    // ignore, this can happen during shutdown
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        super.abort();
    }

    /**
     * Interrupting the thread alone does not unblock accept(); closing the server socket makes
     * accept throw, which run treats as a normal exit. serverThread is not nulled, so a later
     * reader can see that it was interrupted or terminated.
     */
    private void abortServerSocket() {
        if( serverThread!=null) {
            Log.d(TAG, "[" + Thread.currentThread().getName() + "]abortServerSocket()interrupt serverThread "+ serverThread.getName());
            serverThread.interrupt();
        }
        if( serverSocket != null ) {
            try {
                Log.d(TAG, "[" + Thread.currentThread().getName() + "]abortServerSocket() closing serverSocket");
                serverSocket.close();
            } catch (IOException e1) {
                Log.e(TAG, "", e1);
            }
            Log.d(TAG, "[" + Thread.currentThread().getName() + "]abortServerSocket() nullify serverSocket");
            this.serverSocket=null;
        }

        synchronized (WORKING_SOCKET_LOCK) {
            Log.d(TAG, "[" + Thread.currentThread().getName() + "]abortServerSocket() notify on WORKING_SOCKET_LOCK");
            // Wakes a startReadingTCPServer waiting for a client, so it rechecks the server
            // thread's state and gives up.
            WORKING_SOCKET_LOCK.notifyAll();
        }
    }

    /**
     * Accepts one client at a time: each new client replaces the published connection, and the
     * previous one is aborted first. The loop ends on interruption between accepts, quietly when
     * the socket is closed by abortServerSocket, or with a log entry on any other IOException,
     * such as a failed bind.
     */
    private class SocketServerThread extends Thread {
        @Override
        public void run() {
            try {
                serverSocket = new ServerSocket(localPort);
                while( !this.isInterrupted() ) {
                    // This call to accept() blocks until another
                    // device connects, just like a call to connect() would
                    // except that a ServerSocket creates a socket based on
                    // the other device connecting, instead of trying to
                    // create a connection
                    Log.d(TAG, "[" + Thread.currentThread().getName() + "]SocketServerThread run(). Accepting on port " + serverSocket.getLocalPort());
                    Socket s = serverSocket.accept();
                    Log.d(TAG, "[" + Thread.currentThread().getName() + "]SocketServerThread run(). after accept()... i.e. I got something... probably");
                    if( workingSocketConnection != null ) {
                        Log.d(TAG, "[" + Thread.currentThread().getName() + "]SocketServerThread run(). we are about to restart an accept-loop and realize that we have WorkingSocketConnection running. That's unusual... let's abort it.");
                        workingSocketConnection.abort();
                    }
                    Log.d(TAG, "[" + Thread.currentThread().getName() + "]SocketServerThread run(). we are about to restart an accept-loop and create a new WorkingSocketConnection (but don't call connect() ?!?) why ?");
                    setWorkingSocketConnection(new WorkingSocketConnection(s));

                    Log.d(TAG, "New Connection to Server Socket. Create a new new working connection.");
                }
            }
            catch(IOException e) {
                if( e instanceof SocketException && "Socket closed".equals(e.getMessage())) {
                    return;
                }
                Log.e(TAG, "["+ Thread.currentThread().getName() + "]", e);
            }
        }
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    public String getRemoteIp() {
        return serverIP;
    }

    public int getRemotePort() {
        return serverPort;
    }

    public PROTOCOL getProtocol() {
        return protocol;
    }

    public int getLocalPort() {
        return localPort;
    }

    @Override
    public void safeClose() {
        this.abort();
        if(this.datagramChannel!=null) {
            try {
                this.datagramChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the accepted java.net.Socket of the working connection, or null when no client is
     * connected; an NPE raised while fetching it is turned into AuxConnectionAbortedException.
     */
    private Socket getSocketChannel() throws AuxConnectionAbortedException {
        if(this.workingSocketConnection==null) {
            Log.d(TAG, "[" + Thread.currentThread().getName() + "]getSocket()... but no working socketConnection :( ");
            return null;
        }
        try {
            Log.v(TAG, "[" + Thread.currentThread().getName() + "]getSocket ... will get the one on the workingSocketConnection");
            return this.workingSocketConnection.getSocket();
        } catch( NullPointerException e ) {
            // socket has been closed during the call
            throw new AuxConnectionAbortedException();
        }
    }

    /**
     * Under the lock, a closed connection is dropped and the call waits in 25 ms slices until the
     * server thread publishes a client or stops; notifyAll from setWorkingSocketConnection or
     * abortServerSocket ends a slice early. A stopped server sets the target variable to an empty
     * string instead of reading.
     */
    public void startReadingTCPServer(String startString, String stopString, MclDynamicVariable mclDynamicVariable, int maxLenght) throws IOException {
        Log.d(TAG, "[" + Thread.currentThread().getName() + "]startReading try to acquire WORKING_SOCKET_LOCK");
        synchronized (WORKING_SOCKET_LOCK) {
            Log.d(TAG, "[" + Thread.currentThread().getName() + "]startReading got WORKING_SOCKET_LOCK");
            if( this.workingSocketConnection!= null ) {
                if( this.workingSocketConnection.isClosed() )
                    this.workingSocketConnection = null;
            }
            while (this.workingSocketConnection == null) {
                try {
                    // An interrupt during the wait is only printed; the loop keeps waiting.
                    WORKING_SOCKET_LOCK.wait(25);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (serverThread!=null && (serverThread.isInterrupted() || serverThread.getState() == Thread.State.TERMINATED))
                    break;
            }
        }
        if (serverThread==null || serverThread.isInterrupted() || serverThread.getState() == Thread.State.TERMINATED) {
            // happen when user press the stop button
            if( mclDynamicVariable !=null )
                mclDynamicVariable.Set("");
            Log.d(TAG, "[" + Thread.currentThread().getName() + "]Server was aborted... don't even try to read");
            return;
        }
        if( this.workingSocketConnection.isClosed() ) {
            this.workingSocketConnection =null;
            Log.d(TAG, "[" + Thread.currentThread().getName() + "]Socket closed...nullify workingSocketConnection");
            return;
        }
        Log.d(TAG, "[" + Thread.currentThread().getName() + "]Everything seems to be OK to do the actual reading...");
        socketAuxReader = new SocketAuxReader(startString, stopString, mclDynamicVariable,maxLenght, this);
        try {
            socketAuxReader.run();
        }catch (IOException e) {
            // IOException thrown if the Socket is remotely closed, e.g. in case of a printer, this depends on your printer firmware...
            // I just want to try to recover from that by accepting again
            if( "Socket probably closed remotely.".equals(e.getMessage()) ) {
                this.workingSocketConnection = null;

                // but we don't want to continue even if we know that closing the socket will cause to read again a -1
                // so let's retry
                startReadingTCPServer(startString, stopString, mclDynamicVariable, maxLenght);
                return;
            }
            throw e;
        }
    }

    /**
     * One-shot reader for a single doRead in server mode, holding the markers, target variable and
     * length limit; run fetches the current socket and clears the outer socketAuxReader field when
     * done.
     */
    private class SocketAuxReader {
        private final AbstractAux aux;
        private String startString;
        private String endString;
        private MclDynamicVariable var;
        private int maxLenght;

        private SocketAuxReader(String startString, String stopString,
                                MclDynamicVariable var, int maxLenght, AbstractAux aux) {
            this.aux = aux;
            this.startString = startString;
            this.endString = stopString;
            this.var = var;
            this.maxLenght = maxLenght;
        }

        public void run() throws IOException {
            try {
                Log.d(TAG, "[" + Thread.currentThread().getName() + "]SocketAuxReader.run() Waiting for connection on " + localPort + "...");

                final Socket socketToReadFrom;
                socketToReadFrom = getSocketChannel();
                // A null socket means the working connection vanished between the caller's checks
                // and this call.
                if( socketToReadFrom == null ) { // doDisconnect called, and nullified the workingSocketConnection
                    Log.e(TAG, "[" + Thread.currentThread().getName() + "]SocketAuxReader.run() Socket is null. This should not happen.", new RuntimeException("trace me"));
                    return;
                }
                readAndStore(socketToReadFrom.getInputStream());
            } catch (AuxConnectionAbortedException e) {
                throw new IOException(e.getMessage(), e);
            }
            finally {
                socketAuxReader = null;
            }
        }

        /**
         * line is null only when the read loop was ended by the abort flag, so the variable keeps
         * its previous value in that case.
         */
        protected void readAndStore(InputStream inputStream) throws IOException {
            String line = readBytes(inputStream);
            if (line != null) {
                var.Set(line);
            }
            Log.d("MclDroidJava", "[" + Thread.currentThread().getName() + "]Received:" + line);
        }

        /**
         * Reads one byte at a time: bytes are skipped until the start marker matches, and the
         * marker itself is not stored. Then they are stored until the end marker matches (also not
         * stored) or the buffer reaches maxLenght. Without an end marker, storing stops at
         * maxLenght, or at the first moment no more bytes are immediately available when maxLenght
         * is 0 or less.
         */
        private String readBytes(InputStream inputStream) throws IOException {

            // CP1252 gives one byte per marker character, so markers can be compared directly to
            // raw stream bytes.
            byte[] endBytes = this.endString.getBytes(Charset.forName("CP1252"));

            String line = null;

            byte[] byte_startString = this.startString.getBytes(Charset.forName("CP1252"));
            int startStringIndex = 0;
            boolean startStringIsFound = byte_startString.length == 0;

            boolean endStringDefined = endBytes.length > 0;
            int endStringIndex = 0;

            // Clearing the flag first keeps an earlier abort from ending this read; an abort set
            // later is only seen after the next byte arrives, since read() blocks.
            aux.aborted.set(false);
            while( !aux.aborted.get() ) {
                int currentByteInt = inputStream.read();
                if( currentByteInt==-1) {
                    // startReadingTCPServer matches this exact message to re-accept a client, so
                    // the text must stay identical.
                    throw new IOException("Socket probably closed remotely.");
                }
                // check if startString is defined
                if(!startStringIsFound) {
                    // A mismatch resets matching to the first marker byte, and the current byte is
                    // not rechecked against it.
                    if((byte) currentByteInt==byte_startString[startStringIndex]) {
                        startStringIndex++;
                        startStringIsFound = byte_startString.length == startStringIndex;// set startStringIsFound to TRUE if fully matched
                    } else { // restart the start string
                        startStringIndex = 0;
                    }
                    continue;
                }

                if( !endStringDefined ) {// even this not defined... So everything will be stored.
                    aux.appendToBuffer((byte) currentByteInt);
                    // Example: with maxLenght 4 the line is taken after the fourth stored byte;
                    // with maxLenght 0 a pause in incoming data ends the line.
                    if( this.maxLenght > 0 ? aux.getInternalBuffer().size()>=this.maxLenght : inputStream.available() == 0 ) {
                        line = aux.consumeBuffer(this.maxLenght);
                        break;
                    }
                    continue;
                }

                // the end-string is defined, read until we find it, or the maxLength
                if( this.maxLenght > 0 && aux.getInternalBuffer().size()>= this.maxLenght ) {
                    aux.appendToBuffer((byte) currentByteInt);
                    line = aux.consumeBuffer( this.maxLenght);
                    break;
                }

                // Matched end-marker bytes are held back through endStringIndex instead of being
                // buffered: for "\r\n", a '\r' waits here and the next '\n' completes the line.
                if( (byte) currentByteInt==endBytes[endStringIndex] ) {// we got one of them
                    endStringIndex++;
                    // did we get the them all ?
                    if( endStringIndex == endBytes.length ) {// all bytes matched

                        line = aux.consumeBuffer(this.maxLenght);
                        break;
                    }
                    continue;
                }
                // Example with end marker "\r\n" and input "\rX": the held "\r" plus "X" are
                // appended together and matching restarts from the first marker byte.
                if( endStringIndex > 0 ) {// this is a new byte, but there were already some matched... add them to the buffer
                    // this will happen for very few usecases ... if endString ends by the started byte of endString... but whatever
                    byte[] temp = new byte[endStringIndex+1];
                    System.arraycopy(endBytes, 0, temp, 0, endStringIndex);
                    temp[endStringIndex] = (byte)currentByteInt;

                    aux.appendToBuffer(temp);
                    endStringIndex = 0;
                    continue;
                }
                // else this is just a byte in between
                aux.appendToBuffer((byte) currentByteInt);
                endStringIndex = 0;
            }
            return line;
        }
    }
}

// Stand-in for the Zebra Link-OS SDK's com.zebra.sdk.comm.Connection: a connection to a printer.
package com.zebra.sdk.comm;

public interface Connection {
    void open() throws ConnectionException;

    void close() throws ConnectionException;

    boolean isConnected();

    void write(byte[] data) throws ConnectionException;

    /** The bytes the printer at the other end holds and that were not read yet. */
    byte[] read() throws ConnectionException;
}

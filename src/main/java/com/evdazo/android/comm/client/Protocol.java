package com.evdazo.android.comm.client;

/**
 * The protocols of the URL scheme given to the network instructions (e.g. "http://host").
 */
public enum Protocol {
    FTP, FTPS, FTPES, SFTP, HTTP, HTTPS, MCL3
}

package com.evdazo.android.comm.client;

/**
 * The services a CommClient offers (CNX second parameter; CNC and CND use NETWORK).
 */
public enum CommServiceType {
    FILE, HOST, DATABASE, QUEUE, BRIDGE, NETWORK
}

/*
 * Handles the network service by exact, case-sensitive name: CONNECT and DISCONNECT reach the
 * matching CommClient call, and any other name returns without doing anything.
 */
package com.evdazo.android.comm.service;

import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.common.util.SmartCollection;

public class NetworkService extends AbstractCommService {


    @Override
    public void runMethod(String method, CommClient mCommClient, String host, SmartCollection args) {
        if (method.equals("CONNECT")) {
            mCommClient.runNetworkConnect(host, args);
        } else if (method.equals("DISCONNECT")) {
            mCommClient.runNetworkDisconnect(host, args);
        }
    }
}

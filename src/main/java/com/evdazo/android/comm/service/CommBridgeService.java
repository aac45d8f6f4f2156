/*
 * Forwards every call, with the method name unchanged, to CommClient.runBridge with the host and
 * arguments.
 */
package com.evdazo.android.comm.service;

import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.common.util.SmartCollection;

public class CommBridgeService extends AbstractCommService {

    @Override
    public void runMethod(String method, CommClient mCommClient, String host, SmartCollection args) {
        mCommClient.runBridge(method, host, args);
    }
}

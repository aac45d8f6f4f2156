/*
 * Dispatches host methods by name: three time operations and a remote execute, each forwarded to
 * CommClient with the host and arguments.
 */
package com.evdazo.android.comm.service;

import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.common.util.SmartCollection;

import java.util.Locale;

public class CommHostService extends AbstractCommService {

    private enum HostCommMethod {
        GET, SET, SYNC, EXECUTE
    }

    @Override
    public void runMethod(String method, final CommClient mCommClient, String host, SmartCollection args) {
        switch (parseMethod(method)) {
            case GET:
                mCommClient.runGetTime(host, args);
                break;
            case SET:
                mCommClient.runSetTime(host, args);
                break;
            case SYNC:
                // SYNC passes null as the first argument, while the host and arguments still go
                // through unchanged.
                mCommClient.runSyncTime(null, host, args);
                break;
            case EXECUTE:
                mCommClient.runStartExecute(host, args);
        }
    }

    private HostCommMethod parseMethod(String method) {
        HostCommMethod parsedCommMethod;
        try {
            // Names match case-insensitively through English uppercasing. Any failure, including a
            // null name, becomes a RuntimeException naming the Host service.
            parsedCommMethod = HostCommMethod.valueOf(method.toUpperCase(Locale.ENGLISH));
        } catch (Exception ex) {
            throw new RuntimeException("No implementation of method " + method + " for service Host");
        }
        return parsedCommMethod;
    }

}

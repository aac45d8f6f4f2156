/*
 * Dispatches queue methods by name onto CommClient queue operations, passing the host and
 * arguments unchanged. An unknown name fails in parseMethod before any client call is made.
 */
package com.evdazo.android.comm.service;

import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.common.util.SmartCollection;

import java.util.Locale;

public class CommQueueService extends AbstractCommService {

    private enum QueueCommMethod {
        POST, SEND, GET, STATUS, TRANSAX
    }

    @Override
    public void runMethod(String method, final CommClient mCommClient, String host, SmartCollection args) {
        // The cases come in a different order from the enum, which has no effect. Each of the five
        // constants reaches exactly one client call.
        switch (parseMethod(method)) {
            case SEND:
                mCommClient.runQueueSend(host, args);
                break;
            case STATUS:
                mCommClient.runQueueStatus(host, args);
                break;
            case POST:
                mCommClient.runQueuePost(host, args);
                break;
            case GET:
                mCommClient.runQueueGet(host, args);
                break;
            case TRANSAX:
                mCommClient.runQueueTransax(host, args);
                break;
        }
    }

    private QueueCommMethod parseMethod(String method) {
        QueueCommMethod parsedMethod;
        try {
            // Uppercasing with Locale.ENGLISH turns "transax" into TRANSAX on any device locale.
            // valueOf failures are rethrown as a RuntimeException naming the Queue service.
            parsedMethod = QueueCommMethod.valueOf(method.toUpperCase(Locale.ENGLISH));
        } catch (Exception ex) {
            throw new RuntimeException("No implementation of method " + method + " for service Queue");
        }
        return parsedMethod;
    }
}

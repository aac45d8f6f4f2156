/*
 * Dispatches file methods by name. parseMethod maps the case-insensitive name onto one of ten
 * constants, and runMethod calls the matching CommClient operation, passing the host and arguments
 * through unchanged.
 */
package com.evdazo.android.comm.service;

import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.common.util.SmartCollection;

import java.util.Locale;

public class CommFileService extends AbstractCommService {

    private enum FileCommMethod {
        STATUS, SEND, APPEND, WRITE, RECEIVE, DELETE, RCOPY, RRENAME, RAPPEND, DIR
    }

    @Override
    public void runMethod(String method, CommClient mCommClient, String host, SmartCollection args) {
        // Each constant has exactly one case. The remote variants have their own client calls, and
        // RRENAME goes to runRename.
        switch (parseMethod(method)) {
            case STATUS:
                mCommClient.runStatus(host, args);
                break;
            case SEND:
                mCommClient.runSend(host, args);
                break;
            case APPEND:
                mCommClient.runAppend(host, args);
                break;
            case WRITE:
                mCommClient.runWrite(host, args);
                break;
            case RECEIVE:
                mCommClient.runReceive(host, args);
                break;
            case DELETE:
                mCommClient.runDelete(host, args);
                break;
            case RCOPY:
                mCommClient.runRcopy(host, args);
                break;
            case RRENAME:
                mCommClient.runRename(host, args);
                break;
            case RAPPEND:
                mCommClient.runRappend(host, args);
                break;
            case DIR:
                mCommClient.runDir(host, args);
                break;
        }
    }

    private FileCommMethod parseMethod(String method) {
        FileCommMethod parseMethod;
        try {
            // Locale.ENGLISH fixes the uppercasing rules, so "rcopy" becomes RCOPY on any device.
            // A null name throws NullPointerException and an unknown one throws
            // IllegalArgumentException. Both are reported below as a RuntimeException naming the
            // File service.
            parseMethod = FileCommMethod.valueOf(method.toUpperCase(Locale.ENGLISH));
        } catch (Exception ex) {
            throw new RuntimeException("No implementation of method " + method + " for service File");
        }
        return parseMethod;
    }
}

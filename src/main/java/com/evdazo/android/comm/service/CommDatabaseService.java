/*
 * Dispatches database methods by name. parseMethod maps the name onto one of five constants, and
 * runMethod calls the matching CommClient SQL operation with the host and arguments unchanged.
 */
package com.evdazo.android.comm.service;

import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.common.util.SmartCollection;

import java.util.Locale;

public class CommDatabaseService extends AbstractCommService {

    private enum DatabaseCommMethod {
        EXECUTE, IMPORT, EXPORT, SQLCOMMAND, TRANSACTION
    }

    @Override
    public void runMethod(String method, CommClient mCommClient, String host, SmartCollection args) {

        // parseMethod throws for unknown names, so the switch only ever sees one of the five
        // constants, and each has its own case.
        switch (parseMethod(method)) {
            case EXECUTE:
                mCommClient.runSqlExecute(host, args);
                break;
            case IMPORT:
                mCommClient.runSqlImport(host, args);
                break;
            case EXPORT:
                mCommClient.runSqlExport(host, args);
                break;
            case SQLCOMMAND:
                mCommClient.runSqlCommand(host, args);
                break;
            case TRANSACTION:
                mCommClient.runSqlTransaction(host, args);
                break;
        }
    }

    private DatabaseCommMethod parseMethod(String method) {
        DatabaseCommMethod parsedMethod;
        try {
            // Uppercasing with Locale.ENGLISH makes the match independent of the device locale, so
            // "sqlcommand" becomes SQLCOMMAND. A null or unknown name lands in the catch and is
            // reported as a RuntimeException naming the Database service.
            parsedMethod = DatabaseCommMethod.valueOf(method.toUpperCase(Locale.ENGLISH));
        } catch (Exception ex) {
            throw new RuntimeException("No implementation of method " + method + " for service Database");
        }
        return parsedMethod;
    }
}

/*
 * Gives every CommClient command a default that throws UnsupportedOperationException naming the
 * command and the concrete client class, so subclasses override only the commands their protocol
 * supports. getService maps a service type to a new service object. Two helpers convert between
 * string maps and JSON text with Jackson and wrap any Jackson failure in a RuntimeException.
 */
package com.evdazo.android.comm.client;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evdazo.android.comm.service.AbstractCommService;
import com.evdazo.android.comm.service.CommBridgeService;
import com.evdazo.android.comm.service.CommDatabaseService;
import com.evdazo.android.comm.service.CommFileService;
import com.evdazo.android.comm.service.CommHostService;
import com.evdazo.android.comm.service.CommQueueService;
import com.evdazo.android.comm.service.NetworkService;
import com.evdazo.android.common.util.SmartCollection;

import java.util.Map;

public abstract class AbstractCommClient implements CommClient {

    /**
     * Builds a fresh service object on every call; nothing is cached, so two calls with the same
     * type return distinct instances.
     */
    @Override
    public AbstractCommService getService(CommServiceType type) {
        switch (type) {
            case FILE:     return new CommFileService();
            case HOST:     return new CommHostService();
            case DATABASE: return new CommDatabaseService();
            case QUEUE:    return new CommQueueService();
            case BRIDGE:   return new CommBridgeService();
            case NETWORK:  return new NetworkService();
            // Any type without a case yields null, so callers must check the result.
            default:       return null;
        }
    }

    @Override
    public void runAppend(String parameters, SmartCollection rootData) {
        // The message reads "APPEND with client" followed by the subclass's canonical name;
        // getCanonicalName returns null for anonymous or local classes, and that prints as "null".
        throw new UnsupportedOperationException("APPEND with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runStatus(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("STATUS with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runSend(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("SEND with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runWrite(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("WRITE with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runReceive(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("RECEIVE with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runDelete(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("DELETE with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runRcopy(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("RCOPY with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runRename(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("RENAME with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runRappend(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("RAPPEND with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runDir(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("DIR with client " + this.getClass().getCanonicalName());
    }

    /**
     * Takes no arguments and, like the run methods, fails unless a subclass overrides it.
     */
    @Override
    public void abort(){
        throw new UnsupportedOperationException("abort() with client " + this.getClass().getCanonicalName());
    }


    @Override
    public void runStartExecute(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("START_EXE with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runGetTime(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("GET_TIME with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runSetTime(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("SET_TIME with client " + this.getClass().getCanonicalName());
    }

    /**
     * The only command that receives an Android Context along with its parameter string.
     */
    @Override
    public void runSyncTime(Context context, String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("SYNC_TIME with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runQueueGet(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("QUEUE_GET with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runQueuePost(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("QUEUE_POST with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runQueueStatus(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("QUEUE_STATUS with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runQueueTransax(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("QUEUE_STATUS with client " + this.getClass().getCanonicalName());
    }


    @Override
    public void runQueueSend(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("QUEUE_SEND with client " + this.getClass().getCanonicalName());
    }

    /**
     * The bridge command also receives the auxiliary system name as a separate argument.
     */
    @Override
    public void runBridge(String parameters, String aux, SmartCollection rootData) {
        throw new UnsupportedOperationException("BRIDGE with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runSqlCommand(String parameters, SmartCollection rootData) {
        // The SQL commands follow the same pattern; each label names the operation in the
        // exception text, so a log shows which command reached a client that lacks it.
        throw new UnsupportedOperationException("SQL COMMAND with client " + this.getClass().getCanonicalName());
    }
    @Override
    public void runSqlImport(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("SQL IMPORT with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runSqlExport(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("SQL EXPORT with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runSqlExecute(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("SQL EXECUTE with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runSqlTransaction(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("SQL TRANSACTION with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runNetworkConnect(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("CNC with client " + this.getClass().getCanonicalName());
    }

    @Override
    public void runNetworkDisconnect(String parameters, SmartCollection rootData) {
        throw new UnsupportedOperationException("CND with client " + this.getClass().getCanonicalName());
    }

    /**
     * Serializes the map as a flat JSON object, so a map with key "a" and value "1" becomes
     * {"a":"1"}. A new ObjectMapper is created on each call, so no mapper state is shared between
     * calls or threads.
     */
    protected String buildJson(Map<String, String> values) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(values);
        } catch (Exception e) {
            // Checked Jackson exceptions are rethrown unchecked, with the original kept as the
            // cause and its message included in the text.
            throw new RuntimeException("Cannot build JSon from params: " + e.getMessage(), e);
        }
    }

    /**
     * The inverse of buildJson: reading {"a":"1"} gives a map with key "a" and value "1". Text
     * that is not a JSON object ends in the RuntimeException below.
     */
    protected Map<String, String> parseJsonMap(String json) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(json, Map.class);
        } catch (Exception e) {
            // The failing input is quoted in the message, so a log shows which value could not be
            // parsed.
            throw new RuntimeException("Cannot parse JSon from value '" + json + "': " + e.getMessage(), e);
        }
    }
}

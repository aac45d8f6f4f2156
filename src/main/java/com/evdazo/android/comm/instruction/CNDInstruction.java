/*
 * Closes a network connection by sending "DISCONNECT" through the NETWORK service of a client
 * built from the inherited protocol and host. An unresolved host stops the instruction before a
 * client is created, and a missing client or NETWORK service raises a runtime failure, with the
 * HTTP clients reset in the missing-service case. The service call is wrapped in startComm and
 * endComm, and failures are passed to the service's own handler.
 */
package com.evdazo.android.comm.instruction;

import android.content.Context;
import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.comm.client.CommClientFactory;
import com.evdazo.android.comm.client.CommClientHttp;
import com.evdazo.android.comm.client.CommServiceType;
import com.evdazo.android.comm.service.AbstractCommService;
import com.evdazo.android.common.util.InstructionException;
import com.evdazo.android.common.util.SmartCollection;

import java.net.UnknownHostException;
import java.util.Objects;

public class CNDInstruction extends AbstractNetCommInstruction {
    public CNDInstruction(SmartCollection pSmartCollection, Context ctx) {
        super(pSmartCollection, ctx);
    }

    @Override
    public void execute(Context pContext, MclEnvironment pMclEnvironment) {
        // The inherited unresolvedHost flag means no alias resolved the host, so nothing is
        // attempted.
        if (unresolvedHost) {
            Log.e("CND", "HOST : " + url + " is not resolved. Missing CNA ?");
            throw new InstructionException("HOST : " + url + " is not resolved. Missing CNA ?");
        }
        Objects.requireNonNull(pMclEnvironment, "MclEnvironment cannot be null");
        CommClient client;
        try {
            client = CommClientFactory.getClient(protocol, host, ((MclAppContext) pContext).getMclProjectContext());
        } catch (UnknownHostException e) {
            // Unchecked wrapper that keeps the message and the original exception as cause.
            throw new RuntimeException(e.getMessage(), e);
        }
        if(client == null) {
            throw new RuntimeException("Cannot instantiate a client for protocol : " + protocol);
        }
        AbstractCommService service = client.getService(CommServiceType.NETWORK);
        if (service == null) {
            //Re-initialize clients for next time.
            CommClientHttp.resetClient();
            throw new RuntimeException("No implementation of service " + CommServiceType.NETWORK + " on client :" + protocol);
        }
        // The parameter string is null; the service works from the instruction's smartCollection.
        execute(service, client, "DISCONNECT", null, smartCollection);
    }

    /**
     * Whatever runMethod or startComm throws is handed to the service's handleThrowable, and
     * endComm always runs afterwards in finally, keeping the start and end calls paired.
     */
    public void execute(AbstractCommService service, CommClient client, String methodName, String params, SmartCollection smartCollection) {
        try {
            startComm(client, smartCollection.getMclEnvironment());
            service.runMethod(methodName, client, params, smartCollection );
        } catch (Throwable t) {
            service.handleThrowable(t, smartCollection.getMclEnvironment());
        } finally {
            endComm(smartCollection.getMclEnvironment());
        }
    }
}

/*
 * Runs one network call described by an instruction. The constructor reads a service type, a
 * method name, a resource name and a parameter sub-collection. execute(Context, MclEnvironment)
 * gets a client from CommClientFactory for the inherited protocol and host, asks it for that
 * service, and passes everything to the five-argument execute. That overload wraps the service
 * call in startComm and endComm and sends any failure to the service's handleThrowable.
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
import java.util.Locale;
import java.util.Objects;

public class CNXInstruction extends AbstractNetCommInstruction {

    private CommServiceType commServiceType;
    private String commMethod;
    private String resourceName;
    private SmartCollection parameters;

    public CNXInstruction(SmartCollection smartCollection, Context context) {
        super(smartCollection, context);

        // The type name at index 2 is upper-cased with Locale.ENGLISH so the enum lookup does not
        // depend on the device locale. A name that matches no CommServiceType constant makes
        // valueOf throw.
        commServiceType = CommServiceType.valueOf(smartCollection.getString(2).toUpperCase(Locale.ENGLISH));
        commMethod = smartCollection.getString(3);
        resourceName = smartCollection.getString(4);
        parameters = smartCollection.getSubSmartCollection(5);
    }

    public void execute(Context context, MclEnvironment mclEnv) {
        // Fails before any client is created when the inherited host was not resolved.
        if (unresolvedHost) {
            Log.e("CNX", "HOST : " + url + " is not resolved. Missing CNA ?");
            throw new InstructionException("HOST : " + url + " is not resolved. Missing CNA ?");
        }
        Objects.requireNonNull(mclEnv, "MclEnvironment cannot be null");

        CommClient client;
        try {
            // The context must be an MclAppContext, because the cast supplies the project context
            // that the factory is given.
            client = CommClientFactory.getClient(protocol, host, ((MclAppContext) context).getMclProjectContext());
        } catch (UnknownHostException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        if (client == null) {
            throw new RuntimeException("Cannot instantiate a client for protocol : " + protocol);
        }

        AbstractCommService commService = client.getService(commServiceType);
        if (commService == null) {
            // The HTTP client is reset before the missing service is reported.
            CommClientHttp.resetClient();
            throw new RuntimeException("No implementation of service " + commServiceType + " on client :" + protocol);
        }

        execute(commService, client, commMethod, resourceName, parameters);
    }

    public void execute(AbstractCommService commService, CommClient client, String commMethod,
                        String resourceName, SmartCollection parameters) {
        // startComm is inside the try, so a failure there also reaches handleThrowable.
        try {
            startComm(client, parameters.getMclEnvironment());
            commService.runMethod(commMethod, client, resourceName, parameters);
        } catch (Throwable e) {
            // If the handler rethrows, endComm still runs before the error propagates. If the
            // handler returns, the error counts as handled and endComm runs below, so endComm is
            // called once on each path.
            try {
                commService.handleThrowable(e, parameters.getMclEnvironment());
            } catch (Throwable handlerError) {
                endComm(parameters.getMclEnvironment());
                throw handlerError;
            }
        }
        endComm(parameters.getMclEnvironment());
    }

    private void logMe() {
        Log.i("CNX", "Protocol:" + this.protocol);
        Log.i("CNX", "Host:" + this.host);
        Log.i("CNX", "Service:" + commServiceType);
        Log.i("CNX", "Method:" + commMethod);
        Log.i("CNX", "Resource:" + resourceName);
    }
}

package com.evdazo.android.comm.util;

import com.evdazo.MclEnvironment;

import cz.msebera.android.httpclient.client.config.RequestConfig;

/**
 * Builds the configuration of an HTTP request from the script's PIN timeout.
 */
public class RequestConfigurer {

    public static RequestConfig configure(MclEnvironment environment) {
        final int timeout = environment.getNonNegPINTimeout();
        return RequestConfig.copy(RequestConfig.DEFAULT)
                .setConnectTimeout(timeout)
                .setConnectionRequestTimeout(timeout)
                .setSocketTimeout(timeout)
                .build();
    }
}

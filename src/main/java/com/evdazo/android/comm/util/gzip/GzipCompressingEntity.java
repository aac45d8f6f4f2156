package com.evdazo.android.comm.util.gzip;

import cz.msebera.android.httpclient.HttpEntity;

/**
 * Wraps an entity so that its content is sent gzip compressed (Content-Encoding: gzip).
 */
public class GzipCompressingEntity extends cz.msebera.android.httpclient.client.entity.GzipCompressingEntity {

    public GzipCompressingEntity(final HttpEntity entity) {
        super(entity);
    }
}

package com.evdazo.android.service;

import android.database.Cursor;

/**
 * A caller that receives a Cursor from this interface is responsible for closing it once the UI
 * has finished with it.
 */
public interface SqlLiteService {
    /**
     * Get an android Cursor to return to the UI in order to display data from a SELECT query.
     * @param jsonQuery
     *      A JSON encoded string representing the SELECT query.
     * @return
     *      A Cursor over the query results.
     */
    public abstract Cursor getCursorForUI(final String jsonQuery);
}

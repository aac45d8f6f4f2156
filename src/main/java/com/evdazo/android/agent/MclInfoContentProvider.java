/*
 * Answers queries on the "param" path by treating each requested column name as a variable name,
 * looking it up through MclEngineProxy.GetNamedVariable, and returning a single row of those
 * values. Writes have no effect: insert returns null, and delete and update report 0 rows.
 */
package com.evdazo.android.agent;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.evdazo.MclEngineProxy;

/**
 * ContentProvider to retrieve named variable setup by the Mcl Engine
 */
public class MclInfoContentProvider extends ContentProvider {
    private static final String AUTHORITY = "com.evdazo.android.info";

    // Possible URIs for variables
    private static final String PATH_VARIABLE = "param";
    private static final int PATH_VARIABLE_CODE = 0;

    // URI Matcher
    private static final UriMatcher URI_MATCHER;

    /**
     * Initialize the URI Matcher
     */
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, PATH_VARIABLE, PATH_VARIABLE_CODE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int matchCode = URI_MATCHER.match(uri);
        switch (matchCode) {
            case PATH_VARIABLE_CODE:
                // A null projection yields a cursor with no columns and no rows, since there are
                // no names to look up.
                final MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[0]);
                if (projection != null) {
                    // Values keep projection order, so for projection {"a","b"} results[0] holds
                    // the value of "a" and results[1] the value of "b".
                    String[] results = new String[projection.length];
                    int index = 0;
                    for (String item : projection) {
                        results[index++] = MclEngineProxy.GetNamedVariable(item);
                    }
                    cursor.addRow(results);
                }
                return cursor;
            default:
                // URIs that do not match return null here, while getType throws for them.
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case PATH_VARIABLE_CODE:
                return "vnd.android.cursor.item/vnd.com." + AUTHORITY + "." + PATH_VARIABLE;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is removed, so 0 affected rows is reported.
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

package com.evdazo.android.agent;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.evdazo.android.common.util.mst.MstNamedVariableProvider;
import com.evdazo.android.common.util.mst.MstVariableRepository;

/**
 * MstVariableContentProvider exposes a content provider which allows reading and writing the
 * MST variables kept in MstVariableRepository.
 */
public class MstVariableContentProvider extends ContentProvider {
    /**
     * The tag is taken from MstNamedVariableProvider, so log lines appear under that class name.
     */
    private static final String TAG = MstNamedVariableProvider.class.getSimpleName();

    // The authority for the content provider.
    private static final String AUTHORITY = "com.evdazo.android.mst";

    // Path to the variable resource.
    private static final String PATH_VARIABLE = "variable";
    // URI match code to return on a match with path ("variable")
    private static final int PATH_VARIABLE_CODE = 0;

    // The columns for the mstnamedvariable table.
    private static final String KEY = "key";
    private static final String VALUE = "value";

    // The uri matcher for this provider.
    private static final UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, PATH_VARIABLE, PATH_VARIABLE_CODE);
    }

    // Repository for mst variables
    private final MstVariableRepository repository;

    public MstVariableContentProvider() {
        this.repository = MstVariableRepository.getInstance();
    }

    /**
     * Queries and writes are synchronized on the provider instance, so they do not interleave.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        switch(URI_MATCHER.match(uri)) {
            case PATH_VARIABLE_CODE:
                // Get the variable's value from the internal
                // repository.
                final String value = repository.get(selection);
                // Create the cursor and add the value to it.
                final MatrixCursor cursor = new MatrixCursor(new String[] { VALUE });
                // A null or empty value gives a cursor with the single "value" column and no rows,
                // so missing and empty look the same to callers.
                if (value != null && value.length() > 0) {
                    cursor.addRow(new String[] { value });
                }
                return cursor;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        switch(URI_MATCHER.match(uri)) {
            case PATH_VARIABLE_CODE:
                // For example, "vnd.android.cursor.item/vnd.com.com.evdazo.android.mst.variable".
                return "vnd.android.cursor.item/vnd.com." + AUTHORITY + "." + PATH_VARIABLE;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        return insertOrUpdate(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d(TAG, "Delete is not supported");
        return 0;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always reports one row changed, even when nothing was stored.
        insertOrUpdate(uri, values);
        return 1;
    }

    /**
     * Helper for inserting to or updating the variable repository
     *
     * @param uri The input uri for which method needs to run.
     * @param values The key/value pair to store in the repository.
     *
     * @return the uri if the value was stored, otherwise null.
     */
    private Uri insertOrUpdate(Uri uri, ContentValues values) {
        switch (URI_MATCHER.match(uri)) {
            case PATH_VARIABLE_CODE:
                // Check if there are proper values for getting key/value pair.
                if (values.containsKey(VALUE)) {
                    final String key = values.getAsString(KEY);
                    final String value = values.getAsString(VALUE);
                    final Context context = getContext();
                    // getContext is null before the provider is attached. Nothing is stored then
                    // and null is returned.
                    if (context == null) {
                        Log.e(TAG, String.format("Could not fetch path from URI %s", uri));
                    } else {
                        // Update value from key/value pair in the repository.
                        repository.put(key, value);
                        // Observers registered on this URI are told that the variable changed.
                        context.getContentResolver().notifyChange(uri, null);
                        return uri;
                    }
                }
                return null;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }
}

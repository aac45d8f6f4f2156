/*
 * Thread-safe in-memory map from MST variable identifiers to their text values, shared through one
 * eagerly created instance.
 */
package com.evdazo.android.common.util.mst;

import java.util.HashMap;
import java.util.Map;

public class MstVariableRepository {

    public final static String MST_EMP_LAST_CONTACT = "MST_EMP_LAST_CONTACT";
    public final static String MST_EMP_STATUS = "MST_EMP_STATUS";
    public final static String MST_EMP_MESSAGE = "MST_EMP_MESSAGE";

    private static final MstVariableRepository INSTANCE = new MstVariableRepository();
    private final Map<String, String> values = new HashMap<>();

    /* Private constructor prevents instantiation (except from getInstance())  */
    private MstVariableRepository() {
    }

    public static MstVariableRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null for an identifier that was never put. Both accessors lock on the instance, so
     * threads reading and writing see a consistent map.
     */
    public synchronized String get(String mst_variable_id) {
        return values.get(mst_variable_id);
    }

    public synchronized void put(String mst_variable_id, String value) {
        values.put(mst_variable_id, value);
    }

}

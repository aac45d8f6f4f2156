/*
 * Callback that receives a variable identifier together with its new text value.
 */
package com.evdazo.android.common.util.mst;

public interface MstVariableListener {
    void onVariableUpdated(String mst_variable_id, String value);
}

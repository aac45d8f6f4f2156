/*
 * Int codes for the type field of AccessOperationParcelable.
 */
package com.evdazo.android.commons.addon.rfid.v1

class AccessOperationType {
    companion object {
        const val READ = 0
        const val WRITE = 1
        const val LOCK = 2
        const val KILL = 3
    }
}

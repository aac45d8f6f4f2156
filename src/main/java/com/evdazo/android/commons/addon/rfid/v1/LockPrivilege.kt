/*
 * Int codes for lock privilege choices, from no change to permanent lock or unlock.
 */
package com.evdazo.android.commons.addon.rfid.v1

class LockPrivilege {
    companion object {
        const val NO_CHANGE = 0
        const val READ_WRITE = 1
        const val PERMA_LOCK = 2
        const val PERMA_UNLOCK = 3
        const val UNLOCK = 4
    }
}

/*
 * Groups integer trigger mode codes 0 to 4 as constants.
 */
package com.evdazo.android.commons.addon.rfid.v1

class Trigger {
    companion object {
        const val START_IMMEDIATE = 0
        const val HARDWARE = 1
        const val READ_COUNT = 2
        const val TIMEOUT = 3
        const val READ_COUNT_OR_TIMEOUT = 4
    }
}

/*
 * Int codes naming four tag memory banks, numbered 0 to 3.
 */
package com.evdazo.android.commons.addon.rfid.v1

class MemoryBank {
    companion object {
        const val RSV = 0x00
        const val EPC = 0x01
        const val TID = 0x02
        const val USR = 0x03
    }
}

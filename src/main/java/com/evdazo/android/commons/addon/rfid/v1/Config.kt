/*
 * Key strings for RFID add-on configuration values.
 */
package com.evdazo.android.commons.addon.rfid.v1

class Config {
    companion object {
        const val REGULATORY_REGION = "REGULATORY_REGION"
        const val CHANNELS = "CHANNELS"
    }
}

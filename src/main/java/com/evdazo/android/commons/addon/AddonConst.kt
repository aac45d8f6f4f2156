/*
 * Shared names used to find add-on components by their function.
 */
package com.evdazo.android.commons.addon

class AddonConst {
    companion object {
        const val FUNCTION_RFID = "rfid"
        const val FUNCTION_SCANNER = "scanner"

        const val ACTION_ADDON = "com.evdazo.android.ADDON"
        /**
         * Filled with a function name and a version number, so rfid and 1 give
         * com.evdazo.android.ADDON.rfid.v1.
         */
        const val CATEGORY_TEMPLATE = "com.evdazo.android.ADDON.%s.v%d"

        const val BASE_PACKAGE_NAME = "com.evdazo.android.addon."
    }
}

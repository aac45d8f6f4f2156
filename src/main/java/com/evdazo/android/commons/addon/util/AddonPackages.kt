/*
 * Lists installed packages whose name contains the add-on prefix and turns each one into an
 * AddonPackage.
 */
package com.evdazo.android.commons.addon.util

import android.content.Context

fun getInstalledAddons(context: Context): List<AddonPackage> {
    return context.packageManager.getInstalledPackages(0)
            .filter { it.packageName.contains("com.evdazo.android.addon.") }
            .map {
                // The first matching substring decides the capability list, and unknown add-ons
                // get an empty list.
                val api = when {
                    it.packageName.contains("zebrarfidscanner") -> listOf("rfid", "scanner")
                    it.packageName.contains("swiftdecoder") -> listOf("scanner")
                    it.packageName.contains("scandit") -> listOf("scanner")
                    it.packageName.contains("proglove") -> listOf("scanner")
                    else -> listOf()
                }

                // A missing versionName becomes an empty string; the short name is the last dot
                // segment, so "...addon.proglove" gives "proglove".
                AddonPackage(api, it.packageName, it.versionName ?: "", it.packageName.split(".").last())
            }
}

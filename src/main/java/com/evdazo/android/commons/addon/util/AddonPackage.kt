/*
 * Describes one installed add-on: capability tags, package name, version and short name.
 */
package com.evdazo.android.commons.addon.util

data class AddonPackage(
        val functions: List<String>,
        val packageName: String,
        val versionName: String,
        val shortName: String
)

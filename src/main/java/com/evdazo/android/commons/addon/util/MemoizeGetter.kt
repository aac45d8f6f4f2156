/*
 * Caches a supplier's first non-null result until clearCache resets it.
 */
package com.evdazo.android.commons.addon.util

class MemoizeGetter<T>(private val f: () -> T) : () -> T {
    private var cache: T? = null
    override fun invoke(): T {
        var temp = cache
        return if (temp != null) {
            temp
        } else {
            // Null results aren't kept, so f runs again on the next call.
            temp = f()
            cache = temp
            cache as T
        }
    }

    fun clearCache() {
        cache = null
    }
}

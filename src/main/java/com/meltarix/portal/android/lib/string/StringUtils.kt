/*
 * Static-callable check that is true for both null and zero-length text.
 */
package com.meltarix.portal.android.lib.string

object StringUtils {
    @JvmStatic
    fun isEmpty(text: CharSequence?) = text.isNullOrEmpty()
}

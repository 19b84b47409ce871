/*
 * CardDAV is on only when the stored cocos document has carddav_enabled set to true; an absent key
 * means false.
 */
package com.meltarix.portal.manager

import android.content.Context

class CardDavConfigBlock(private val context: Context) {
    fun isCardDavEnabled() = ConfigHandler.config(context, ConfigHandler.COCOS).optBoolean("carddav_enabled")
}

/*
 * Stores downloaded JSON documents as strings in a private SharedPreferences file, one key per
 * document name, and parses them again on each read. Callers use opt getters with fallbacks,
 * because a document not yet downloaded parses as an empty object.
 */
package com.meltarix.portal.manager

import android.content.Context
import de.web.mobile.android.mail.R
import org.json.JSONObject

object ConfigHandler {

    const val COCOS = "cocos"
    const val ONBOARDING_UI = "onboarding_ui"
    const val FAQ = "faq"

    fun store(context: Context, document: String, json: String) = storage(context).edit().putString(document, json).apply()

    /** The stored document, empty before the first download. */
    fun config(context: Context, document: String) = JSONObject(storage(context).getString(document, null) ?: "{}")

    /**
     * Falls back to the bundled registration url when the cocos document has none.
     */
    fun getRegistrationUrl(context: Context): String =
        config(context, COCOS).optString("registration_url", context.getString(R.string.registration_url))

    private fun storage(context: Context) = context.getSharedPreferences("cocos_config", Context.MODE_PRIVATE)
}

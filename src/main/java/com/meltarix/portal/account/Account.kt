/*
 * Account is a view over one shared SharedPreferences file, in which each field sits under a key
 * prefixed by the account's uuid, such as "<uuid>.email". Getters read the file on every access,
 * so values written later by Preferences or by the setter show at once. A missing key gives 0, an
 * empty string or false.
 */
package com.meltarix.portal.account

import android.content.SharedPreferences

class Account(private val storage: SharedPreferences, val uuid: String) {

    val id get() = storage.getLong("$uuid.$ID", 0)
    val email get() = storage.getString("$uuid.$EMAIL", "")!!
    val brand get() = storage.getString("$uuid.$BRAND", "")!!
    val isPremium get() = storage.getBoolean("$uuid.$PREMIUM", false)
    var isSmartInboxEnabled
        get() = storage.getBoolean("$uuid.$SMART_INBOX", false)
        set(enabled) = storage.edit().putBoolean("$uuid.$SMART_INBOX", enabled).apply()

    val isWEBDE get() = brand == "webde"
    val isGMXNet get() = brand == "gmxnet"

    fun canUseContactSync() = isWEBDE || isGMXNet

    fun setSpamSettingNextCheck(time: Long) = storage.edit().putLong("$uuid.spamSettingNextCheck", time).apply()

    companion object {
        const val ID = "id"
        const val EMAIL = "email"
        const val BRAND = "brand"
        const val PREMIUM = "premium"
        const val SMART_INBOX = "smartInbox"
    }
}

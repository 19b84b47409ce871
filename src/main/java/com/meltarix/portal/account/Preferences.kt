/*
 * Keeps all accounts in one private SharedPreferences file, as a comma-joined uuid list plus
 * per-account keys that Account reads. Accounts are rebuilt from that list on each access, so the
 * instances are views rather than cached objects. Listeners registered here see every key change
 * in the file.
 */
package com.meltarix.portal.account

import android.content.Context
import android.content.SharedPreferences
import com.meltarix.portal.stubs.SignInService
import java.util.UUID

class Preferences(context: Context) {

    private val storage = context.getSharedPreferences("com.meltarix.portal.account", Context.MODE_PRIVATE)

    val accounts: Array<Account>
        get() = uuids().map { Account(storage, it) }.toTypedArray()

    fun getAccount(uuid: String) = if (uuid in uuids()) Account(storage, uuid) else null

    /**
     * Searches all accounts in a line and returns null when none has that id, for example id 0.
     */
    fun getAccount(id: Long) = accounts.firstOrNull { it.id == id }

    fun newAccount(mailbox: SignInService.Mailbox): Account {
        val uuid = UUID.randomUUID().toString()
        // Ids count up from 1, and the counter is raised in the same edit, so the first account
        // gets 1 and the next 2. The uuid list and all the fields go in one apply, so readers see
        // them together.
        val id = storage.getLong(NEXT_ACCOUNT_ID, 1)
        storage.edit()
            .putString(ACCOUNT_UUIDS, (uuids() + uuid).joinToString(","))
            .putLong(NEXT_ACCOUNT_ID, id + 1)
            .putLong("$uuid.${Account.ID}", id)
            .putString("$uuid.${Account.EMAIL}", mailbox.email)
            .putString("$uuid.${Account.BRAND}", mailbox.brand)
            .putBoolean("$uuid.${Account.PREMIUM}", mailbox.isPremium)
            .putBoolean("$uuid.${Account.SMART_INBOX}", mailbox.isSmartInboxEnabled)
            .apply()
        return Account(storage, uuid)
    }

    fun registerOnChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        storage.registerOnSharedPreferenceChangeListener(listener)

    fun unregisterOnChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        storage.unregisterOnSharedPreferenceChangeListener(listener)

    /**
     * An empty stored value splits to one empty string, which the filter drops, so no accounts
     * give an empty list; "a,b" gives a and b.
     */
    private fun uuids() = storage.getString(ACCOUNT_UUIDS, "")!!.split(',').filter { it.isNotEmpty() }

    private companion object {
        const val ACCOUNT_UUIDS = "accountUuids"
        const val NEXT_ACCOUNT_ID = "nextAccountId"
    }
}

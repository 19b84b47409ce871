/*
 * Registers the account's email as a platform account of this app's type and marks it syncable for
 * contacts, with automatic sync on or off as asked.
 */
package com.meltarix.portal.commands.login

import android.accounts.AccountManager
import android.content.ContentResolver
import android.provider.ContactsContract
import com.meltarix.portal.MailApplication
import com.meltarix.portal.account.Account
import com.meltarix.portal.mail.BuildConfig

class InitializeContactSyncCommand(private val account: Account?, private val syncAutomatically: Boolean) {

    fun doCommand() {
        // A null account ends the command before anything is registered.
        val syncAccount = android.accounts.Account(account?.email ?: return, BuildConfig.APPLICATION_ID)
        AccountManager.get(MailApplication.instance).addAccountExplicitly(syncAccount, null, null)
        ContentResolver.setIsSyncable(syncAccount, ContactsContract.AUTHORITY, 1)
        ContentResolver.setSyncAutomatically(syncAccount, ContactsContract.AUTHORITY, syncAutomatically)
    }
}

/*
 * Finds an account's inbox folder id by asking MailboxService for that account's folders. It
 * returns null when the account id is unknown or no folder has type INBOX.
 */
package com.meltarix.portal.helper

import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.stubs.MailboxService

object FolderHelper {

    const val INBOX = 0
    const val USER_FOLDER = 5

    fun getDefaultFolderId(accountId: Long): Long? {
        val account = ComponentProvider.getApplicationComponent().preferences.getAccount(accountId) ?: return null
        return MailboxService.folders(account.email).firstOrNull { it.type == INBOX }?.id
    }
}

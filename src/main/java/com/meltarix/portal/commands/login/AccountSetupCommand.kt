/*
 * Signs in with user name and password and saves the resulting mailbox as a new account. Sign-in
 * failures become AutomaticAccountSetupException with the service's error code and brand.
 */
package com.meltarix.portal.commands.login

import com.meltarix.portal.account.Account
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.stubs.SignInService

class AccountSetupCommand(private val username: String, private val password: String) {

    fun doCommand(): Account {
        val preferences = ComponentProvider.getApplicationComponent().preferences
        // Duplicates are caught before any network call, comparing without case, so "A@x" blocks
        // "a@x".
        if (preferences.accounts.any { it.email.equals(username, ignoreCase = true) }) {
            throw AutomaticAccountSetupException(ACCOUNT_ALREADY_EXISTS, null)
        }
        val mailbox = try {
            SignInService.signIn(username, password)
        } catch (e: SignInService.SignInException) {
            throw AutomaticAccountSetupException(e.code, e.brand)
        }
        return preferences.newAccount(mailbox)
    }

    private companion object {
        const val ACCOUNT_ALREADY_EXISTS = 5
    }
}

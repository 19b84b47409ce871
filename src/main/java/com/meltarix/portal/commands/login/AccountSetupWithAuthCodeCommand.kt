/*
 * Exchanges an authorization code and its redirect uri for a mailbox and saves that as a new
 * account. Any SignInException becomes an AuthorizationCodeGrantException, dropping its code and
 * brand. Unlike the password path, no duplicate-email check runs first.
 */
package com.meltarix.portal.commands.login

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.mail.login.view.AuthorizationCodeGrantException
import com.meltarix.portal.commands.login.authcodegrant.AuthorizationCodeContainer
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.stubs.SignInService

class AccountSetupWithAuthCodeCommand(private val container: AuthorizationCodeContainer) {

    fun doCommand(): Account {
        val mailbox = try {
            SignInService.exchangeCode(container.code, container.redirectUri)
        } catch (e: SignInService.SignInException) {
            throw AuthorizationCodeGrantException("The authorization code was refused")
        }
        return ComponentProvider.getApplicationComponent().preferences.newAccount(mailbox)
    }
}

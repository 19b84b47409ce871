/*
 * Ends open sign-in sessions through SignInService.
 */
package com.meltarix.portal.commands.mail

import com.meltarix.portal.stubs.SignInService

class CommandFactory {

    fun cleanAutomaticAccountSetupCommand() = SignInService.closeSessions()
}

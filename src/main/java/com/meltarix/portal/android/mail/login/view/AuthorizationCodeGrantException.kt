/*
 * Raised when an authorization code grant fails, either at redirect parsing or at the code
 * exchange.
 */
package com.meltarix.portal.android.mail.login.view

class AuthorizationCodeGrantException(message: String) : Exception(message)

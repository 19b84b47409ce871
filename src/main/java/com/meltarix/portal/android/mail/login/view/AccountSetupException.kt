/*
 * A setup failure that carries one ErrorType and, optionally, the brand involved. The exception
 * message is the constant's name. Each constant holds the string resource id of the text shown for
 * it, so a new case needs a matching string resource.
 */
package com.meltarix.portal.android.mail.login.view

import de.web.mobile.android.mail.R

class AccountSetupException(val errorType: ErrorType, val brand: String? = null) : Exception(errorType.name) {

    enum class ErrorType(val message: Int) {
        TYPE_WRONG_CREDENTIALS(R.string.error_wrong_credentials),
        TYPE_NETWORK_ERROR(R.string.error_network),
        TYPE_AUTOMATIC_SETUP_UNSUPPORTED(R.string.error_setup_unsupported),
        TYPE_GENERIC_ERROR(R.string.error_generic),
        TYPE_USER_LOCKED(R.string.error_user_locked),
        TYPE_ACCOUNT_ALREADY_EXISTS(R.string.error_account_exists),
        TYPE_SSL_HANDSHAKE_ERROR(R.string.error_ssl_handshake),
        TYPE_SSL_DATE_ERROR(R.string.error_ssl_date),
        TYPE_USE_AUTHORIZATION_CODE_GRANT(R.string.error_use_grant),
        TYPE_ACCOUNT_MISSMATCH(R.string.error_account_mismatch),
        TYPE_IP_BLOCKED(R.string.error_ip_blocked),
    }
}

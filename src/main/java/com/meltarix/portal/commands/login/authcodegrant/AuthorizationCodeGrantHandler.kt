/*
 * Runs both ends of an authorization code request. startAuthorizationCodeGrant builds the
 * authorize url and keeps a fresh random state in the settings file. parseRedirect later accepts
 * the returned uri only if it carries that same state. The calls must come in that order, and each
 * stored state serves one redirect.
 */
package com.meltarix.portal.commands.login.authcodegrant

import android.content.Context
import android.net.Uri
import com.meltarix.portal.MailApplication
import com.meltarix.portal.android.mail.login.view.AuthorizationCodeGrantException
import com.meltarix.portal.mail.BuildConfig
import com.meltarix.portal.stubs.SignInService
import java.util.UUID

class AuthorizationCodeContainer(val code: String, val redirectUri: String)

class AuthorizationCodeGrantHandler(context: Context) {

    private val settings = MailApplication.settings(context)

    fun startAuthorizationCodeGrant(email: String, redirectUri: String, brand: String): Uri {
        val state = UUID.randomUUID().toString()
        // A new start overwrites the state of any earlier one, so only the latest request's
        // redirect passes.
        settings.edit().putString(STATE, state).apply()
        return Uri.parse(SignInService.AUTHORIZE_URL).buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", BuildConfig.APPLICATION_ID)
            .appendQueryParameter("redirect_uri", redirectUri)
            .appendQueryParameter("login_hint", email)
            .appendQueryParameter("brand", brand)
            .appendQueryParameter("state", state)
            .build()
    }

    fun parseRedirect(uri: Uri, redirectUri: String): AuthorizationCodeContainer {
        // An error parameter is checked before anything else and leaves the stored state in place.
        uri.getQueryParameter("error")?.let { throw AuthorizationCodeGrantException("Authorization failed: $it") }
        val state = settings.getString(STATE, null)
        if (state == null || state != uri.getQueryParameter("state")) {
            throw AuthorizationCodeGrantException("The redirect answers no request of this app")
        }
        // The state is cleared only after a match, so replaying the same redirect fails the state
        // check.
        settings.edit().remove(STATE).apply()
        val code = uri.getQueryParameter("code") ?: throw AuthorizationCodeGrantException("The redirect holds no code")
        return AuthorizationCodeContainer(code, redirectUri)
    }

    private companion object {
        const val STATE = "authorization_code_grant_state"
    }
}

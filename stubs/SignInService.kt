// Stand-in for the provider's sign-in service: checks passwords against the mailboxes of
// services.json, runs the authorization code grant (the authorize page and the code exchange) and
// issues one-time tokens for jumps to the web. Its error codes are the ones the app maps.
package com.meltarix.portal.stubs

import android.net.Uri
import org.json.JSONObject
import java.util.UUID

object SignInService {

    const val AUTHORIZE_URL = "https://login.localhost/authorize"

    class SignInException(val code: Int, val brand: String? = null) : Exception("sign-in refused with code $code")

    class Mailbox(val email: String, val brand: String, val isPremium: Boolean, val isSmartInboxEnabled: Boolean)

    private val sessions = mutableSetOf<String>()
    private val codes = mutableMapOf<String, Pair<String, String>>()

    fun signIn(email: String, password: String): Mailbox {
        val domains = StubData.json.getJSONArray("domains")
        if ((0 until domains.length()).none { domains.getString(it) == email.substringAfter('@', "") }) {
            throw SignInException(2)
        }
        val mailbox = StubData.mailbox(email) ?: throw SignInException(0)
        if (mailbox.optBoolean("locked")) throw SignInException(4)
        if (mailbox.optBoolean("authorizationCodeGrant")) throw SignInException(8, mailbox.getString("brand"))
        if (mailbox.getString("password") != password) throw SignInException(0)
        sessions += mailbox.getString("email")
        return mailbox.toMailbox()
    }

    fun closeSessions() = sessions.clear()

    /** The authorize page, where the user gives [password]; answers with the redirect. */
    fun authorize(authorizeUri: Uri, password: String): Uri {
        val redirectUri = authorizeUri.getQueryParameter("redirect_uri")!!
        val redirect = Uri.parse(redirectUri).buildUpon().appendQueryParameter("state", authorizeUri.getQueryParameter("state"))
        val mailbox = StubData.mailbox(authorizeUri.getQueryParameter("login_hint").orEmpty())
        if (mailbox == null || mailbox.getString("password") != password) {
            return redirect.appendQueryParameter("error", "access_denied").build()
        }
        val code = UUID.randomUUID().toString()
        codes[code] = mailbox.getString("email") to redirectUri
        return redirect.appendQueryParameter("code", code).build()
    }

    fun exchangeCode(code: String, redirectUri: String): Mailbox {
        val (email, issuedFor) = codes.remove(code) ?: throw SignInException(0)
        if (issuedFor != redirectUri) throw SignInException(0)
        return StubData.mailbox(email)!!.toMailbox()
    }

    fun oneTimeToken(email: String): String {
        requireNotNull(StubData.mailbox(email)) { "Unknown mailbox" }
        return UUID.randomUUID().toString()
    }

    private fun JSONObject.toMailbox() =
        Mailbox(getString("email"), getString("brand"), optBoolean("premium"), optBoolean("smartInbox"))
}

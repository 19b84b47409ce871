/*
 * Robolectric tests of the login screen end to end against the stub sign-in service. Logins with
 * the right password open HostActivity on the mailbox's inbox and send a LOGIN tracking call.
 * Empty or malformed input only sets field errors, and refused sign-ins show a snackbar. A mailbox
 * that needs the authorization code grant goes through MfALoginRedirectActivity, a browser tab and
 * back. Each test starts from its own LoginActivity and checks through preferences that accounts
 * are stored only on success; the helpers wait on the main looper because results arrive after the
 * click.
 */
package com.meltarix.portal

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.R.id.snackbar_action
import com.google.android.material.R.id.snackbar_text
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.stubs.SignInService
import com.meltarix.portal.stubs.TrackingReceiver
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.login.LoginActivity
import com.meltarix.portal.ui.login.MfALoginRedirectActivity
import de.web.mobile.android.mail.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private val application = RuntimeEnvironment.getApplication()
    private val preferences = ComponentProvider.getApplicationComponent().preferences
    private val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun Activity.logIn(email: String, password: String) {
        findViewById<EditText>(R.id.loginEmailEditText).setText(email)
        findViewById<EditText>(R.id.loginPasswordEditText).setText(password)
        findViewById<TextView>(R.id.loginButton).performClick()
    }

    /**
     * Waits until some activity has been started, then takes it off the shadow's queue, so each
     * call returns the next start only once.
     */
    private fun Activity.nextStarted(): Intent = shadowOf(this).run { waitUntil { peekNextStartedActivity() != null }; nextStartedActivity }

    private fun Activity.waitForSnackbar(message: Int) = waitUntil { findViewById<TextView>(snackbar_text)?.text == getString(message) }

    private fun redirect(uri: Uri) = Robolectric.buildActivity(MfALoginRedirectActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup().get()

    @Test
    fun mailboxesLogInToTheirOwnInbox() {
        val secondLogin = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Each mailbox uses its own LoginActivity, so the second login does not see the first
        // one's disabled button or started intent.
        for ((screen, email, inbox) in listOf(Triple(login, "anna@web.de", "Inbox (3)"), Triple(secondLogin, "ben@gmx.net", "Inbox (12)"))) {
            screen.logIn(email, email.substringBefore('@') + "-secret")
            val host = Robolectric.buildActivity(HostActivity::class.java, screen.nextStarted()).setup().get()
            // Once the login has gone through, the screen's login button is expected to be
            // disabled.
            assertFalse(screen.findViewById<TextView>(R.id.loginButton).isEnabled)
            assertTrue("$email\n$inbox" in host.texts())
        }
        // Only the latest LOGIN call is compared, since TrackingReceiver keeps the calls of both
        // logins and of any other section.
        assertEquals("LOGIN" to "source=login_screen", TrackingReceiver.received.last { it.first == "LOGIN" })
    }

    @Test
    fun inputErrorsShowTheirMarkersAndStartNothing() {
        for ((email, password, marker) in listOf(Triple("", "secret", R.string.login_email_missing),
                Triple("anna@web.de", "", R.string.login_password_missing), Triple("anna@", "secret", R.string.login_email_invalid))) {
            login.logIn(email, password)
            // The marker is searched as the error of any visible EditText, so the test does not
            // depend on which field carries it.
            waitUntil { login.getString(marker) in views(login.window.decorView).map { (it as? EditText)?.error } }
        }
        // Checked after all three attempts: none of them may start an activity or store an
        // account.
        assertNull(shadowOf(login).nextStartedActivity)
        assertEquals(0, preferences.accounts.size)
    }

    @Test
    fun setupFailuresShowInAColouredSnackbar() {
        // In SignInService a mailbox marked locked raises code 4 before the password is checked,
        // while a wrong password raises code 0, so the two rows lead to different messages.
        for ((email, message) in listOf("anna@web.de" to R.string.error_wrong_credentials, "locked@web.de" to R.string.error_user_locked)) {
            login.logIn(email, "wrong")
            login.waitForSnackbar(message)
        }
        assertEquals(Color.WHITE, login.findViewById<TextView>(snackbar_text).currentTextColor)
        assertEquals(login.getColor(R.color.colorPrimary), login.findViewById<TextView>(snackbar_action).currentTextColor)
        assertEquals(0, preferences.accounts.size)
    }

    @Test
    fun authorizationCodeGrantLogsInOnceWithTheRightPassword() {
        // carla's mailbox is marked for the authorization code grant, so SignInService refuses the
        // password sign-in with code 8 and the screen starts MfALoginRedirectActivity instead of
        // an inbox.
        login.logIn("carla@mail.com", "carla-secret")
        Robolectric.buildActivity(MfALoginRedirectActivity::class.java, login.nextStarted()).setup()
        // The authorize page is started from the application context, which is why the new-task
        // flag is asserted below.
        val tab = shadowOf(application).nextStartedActivity
        assertTrue(tab.dataString!!.startsWith(SignInService.AUTHORIZE_URL))
        assertEquals("carla@mail.com", tab.data!!.getQueryParameter("login_hint"))
        assertTrue(tab.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // A wrong password on the authorize page comes back with error=access_denied and no code,
        // so nothing is stored.
        redirect(SignInService.authorize(tab.data!!, "wrong")).waitForSnackbar(R.string.login_grant_failed)
        assertEquals(0, preferences.accounts.size)
        val answer = SignInService.authorize(tab.data!!, "carla-secret")
        // The redirect with a valid code is exchanged for carla's mailbox and opens the mail list;
        // 31 is the folder id the test expects in the started intent.
        assertEquals(31L, redirect(answer).nextStarted().getLongExtra("MailListFragment.FolderId", 0))
        assertEquals("carla@mail.com", preferences.accounts.single().email)
        // exchangeCode removes a code when it is used, so replaying the same redirect fails and
        // the account count stays at one.
        redirect(answer).waitForSnackbar(R.string.login_grant_failed)
        assertEquals(1, preferences.accounts.size)
    }
}

/*
 * Completes a login that continued outside the app. With a redirect URI in the intent data it
 * finishes the authorization code grant; otherwise, on first creation only, it starts the grant
 * for the email and brand extras. Only a spinner is shown, success opens the host through the
 * shared helper, and a grant failure shows a snackbar.
 */
package com.meltarix.portal.ui.login

import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import de.web.mobile.android.mail.R

class MfALoginRedirectActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(this))
        val loginModuleAdapter = mailLoginAdapter(this)
        val viewModel = loginViewModel(loginModuleAdapter)
        openMailboxOnLogin(viewModel, loginModuleAdapter)
        viewModel.startAuthCodeGrantFlowErrorLiveData.observe(this) { event ->
            event.getContentIfNotHandled()?.let { showError(R.string.login_grant_failed) }
        }
        val redirectUri = intent.data
        if (redirectUri != null) {
            viewModel.startAuthCodeGrantFlow(redirectUri)
        } else if (savedInstanceState == null) {
            viewModel.startAuthorizationCodeGrant(intent.getStringExtra("email").orEmpty(), intent.getStringExtra("brand"))
        }
    }
}

/*
 * Runs the sign-in screen and, through the top-level helpers, shares its wiring with the redirect
 * activity. If any account already exists, the form is skipped and the host opens for the first
 * account. Otherwise both fields feed a LoginFragmentViewModel, whose LiveData drive the field
 * errors, the button, the progress bar and failures. A successful login opens the host for the new
 * account and closes this screen. Accounts that need the authorization code grant go to
 * startLoginRedirect instead of getting an error message.
 */
package com.meltarix.portal.ui.login

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.meltarix.portal.android.mail.login.LoginModuleAdapter
import com.meltarix.portal.android.mail.login.tracking.Source
import com.meltarix.portal.android.mail.login.view.AccountSetupException
import com.meltarix.portal.android.mail.login.view.LoginFragmentViewModel
import com.meltarix.portal.android.mail.login.view.LoginFragmentViewModel.EmailAddressError
import com.meltarix.portal.commands.CocosCommandProvider
import com.meltarix.portal.commands.login.authcodegrant.AuthorizationCodeGrantHandler
import com.meltarix.portal.commands.mail.CommandFactory
import com.meltarix.portal.coroutine.IdleDispatchers
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.manager.CardDavConfigBlock
import com.meltarix.portal.tracking.MailTrackerSections
import com.meltarix.portal.util.ColoredSnackbar
import de.web.mobile.android.mail.R

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val loginModuleAdapter = mailLoginAdapter(this)
        // This check runs before any layout is set, so an existing user never sees the form;
        // return stops the rest of onCreate from wiring up an activity that is finishing.
        ComponentProvider.getApplicationComponent().preferences.accounts.firstOrNull()?.let {
            startActivity(loginModuleAdapter.getHostActivityIntent(it.uuid))
            finish()
            return
        }
        setContentView(R.layout.login_activity)
        val viewModel = loginViewModel(loginModuleAdapter)
        viewModel.source = Source.LOGIN_SCREEN
        val emailEditText = findViewById<EditText>(R.id.loginEmailEditText)
        val passwordEditText = findViewById<EditText>(R.id.loginPasswordEditText)
        val loginButton = findViewById<Button>(R.id.loginButton)
        val progressBar = findViewById<View>(R.id.loginProgressBar)
        // One watcher serves both fields and always passes both current texts, so the view model
        // sees the whole form whichever field changed.
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = viewModel.onEmailTextChanged(emailEditText.text, passwordEditText.text)
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        }
        emailEditText.addTextChangedListener(textWatcher)
        passwordEditText.addTextChangedListener(textWatcher)
        loginButton.setOnClickListener {
            viewModel.callTrackerWithSourceLabel(MailTrackerSections.LOGIN)
            viewModel.login(emailEditText.text.toString(), passwordEditText.text.toString())
        }

        // Setting null clears the error, so any value other than the two shown, including null,
        // removes a message shown earlier.
        viewModel.emailAddressInvalidLiveData.observe(this) {
            emailEditText.error = when (it) {
                EmailAddressError.MISSING -> getString(R.string.login_email_missing)
                EmailAddressError.INVALID -> getString(R.string.login_email_invalid)
                else -> null
            }
        }
        viewModel.passwordMissingLiveData.observe(this) {
            passwordEditText.error = if (it) getString(R.string.login_password_missing) else null
        }
        viewModel.loginButtonEnableLiveData.observe(this) { loginButton.isEnabled = it }
        viewModel.progressBarVisibilityLiveData.observe(this) { progressBar.visibility = if (it) View.VISIBLE else View.GONE }
        // Each event is consumed once, so a value delivered again after rotation shows nothing;
        // the safe cast ignores anything that isn't an AccountSetupException.
        viewModel.accountSetupExceptionLiveData.observe(this) { event ->
            val exception = event?.getContentIfNotHandled() as? AccountSetupException ?: return@observe
            // This error type is not shown to the user: login goes on through the redirect with
            // the typed email and the brand, or an empty brand when there is none.
            if (exception.errorType == AccountSetupException.ErrorType.TYPE_USE_AUTHORIZATION_CODE_GRANT) {
                viewModel.startLoginRedirect(emailEditText.text.toString(), exception.brand.orEmpty(), this)
            } else {
                showError(exception.errorType.message)
            }
        }
        openMailboxOnLogin(viewModel, loginModuleAdapter)
    }
}

/**
 * Builds a new adapter on every call, always on the application context so the adapter doesn't
 * keep the calling activity alive.
 */
internal fun mailLoginAdapter(context: Context): MailLoginAdapter {
    val application = context.applicationContext
    return MailLoginAdapter(
        application,
        CocosCommandProvider(application),
        ComponentProvider.getApplicationComponent().preferences,
        CommandFactory(),
        AuthorizationCodeGrantHandler(application),
        CardDavConfigBlock(application),
    )
}

/**
 * The factory can only build LoginFragmentViewModel, and cast throws for any other class.
 * ViewModelProvider keeps the instance per activity, so after recreation the same view model comes
 * back and the adapter passed on that later call goes unused.
 */
internal fun AppCompatActivity.loginViewModel(loginModuleAdapter: LoginModuleAdapter): LoginFragmentViewModel =
    ViewModelProvider(this, object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(
            LoginFragmentViewModel(ComponentProvider.getApplicationComponent().mailModuleTracker, loginModuleAdapter, IdleDispatchers.IO),
        )!!
    }).get(LoginFragmentViewModel::class.java)

/**
 * Starts the host for the account id carried by the success event and finishes the caller; because
 * the event is consumed, a redelivered success can't start the host twice.
 */
internal fun AppCompatActivity.openMailboxOnLogin(viewModel: LoginFragmentViewModel, loginModuleAdapter: LoginModuleAdapter) =
    viewModel.isLoginSuccessfulLiveData.observe(this) { event ->
        event.getContentIfNotHandled()?.let {
            startActivity(loginModuleAdapter.getHostActivityIntent(it))
            finish()
        }
    }

/**
 * The message is a string resource id, shown for the long snackbar duration over the activity's
 * content root.
 */
internal fun AppCompatActivity.showError(message: Int) =
    ColoredSnackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()

/*
 * Drives the login screen. It validates the typed email and password, then runs credential account
 * setup or an authorization-code grant on the background dispatcher. Progress, field errors and
 * the resulting account UUID are reported through LiveData. Every update uses postValue, so the
 * same fields can be written from the background coroutine and from the main thread. One-shot
 * results are wrapped in Event, while field errors, button and progress state are plain values.
 */
package com.meltarix.portal.android.mail.login.view

import android.app.Activity
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltarix.portal.android.mail.login.LoginModuleAdapter
import com.meltarix.portal.android.mail.login.tracking.Source
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.util.viewmodel.Event
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import timber.log.Timber

class LoginFragmentViewModel(
    private val tracker: Tracker,
    private val loginModuleAdapter: LoginModuleAdapter,
    private val backgroundCoroutineDispatcher: CoroutineDispatcher
) : ViewModel() {

    enum class EmailAddressError { MISSING, INVALID, NONE }

    /**
     * Must be assigned before callTrackerWithSourceLabel, otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var source: Source
    /**
     * Passed as the brand flag to FieldValidator.isInvalidUserId when login checks the email.
     */
    var isWebDeBrand = false

    val progressBarVisibilityLiveData = MutableLiveData(false)
    val emailAddressInvalidLiveData = MutableLiveData(EmailAddressError.NONE)
    val passwordMissingLiveData = MutableLiveData(false)
    val loginButtonEnableLiveData = MutableLiveData(true)

    /**
     * Only the value 1 is posted here, after a successful authorization-code grant.
     */
    val setMultiFactorIntentLiveData = MutableLiveData<Event<Int>>()
    val startAuthCodeGrantFlowErrorLiveData = MutableLiveData<Event<AuthorizationCodeGrantException>>()
    val accountSetupExceptionLiveData = MutableLiveData<Event<Exception>>()
    val isLoginSuccessfulLiveData = MutableLiveData<Event<String>>()

    /**
     * Reads through the adapter on every access rather than caching the value.
     */
    val isGermanUser
        get() = loginModuleAdapter.isGermanUser()

    val isAddAccount
        get() = loginModuleAdapter.isAddAccount()

    fun getApplicationId() = loginModuleAdapter.getApplicationId()

    fun startAuthorizationCodeGrant(email: String, currentAccountBrandString: String?) {
        loginModuleAdapter.startAuthorizationCodeGrant(email, currentAccountBrandString)
    }

    fun startLoginRedirect(email: String, brand: String, activity: Activity) {
        loginModuleAdapter.startLoginRedirect(email, brand, activity)
    }

    /**
     * Only AuthorizationCodeGrantException is caught; it hides the progress bar and posts the
     * error event. On success, the multi-factor and success events are posted before the progress
     * bar is hidden.
     */
    fun startAuthCodeGrantFlow(uri: Uri) {
        viewModelScope.launch(backgroundCoroutineDispatcher) {
            try {
                progressBarVisibilityLiveData.postValue(true)
                val accountUuid = loginModuleAdapter.startAuthCodeGrantFlow(uri)
                setMultiFactorIntentLiveData.postValue(Event(1))
                isLoginSuccessfulLiveData.postValue(Event(accountUuid))
                progressBarVisibilityLiveData.postValue(false)
            } catch (e: AuthorizationCodeGrantException) {
                Timber.e(e, "Error when starting AuthCodeGrantFlow")
                progressBarVisibilityLiveData.postValue(false)
                startAuthCodeGrantFlowErrorLiveData.postValue(Event(e))
            }
        }
    }

    /**
     * Disables the login button while setup runs. On failure, it re-enables the button and posts
     * the exception after the adapter has mapped it. On success, the button stays disabled.
     */
    private fun startLogin(email: String, password: String) {
        viewModelScope.launch(backgroundCoroutineDispatcher) {
            try {
                progressBarVisibilityLiveData.postValue(true)
                loginButtonEnableLiveData.postValue(false)
                val accountUuid = loginModuleAdapter.createAutomaticAccountSetup(email, password)
                Timber.d("AccountUid in viewModel: $accountUuid")
                isLoginSuccessfulLiveData.postValue(Event(accountUuid))
                progressBarVisibilityLiveData.postValue(false)
            } catch (e: Exception) {
                Timber.e(e, "AutomaticAccountSetupCommand failed:")
                progressBarVisibilityLiveData.postValue(false)
                loginButtonEnableLiveData.postValue(true)
                accountSetupExceptionLiveData.postValue(Event(loginModuleAdapter.mapAccountSetupException(e)))
            }
        }
    }

    fun callTrackerWithSourceLabel(trackerSection: TrackerSection) {
        tracker.callTracker(trackerSection, source.label)
    }

    /**
     * Clears both field errors on any edit and enables login only when both fields are non-empty;
     * for example, email "a" with an empty password posts false.
     */
    fun onEmailTextChanged(email: CharSequence, password: CharSequence) {
        emailAddressInvalidLiveData.postValue(EmailAddressError.NONE)
        passwordMissingLiveData.postValue(false)
        val isLoginPossible = email.isNotEmpty() && password.isNotEmpty()
        loginButtonEnableLiveData.postValue(isLoginPossible)
    }

    fun login(email: String, password: String, isUserInput: Boolean = true) {
        // Clears any earlier setup error before validating; null is posted, so observers must
        // accept a null Event.
        accountSetupExceptionLiveData.postValue(null)
        // Checks run in order: missing email, missing password, then invalid user ID. Only the
        // first failing check is reported.
        if (email.isEmpty()) {
            // With isUserInput false, empty fields cause no state change, but an invalid ID is
            // still reported.
            if (isUserInput) {
                emailAddressInvalidLiveData.postValue(EmailAddressError.MISSING)
                passwordMissingLiveData.postValue(false)
                loginButtonEnableLiveData.postValue(false)
            }
        } else if (password.isEmpty()) {
            if (isUserInput) {
                emailAddressInvalidLiveData.postValue(EmailAddressError.NONE)
                passwordMissingLiveData.postValue(true)
                loginButtonEnableLiveData.postValue(false)
            }
        } else {
            if (FieldValidator.isInvalidUserId(email, isWebDeBrand)) {
                emailAddressInvalidLiveData.postValue(EmailAddressError.INVALID)
                passwordMissingLiveData.postValue(false)
                loginButtonEnableLiveData.postValue(false)
            } else {
                // Resets the error flags and re-enables the button before startLogin, which then
                // disables it for the length of the setup.
                emailAddressInvalidLiveData.postValue(EmailAddressError.NONE)
                passwordMissingLiveData.postValue(false)
                loginButtonEnableLiveData.postValue(true)
                startLogin(email, password)
            }
        }
    }
}

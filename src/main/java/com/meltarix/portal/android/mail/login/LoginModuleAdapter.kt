/*
 * Declares what the login screen needs from the rest of the app. It covers account setup through
 * credentials or an authorization-code grant, mapping of setup errors, and contact sync. It also
 * exposes facts about the user and app, such as account count, registration link and application
 * ID.
 */
package com.meltarix.portal.android.mail.login

import android.app.Activity
import android.content.Intent
import android.net.Uri

interface LoginModuleAdapter {

    fun getHostActivityIntent(accountUuid: String): Intent

    fun mapAccountSetupException(exception: Exception): Exception

    fun isAddAccount(): Boolean

    /**
     * Returns the UUID of the set-up account, which the view model posts as its login-success
     * event.
     */
    suspend fun createAutomaticAccountSetup(username: String, password: String): String

    suspend fun downloadCocosConfigs()

    fun isGermanUser(): Boolean

    fun isScreenshotEnabled(): Boolean

    fun accountListSize(): Int

    fun getRegistrationUri(): String

    fun isContactSynchronizationAvailable(accountUuid: String): Boolean

    suspend fun synchronizeContacts(accountUuid: String)

    suspend fun startAuthCodeGrantFlow(uri: Uri?): String

    fun startLoginRedirect(email: String, brand: String, activity: Activity)

    fun startAuthorizationCodeGrant(email: String?, currentAccountBrand: String?)

    fun useReachTracking(): Boolean

    fun getApplicationId(): String
}

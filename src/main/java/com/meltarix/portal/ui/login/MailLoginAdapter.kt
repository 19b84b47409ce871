/*
 * Connects the login module to the mail app. It answers the module's questions about stored
 * accounts and settings, runs account setup commands off the main thread, and turns setup failures
 * into the module's exception types. Password login goes through createAutomaticAccountSetup. The
 * authorization code grant runs in two steps: startAuthorizationCodeGrant opens the provider page
 * in a Custom Tab, and startAuthCodeGrantFlow later takes the redirect URI and creates the
 * account. Both steps give the handler the same REDIRECT_URI. After setup, getHostActivityIntent
 * builds the intent that opens the new account's default folder.
 */
package com.meltarix.portal.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.meltarix.portal.MailApplication
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.login.LoginModuleAdapter
import com.meltarix.portal.android.mail.login.view.AccountSetupException
import com.meltarix.portal.commands.CocosCommandProvider
import com.meltarix.portal.commands.forceupdate.ForceUpdateCommand
import com.meltarix.portal.commands.login.AccountSetupCommand
import com.meltarix.portal.commands.login.AccountSetupWithAuthCodeCommand
import com.meltarix.portal.commands.login.AutomaticAccountSetupException
import com.meltarix.portal.commands.login.InitializeContactSyncCommand
import com.meltarix.portal.commands.login.authcodegrant.AuthorizationCodeGrantHandler
import com.meltarix.portal.commands.mail.CommandFactory
import com.meltarix.portal.coroutine.IdleDispatchers
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.mail.BuildConfig
import com.meltarix.portal.manager.CardDavConfigBlock
import com.meltarix.portal.manager.ConfigHandler
import com.meltarix.portal.ui.HostActivity
import dagger.Reusable
import de.web.mobile.android.mail.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Reusable
class MailLoginAdapter(
	private val context: Context,
	private val cocosCommandProvider: CocosCommandProvider,
	private val preferences: Preferences,
	private val commandFactory: CommandFactory,
	private val authorizationCodeGrantHandler: AuthorizationCodeGrantHandler,
	private val cardDavConfigBlock: CardDavConfigBlock,
) : LoginModuleAdapter {

	override fun isScreenshotEnabled(): Boolean {
		return MailApplication.isScreenshotsEnabled()
	}

	override fun useReachTracking(): Boolean {
		// The cast throws ClassCastException if the injected context is not a MailApplication.
		return (context as MailApplication).useReachTracking()
	}

	override suspend fun downloadCocosConfigs() {
		withContext(Dispatchers.IO) {
			cocosCommandProvider.cocosConfigCommand.doCommand()
			cocosCommandProvider.onboardingUIConfigCommand.doCommand()
			cocosCommandProvider.faqConfigCommand.doCommand()
			// The four commands run one after another on the IO dispatcher, so an exception from
			// one skips the ones after it. ForceUpdateCommand is built fresh on each call instead
			// of coming from the provider.
			ForceUpdateCommand(true).doCommand()
		}
	}

	/**
	 * Returns false when no account has this UUID. Otherwise CardDAV must be enabled and the
	 * account itself must allow contact sync.
	 */
	override fun isContactSynchronizationAvailable(accountUuid: String): Boolean =
		preferences.getAccount(accountUuid)?.let { account ->
			cardDavConfigBlock.isCardDavEnabled() && account.canUseContactSync()
		} ?: false

	override fun isGermanUser(): Boolean {
		// A null account list counts as having no matching account.
		return preferences.accounts?.any { account ->
			account.isGMXNet || account.isWEBDE
		} ?: false
	}

	override fun isAddAccount(): Boolean {
		// True only when at least one account is already stored. A null or empty list gives false.
		return preferences.accounts?.takeIf {
			it.isNotEmpty()
		}?.let {
			true
		} ?: false
	}

	@Suppress(
		"ComplexMethod",
		"TooGenericExceptionCaught",
		"RethrowCaughtException",
	)
	override suspend fun createAutomaticAccountSetup(username: String, password: String): String {
		return withContext(IdleDispatchers.IO) {
			// Exceptions from the setup command reach the caller unchanged, so the cleanup call
			// below runs only after a successful setup.
			val account = AccountSetupCommand(username, password).doCommand()
			commandFactory.cleanAutomaticAccountSetupCommand()
			account.uuid
		}
	}

	@Suppress(
		"ThrowsCount",
	)
	override suspend fun startAuthCodeGrantFlow(uri: Uri?): String {
		// Rejects a missing URI, and any URI whose scheme is not REDIRECT_SCHEME, before the
		// handler parses it.
		if (uri == null || uri.scheme != REDIRECT_SCHEME) {
			throw IllegalArgumentException("Uri is null or url scheme is not right")
		}
		val container = authorizationCodeGrantHandler.parseRedirect(uri, REDIRECT_URI)
		// Runs on the caller's dispatcher, because unlike the password setup there is no
		// withContext switch here.
		val account = AccountSetupWithAuthCodeCommand(container).doCommand()
		return account.uuid
	}

	override fun startAuthorizationCodeGrant(email: String?, currentAccountBrand: String?) {
		// Does nothing when either argument is null.
		if (email != null && currentAccountBrand != null) {
			val uri =
				authorizationCodeGrantHandler.startAuthorizationCodeGrant(email, REDIRECT_URI, currentAccountBrand)
			CustomTabsIntent.Builder()
				.apply {
					setToolbarColor(
						ContextCompat.getColor(
							context,
							R.color.customChromeTabActionBarColor,
						),
					)
				}
				.build()
				// Launched from the application context, which needs a new task.
				.apply { intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
				.launchUrl(context, uri)
		}
	}

	// Maps the numeric error codes of AutomaticAccountSetupException to the login module's error types
	@Suppress(
		"ComplexMethod",
		"ReturnCount",
	)
	override fun mapAccountSetupException(exception: Exception): Exception {
		return when (exception) {
			is AutomaticAccountSetupException -> {
				// Codes 0 to 10 each map to their own error type, and any other code falls back to
				// the generic error. For example, code 8 becomes TYPE_USE_AUTHORIZATION_CODE_GRANT
				// and is the only case that also passes the exception's eueBrand.
				when (exception.errorType) {
					0 -> AccountSetupException(
						AccountSetupException.ErrorType.TYPE_WRONG_CREDENTIALS,
					)
					1 -> AccountSetupException(
						AccountSetupException.ErrorType.TYPE_NETWORK_ERROR,
					)
					2 -> AccountSetupException(
						AccountSetupException.ErrorType.TYPE_AUTOMATIC_SETUP_UNSUPPORTED,
					)
					3 -> AccountSetupException(
						AccountSetupException.ErrorType.TYPE_GENERIC_ERROR,
					)
					4 -> AccountSetupException(
						AccountSetupException.ErrorType.TYPE_USER_LOCKED,
					)
					5 -> AccountSetupException(
						AccountSetupException.ErrorType.TYPE_ACCOUNT_ALREADY_EXISTS,
					)
					6 -> AccountSetupException(
						AccountSetupException.ErrorType.TYPE_SSL_HANDSHAKE_ERROR,
					)
					7 -> AccountSetupException(
						AccountSetupException.ErrorType.TYPE_SSL_DATE_ERROR,
					)
					8 -> AccountSetupException(
						AccountSetupException.ErrorType.TYPE_USE_AUTHORIZATION_CODE_GRANT,
						exception.eueBrand,
					)

					9 -> AccountSetupException(
						AccountSetupException.ErrorType.TYPE_ACCOUNT_MISSMATCH,
					)

					10 -> AccountSetupException(
						AccountSetupException.ErrorType.TYPE_IP_BLOCKED,
					)
					else -> AccountSetupException(
						AccountSetupException.ErrorType.TYPE_GENERIC_ERROR,
					)
				}
			}
			else -> {
				// Any other exception type becomes a plain Exception with the message "unknown",
				// and the original is not attached as its cause.
				Exception("unknown")
			}
		}
	}

	override fun startLoginRedirect(
		email: String,
		brand: String,
		activity: Activity,
	) {
		val intent = Intent(context, MfALoginRedirectActivity::class.java).apply {
			putExtra("email", email)
			putExtra("brand", brand)
			// Assigning flags replaces any flags that were set on this intent before.
			flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_CLEAR_TOP
		}
		activity.startActivity(intent)
	}

	override fun getRegistrationUri(): String {
		return ConfigHandler.getRegistrationUrl(context)
	}

	override fun accountListSize(): Int {
		// Unlike isGermanUser and isAddAccount, this reads accounts without a null check.
		return preferences.accounts.size
	}

	@Suppress(
		"ThrowsCount",
	)
	override fun getHostActivityIntent(accountUuid: String): Intent {
		return Intent(context, HostActivity::class.java).apply {
			// NEW_TASK together with CLEAR_TASK starts the host activity as the root of a fresh
			// task, so the activities of the old task are cleared.
			addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK or
					Intent.FLAG_ACTIVITY_CLEAR_TASK,
			)
			action = OPEN_MAIL_ACCOUNT_ACTION
			putExtra(FROM_NOTIFICATION, false)

			// An unknown UUID, or an account with a null id, throws IllegalArgumentException, so
			// no intent is returned.
			val account = preferences.getAccount(accountUuid)
			val id = account?.id
			if (id != null) {
				putExtra(EXTRA_ACCOUNT_ID, id)
			} else {
				throw IllegalArgumentException("Account id can't be null")
			}

			// Also throws when the account has no default folder, using the same message as the
			// missing-id case.
			putExtra(
				EXTRA_FOLDER_ID,
				FolderHelper.getDefaultFolderId(id) ?: throw IllegalArgumentException("Account id can't be null"),
			)
		}
	}

	@Suppress(
		"ComplexMethod",
	)
	override suspend fun synchronizeContacts(accountUuid: String) {
		withContext(Dispatchers.IO) {
			// The lookup result is passed on even when no account matches the UUID.
			InitializeContactSyncCommand(preferences.getAccount(accountUuid), true).doCommand()
		}
	}

	override fun getApplicationId(): String {
		return BuildConfig.APPLICATION_ID
	}

	companion object {
		private const val REDIRECT_SCHEME = "de.web.androidmail.redirect"
		/**
		 * Begins with REDIRECT_SCHEME, so a redirect built from this URI passes the scheme check
		 * in startAuthCodeGrantFlow.
		 */
		private const val REDIRECT_URI = "de.web.androidmail.redirect://authorization_code_grant"
		private const val OPEN_MAIL_ACCOUNT_ACTION = "open_mail_account"
		private const val FROM_NOTIFICATION = "FROM_NOTIFICATION"
		private const val EXTRA_ACCOUNT_ID = "MailListFragment.AccountId"
		private const val EXTRA_FOLDER_ID = "MailListFragment.FolderId"
	}
}

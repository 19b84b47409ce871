/*
 * Robolectric tests of mailLoginAdapter against the stub services. One test checks that the
 * registration URL, CardDAV availability and the force-update flag move from the app's defaults to
 * the remote config's values once downloadCocosConfigs has run, and again after the served config
 * is edited. The other checks that the account questions follow the stored accounts, and that
 * synchronizeContacts registers a system account with automatic contact sync. The config test
 * edits StubData.json, which every stub reads, so it undoes the edit in a finally block.
 */
package com.meltarix.portal

import android.accounts.AccountManager
import android.content.ContentResolver
import android.provider.ContactsContract
import com.meltarix.portal.commands.forceupdate.ForceUpdateCommand.Companion.FORCE_UPDATE_NEEDED
import com.meltarix.portal.commands.login.AccountSetupCommand
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.BuildConfig
import com.meltarix.portal.stubs.SignInService
import com.meltarix.portal.stubs.StubData
import com.meltarix.portal.ui.login.mailLoginAdapter
import de.web.mobile.android.mail.R
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginModuleTest {

    private val application = RuntimeEnvironment.getApplication()
    private val adapter = mailLoginAdapter(application)
    /**
     * Lazy, so the account only exists from the first read of anna; the second test relies on this
     * to check the state with no account, then with carla alone, before anna is created.
     */
    private val anna by lazy { AccountSetupCommand("anna@web.de", "anna-secret").doCommand() }

    private fun assertConfig(registrationUri: String, cardDav: Boolean, forceUpdate: Boolean) {
        assertEquals(registrationUri, adapter.getRegistrationUri())
        assertEquals(cardDav, adapter.isContactSynchronizationAvailable(anna.uuid))
        assertEquals(forceUpdate, MailApplication.settings(application).getBoolean(FORCE_UPDATE_NEEDED, false))
    }

    @Test
    fun remoteConfigFollowsTheService() {
        assertConfig(application.getString(R.string.registration_url), cardDav = false, forceUpdate = false)
        runBlocking { adapter.downloadCocosConfigs() }
        assertConfig("https://registration.localhost/webde", cardDav = true, forceUpdate = false)

        val config = StubData.json.getJSONObject("config")
        val cocos = config.getJSONObject("cocos")
        // A copy of cocos is edited so the original object stays untouched for the restore below;
        // a minimum version code one above the build's own is what the test expects to set
        // FORCE_UPDATE_NEEDED.
        config.put("cocos", JSONObject(cocos.toString()).put("registration_url", "https://registration.localhost/other")
            .put("carddav_enabled", false).put("minimum_version_code", BuildConfig.VERSION_CODE + 1))
        try {
            runBlocking { adapter.downloadCocosConfigs() }
            assertConfig("https://registration.localhost/other", cardDav = false, forceUpdate = true)
        } finally {
            config.put("cocos", cocos)
        }
    }

    @Test
    fun checksFollowTheAccountsAndContactSyncAddsTheAndroidAccount() {
        assertFalse(adapter.isGermanUser() || adapter.isAddAccount())
        val carla = ComponentProvider.getApplicationComponent().preferences
            .newAccount(SignInService.Mailbox("carla@mail.com", "mailcom", false, false))
        assertTrue(adapter.isAddAccount() && !adapter.isGermanUser())
        // Reading anna here creates the second account, a web.de one, after which isGermanUser
        // turns true; this gives the two accounts counted next.
        assertTrue(anna.isWEBDE && adapter.isGermanUser())
        assertEquals(2, adapter.accountListSize())

        runBlocking { adapter.downloadCocosConfigs() }
        // The same download that enables CardDAV for anna's account in the other test still leaves
        // it unavailable for carla's mail.com account.
        assertFalse(adapter.isContactSynchronizationAvailable(carla.uuid))
        runBlocking { adapter.synchronizeContacts(anna.uuid) }
        // single() fails if synchronizeContacts added no account of the app's type, or more than
        // one.
        val synced = AccountManager.get(application).getAccountsByType(BuildConfig.APPLICATION_ID).single()
        assertEquals("anna@web.de", synced.name)
        assertTrue(ContentResolver.getSyncAutomatically(synced, ContactsContract.AUTHORITY))
    }
}

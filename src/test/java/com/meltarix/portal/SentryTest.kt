/*
 * Robolectric test of the Sentry events the app builds. A captured exception must carry the brand
 * and APK source tags, plus the account count, version history and device extras. After an account
 * is set up and the remote config downloaded, the client is rebuilt through
 * MailSentryClientFactory once per simulated network state. This checks the network type tag, the
 * account count and the config bucket on each new client.
 */
package com.meltarix.portal

import android.net.ConnectivityManager.TYPE_MOBILE
import android.net.ConnectivityManager.TYPE_WIFI
import android.net.NetworkInfo.State
import android.telephony.TelephonyManager.NETWORK_TYPE_LTE
import com.meltarix.portal.commands.login.AccountSetupCommand
import com.meltarix.portal.trackingcrashes.sentry.MailSentryClientFactory
import com.meltarix.portal.ui.login.mailLoginAdapter
import io.sentry.Sentry
import io.sentry.SentryClient
import io.sentry.dsn.Dsn
import io.sentry.event.Event
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class SentryTest {

    private val application = RuntimeEnvironment.getApplication()

    private fun sentEvent(client: SentryClient): Event {
        var sent: Event? = null
        // The callback only records the event and returns true, so sending goes on; sent!! below
        // relies on it having run before sendException returns.
        client.addShouldSendEventCallback { sent = it; true }
        client.sendException(IllegalStateException("test"))
        return sent!!
    }

    @Test
    fun capturedExceptionCarriesTheAppsTagsAndExtras() {
        // The stored client dates from app start, before any account exists, hence "0" accounts.
        val event = sentEvent(Sentry.getStoredClient())
        assertEquals(listOf("webde", "store"), listOf(event.tags["app_brand"], event.tags["apk_source"]))
        assertEquals(listOf("0", "6.19"), listOf(event.extra["number_of_accounts"], event.extra["version_history"]))
        assertTrue(event.extra.keys.containsAll(listOf("device", "battery_level", "screen_size", "available_memory")))

        AccountSetupCommand("anna@web.de", "anna-secret").doCommand()
        runBlocking { mailLoginAdapter(application).downloadCocosConfigs() }
        // Each row is ((connection type, state), expected tag); a disconnected mobile network must
        // give no_connection rather than 4G.
        for ((network, networkType) in listOf(TYPE_WIFI to State.CONNECTED to "WIFI",
                TYPE_MOBILE to State.CONNECTED to "4G", TYPE_MOBILE to State.DISCONNECTED to "no_connection")) {
            shadowOf(application.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, network.first, NETWORK_TYPE_LTE, true, network.second))
            // A new client is built for each row, after the network state is set, so its tags come
            // from that state.
            val sent = sentEvent(MailSentryClientFactory(application).createSentryClient(Dsn("out://localhost")))
            assertEquals(listOf(networkType, "1", "7"), listOf(sent.tags["network_type"], sent.extra["number_of_accounts"], sent.extra["cocos_bucket"]))
        }
    }
}

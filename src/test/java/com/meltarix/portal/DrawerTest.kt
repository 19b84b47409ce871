/*
 * Robolectric tests drive the host and its drawer through folder selection, refresh, collapsing,
 * account switching, purchases, PIN locking and side screens, and check both the visible texts and
 * the last tracking event. The init block runs before the fields below, so two accounts exist when
 * the login activity starts. That activity then forwards at once to the host, whose intent the
 * host field picks up. Each test opens the next activity from the intent that the host, or another
 * screen, has just started.
 */
package com.meltarix.portal

import android.app.Activity
import android.content.Intent
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.commands.login.AccountSetupCommand
import com.meltarix.portal.helpandfeedback.ui.HelpAndFeedbackActivity
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.stubs.BillingService
import com.meltarix.portal.stubs.StubData
import com.meltarix.portal.stubs.TrackingReceiver
import com.meltarix.portal.trackandtrace.ui.onboarding.OnboardingActivity
import com.meltarix.portal.trackandtrace.ui.orders.MyOrdersActivity
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.checkmarkscreen.CheckMarkActivity
import com.meltarix.portal.ui.foldermanagement.FolderManagementActivity
import com.meltarix.portal.ui.login.LoginActivity
import com.meltarix.portal.ui.pinlock.PinLockActivity
import com.meltarix.portal.ui.settings.SettingsActivity
import de.web.mobile.android.mail.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DrawerTest {

    init {
        AccountSetupCommand("anna@web.de", "anna-secret").doCommand()
        AccountSetupCommand("ben@gmx.net", "ben-secret").doCommand()
    }

    private val start = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    private val hostController = Robolectric.buildActivity(HostActivity::class.java, shadowOf(start).nextStartedActivity).setup()
    private val host = hostController.get()
    /**
     * The first account's drawer texts in order: each folder name, followed by its unread count
     * when it has unread mail.
     */
    private val anna = listOf("Inbox", "3", "Sent", "Drafts", "1", "Spam", "7", "Trash")

    /**
     * Opens the drawer without animation first, so its rows can be tapped at once.
     */
    private fun tap(text: String) {
        host.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START, false)
        host.tap(text)
    }

    private fun tapButton(id: Int) = host.findViewById<android.view.View>(id).performClick()

    private fun waitForFolders(expected: List<String>, list: Int = R.id.folderNavigationDrawerRecyclerView) =
        waitUntil { texts(host.findViewById(list)) == expected }

    private fun lastTracked() = TrackingReceiver.received.last()

    /**
     * By default this opens whatever the host started last, so call it right after the tap that
     * starts the activity.
     */
    private fun <T : Activity> open(activity: Class<T>, intent: Intent = shadowOf(host).nextStartedActivity) =
        Robolectric.buildActivity(activity, intent).setup().get()

    @Test
    fun folderClicksSelectShowAndTrack() {
        waitForFolders(anna)
        tap("Spam")
        assertTrue("anna@web.de\nSpam (7)" in host.texts())
        assertEquals("MAIL_LIST" to "foldertype=3&accountid=1", lastTracked())
        val rows = host.findViewById<RecyclerView>(R.id.folderNavigationDrawerRecyclerView)
        // Spam is the fourth of the five visible rows, so only index 3 is activated.
        assertEquals(listOf(false, false, false, true, false), (0..4).map { rows.getChildAt(it).isActivated })
        tap("Social media")
        assertEquals("SMART_SERVICE_CATEGORY_CLICK" to "smartcategory=socialmedia", lastTracked())
        tap("Orders")
        assertEquals("anna@web.de\nOrders (2)", open(MyOrdersActivity::class.java).texts()[0])
    }

    @Test
    fun refreshCollapseMoreFoldersAndAccountSwitch() {
        // The stub count is raised to 4 before the refresh and set back to 3 right after the tap,
        // and the drawer must still show 4.
        val inbox = StubData.mailbox("anna@web.de")!!.getJSONArray("folders").getJSONObject(0).put("unread", 4)
        tapButton(R.id.refreshFoldersImageButton)
        inbox.put("unread", 3)
        val refreshed = listOf("Inbox", "4") + anna.drop(2)
        waitForFolders(refreshed)
        assertEquals("FOLDER_REFRESH" to null, lastTracked())
        tap("Smart Inbox")
        // Tapping the Smart Inbox header collapses its category list to nothing, and a second tap
        // expands it again.
        waitForFolders(emptyList(), R.id.smartInboxNavigationDrawerRecyclerView)
        assertEquals("NAVIGATION_DRAWER_SMART_INBOX_COLLAPSE" to "source=si_enabled", lastTracked())
        tap("Smart Inbox")
        waitUntil { "Social media" in host.texts() }
        tap("More folders")
        // More folders appends the Holidays folder with 2 unread, and fewer folders hides it
        // again.
        waitForFolders(refreshed + "Holidays" + "2")
        tap("Fewer folders")
        waitForFolders(refreshed)
        // Switching to the second account shows its inbox with 12 unread in the main fragment, and
        // its two folders in the drawer.
        tap("ben@gmx.net")
        assertTrue("ben@gmx.net\nInbox (12)" in host.texts())
        waitForFolders(listOf("Inbox", "12", "Sent"))
    }

    @Test
    fun purchaseResultOpensCheckMark() {
        tapButton(R.id.toolbarSettingsImageButton)
        val request = shadowOf(host).nextStartedActivityForResult
        val settings = open(SettingsActivity::class.java, request.intent)
        settings.tap("Buy premium")
        // Without an accepted payment, the first purchase returns no result and settings stays
        // open.
        assertNull(shadowOf(settings).resultIntent)
        BillingService.acceptNextPayment()
        settings.tap("Buy premium")
        // The settings result is passed back to the host by hand, and the host then opens the
        // check mark screen for the product bought.
        shadowOf(host).receiveResult(request.intent, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        assertEquals("Purchased: premium_monthly", open(CheckMarkActivity::class.java).texts()[0])
    }

    @Test
    fun lockOpensPinScreenThatOnlyTheRightPinUnlocks() {
        tapButton(R.id.toolbarSettingsImageButton)
        open(SettingsActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).apply { enter("1234"); tap("Set PIN") }
        hostController.pause().resume()
        tap("Lock app")
        assertEquals("MAILVIEW_LOCK_APP" to null, lastTracked())
        val pinLock = open(PinLockActivity::class.java)
        // The wrong PIN leaves the app locked and the screen open; only 1234 finishes the screen
        // and clears the lock.
        for (pin in listOf("0000", "1234")) {
            assertTrue(ComponentProvider.getApplicationComponent().pinLockManager.isLocked())
            pinLock.enter(pin)
            pinLock.tap("Unlock")
            assertEquals(pin == "1234", pinLock.isFinishing)
        }
        assertFalse(ComponentProvider.getApplicationComponent().pinLockManager.isLocked())
    }

    @Test
    fun sideScreensOpenWithTheirData() {
        tapButton(R.id.manageFoldersImageButton)
        // Folder management lists every folder, including Holidays, which the collapsed drawer
        // hides.
        assertEquals("Inbox\nSent\nDrafts\nSpam\nTrash\nHolidays", open(FolderManagementActivity::class.java).texts()[0])
        tap("Help and feedback")
        assertEquals("https://help.localhost/faq", open(HelpAndFeedbackActivity::class.java).texts()[0])
        tap("Go premium")
        // The upsell jump must open the configured URL with ott as the first query parameter.
        assertTrue(shadowOf(host).nextStartedActivity.dataString!!.startsWith(host.getString(R.string.upselling_url) + "?ott="))
        assertEquals("NAVIGATION_DRAWER_UP_SELLING_CLICK" to "campaign=premium_link_navdrawer", lastTracked())
        tap("ben@gmx.net")
        // The second account shows the Smart Inbox teaser, and turning Smart Inbox on from
        // onboarding fills its category list.
        tap(host.getString(R.string.smart_inbox_teaser))
        open(OnboardingActivity::class.java).tap("Turn on Smart Inbox")
        waitForFolders(listOf("General", "6", "Orders"), R.id.smartInboxNavigationDrawerRecyclerView)
    }
}

/*
 * Hosts the mail list in the main container and the navigation drawer beside it, and answers the
 * drawer's needs: open and close state, the current main fragment, account switches and premium
 * upsell jumps. The drawer fragment is always looked up by its tag rather than held in a field, so
 * it stays valid after the activity is recreated. When the drawer opens, the drawer fragment
 * tracks its premium link if that link is fully visible, and closing the drawer resets that
 * tracking state.
 */
package com.meltarix.portal.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.lib.ott.OTTJump
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerFragment
import com.meltarix.portal.stubs.SignInService
import com.meltarix.portal.ui.maillist.MailListFragment
import com.meltarix.portal.upselling.UpsellingOttJump
import de.web.mobile.android.mail.R

class HostActivity : AppCompatActivity(), HostActivityApi, UpsellingOttJump {

    private lateinit var drawerLayout: DrawerLayout

    /**
     * The cast is not nullable, so this throws if the fragment isn't added yet; onCreate adds it
     * with commitNow so it can be found at once.
     */
    val navigationDrawerFragment
        get() = supportFragmentManager.findFragmentByTag(NavigationDrawerFragment.TAG) as NavigationDrawerFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.host_activity)
        drawerLayout = findViewById(R.id.drawerLayout)
        // This runs only on first creation, because after recreation the fragment manager restores
        // both fragments and replacing them would drop their state. Missing account or folder
        // extras default to 0.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.mainFragmentContainer, MailListFragment.newInstance(
                    intent.getLongExtra(MailListFragment.ACCOUNT_ID, 0), intent.getLongExtra(MailListFragment.FOLDER_ID, 0)))
                .replace(R.id.navigationDrawerContainer, NavigationDrawerFragment.newInstance(intent.extras ?: Bundle()),
                    NavigationDrawerFragment.TAG)
                .commitNow()
        }
        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) {
                if (navigationDrawerFragment.isPremiumLinkFullyVisible()) navigationDrawerFragment.trackPremiumLinkIfNotTracked()
            }

            override fun onDrawerClosed(drawerView: View) = navigationDrawerFragment.resetPremiumLinkTrackingState()
        })
    }

    /**
     * Shows the account's default folder, or folder 0 when it has none, and commits synchronously
     * before the drawer is told which account is now shown.
     */
    fun switchAccount(accountId: Long) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.mainFragmentContainer, MailListFragment.newInstance(accountId, FolderHelper.getDefaultFolderId(accountId) ?: 0))
            .commitNow()
        navigationDrawerFragment.update(accountId)
    }

    override fun isDrawerOpened() = drawerLayout.isDrawerOpen(GravityCompat.START)

    override fun closeDrawer() = drawerLayout.closeDrawer(GravityCompat.START)

    override fun getCurrentMainFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.mainFragmentContainer)

    /**
     * Throws IllegalArgumentException when there is no account. The jump URL keeps its own query
     * and gains ott, a one-time token for the account's email, and then campaign; the result opens
     * in whatever app handles ACTION_VIEW.
     */
    override fun ottJump(account: Account?, ottJump: OTTJump) {
        requireNotNull(account) { "An OTT jump needs an account" }
        val uri = Uri.parse(ottJump.url).buildUpon()
            .appendQueryParameter("ott", SignInService.oneTimeToken(account.email))
            .appendQueryParameter("campaign", ottJump.campaign)
            .build()
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}

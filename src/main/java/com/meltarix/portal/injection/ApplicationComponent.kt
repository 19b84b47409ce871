/*
 * A hand-written object graph built in MailApplication.onCreate, holding one Preferences, one
 * PinLockManager and one MailModuleTracker. inject copies the shared lock manager and tracker into
 * a drawer fragment, so every fragment gets the same instances.
 */
package com.meltarix.portal.injection

import android.content.Context
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerFragment
import com.meltarix.portal.ui.pinlock.PinLockManager

class ApplicationComponent(context: Context) {

    val preferences = Preferences(context)
    val pinLockManager = PinLockManager(context)
    val mailModuleTracker = MailModuleTracker()

    fun inject(fragment: NavigationDrawerFragment) {
        fragment.pinLockManager = pinLockManager
        fragment.trackerHelper = mailModuleTracker
    }
}

/*
 * Keeps the PIN and a locked flag in the app settings, and a stored PIN means locking is enabled.
 * Setting or clearing the PIN also unlocks.
 */
package com.meltarix.portal.ui.pinlock

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.meltarix.portal.MailApplication

class PinLockManager(context: Context) {

    private val settings = MailApplication.settings(context)

    fun isLockingEnabled() = settings.getString(PIN, null) != null

    /** A null PIN clears it. */
    fun setPin(pin: String?) = settings.edit().putString(PIN, pin).putBoolean(LOCKED, false).apply()

    /**
     * Locks only when a PIN exists, so calling this without a PIN leaves the flag false.
     */
    fun setLocked() = settings.edit().putBoolean(LOCKED, isLockingEnabled()).apply()

    fun isLocked() = settings.getBoolean(LOCKED, false)

    /**
     * With no PIN stored every entry fails, because a string never equals null.
     */
    fun unlock(pin: String) = (pin == settings.getString(PIN, null)).also {
        if (it) settings.edit().putBoolean(LOCKED, false).apply()
    }

    fun showPinLockIfNeeded(activity: Activity?) {
        if (activity != null && isLocked()) activity.startActivity(Intent(activity, PinLockActivity::class.java))
    }

    private companion object {
        const val PIN = "pin"
        const val LOCKED = "locked"
    }
}

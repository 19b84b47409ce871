/*
 * Runs once per process start: it publishes itself as the static instance, installs debug logging,
 * builds the shared ApplicationComponent, appends the running version to the stored version
 * history, and starts Sentry with a factory that adds data to each event. Its companion hands out
 * the private settings file that many other classes use for flags.
 */
package com.meltarix.portal

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.meltarix.portal.helper.versionhistory.PrefsAppVersionHistoryFactory
import com.meltarix.portal.injection.ApplicationComponent
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.BuildConfig
import com.meltarix.portal.trackingcrashes.sentry.MailSentryClientFactory
import de.web.mobile.android.mail.R
import io.sentry.Sentry
import timber.log.Timber

class MailApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Timber.plant(Timber.DebugTree())
        ComponentProvider.setApplicationComponent(ApplicationComponent(this))
        PrefsAppVersionHistoryFactory().appVersionHistoryInfo(this).recordVersion(BuildConfig.VERSION_NAME)
        Sentry.init(getString(R.string.sentry_dsn), MailSentryClientFactory(this))
    }

    fun useReachTracking() = settings(this).getBoolean(REACH_TRACKING, true)

    companion object {
        private const val SCREENSHOTS_ENABLED = "screenshots_enabled"
        private const val REACH_TRACKING = "reach_tracking"

        lateinit var instance: MailApplication
            private set

        // Several classes share this one private "settings" file: the version history, the
        // force-update flag, the authorization state and the flags below.
        @JvmStatic
        fun settings(context: Context): SharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

        @JvmStatic
        fun isScreenshotsEnabled() = settings(instance).getBoolean(SCREENSHOTS_ENABLED, false)
    }
}

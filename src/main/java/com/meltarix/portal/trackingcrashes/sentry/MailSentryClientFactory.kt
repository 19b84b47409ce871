/*
 * Sentry calls this factory when it starts with a DSN. The factory builds the default client and
 * adds one MailEventBuilderHelper, which receives every information provider, all built from the
 * same context.
 */
package com.meltarix.portal.trackingcrashes.sentry

import android.content.Context
import com.meltarix.portal.cocosconfig.CocosBucketProvider
import com.meltarix.portal.helper.ConnectivityManagerWrapper
import com.meltarix.portal.trackingcrashes.sentry.provider.ApplicationInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.BatteryInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.DeviceInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.MemoryInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.RootInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.ScreenInformationProvider
import com.meltarix.portal.trackingcrashes.sentry.provider.StorageInformationProvider
import io.sentry.DefaultSentryClientFactory
import io.sentry.SentryClient
import io.sentry.dsn.Dsn

class MailSentryClientFactory(private val context: Context) : DefaultSentryClientFactory() {

    override fun createSentryClient(dsn: Dsn): SentryClient {
        // The default client keeps its standard setup; the helper added below is applied to each
        // event as it is built, adding data on top of that setup.
        val sentryClient = super.createSentryClient(dsn)
        sentryClient.addBuilderHelper(
            MailEventBuilderHelper(
                context,
                StorageInformationProvider(),
                RootInformationProvider(),
                ApplicationInformationProvider(context),
                BatteryInformationProvider(context),
                DeviceInformationProvider(),
                ScreenInformationProvider(context),
                MemoryInformationProvider(context),
                ConnectivityManagerWrapper(context),
                CocosBucketProvider(context)
            )
        )
        return sentryClient
    }
}

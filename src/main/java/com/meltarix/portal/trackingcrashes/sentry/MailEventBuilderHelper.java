/*
 * Gathers mail-specific tags and extras for crash events and adds them to each event after the
 * base helper has added its own data. The constructor passes the shared providers to the
 * superclass and keeps the context, connectivity wrapper and bucket provider. It then fills two
 * maps once. helpBuildingEvent copies those maps into every EventBuilder it receives. Because the
 * values are captured at construction, network type, account count and version history describe
 * the moment the helper was created, not the moment of a later crash.
 */
package com.meltarix.portal.trackingcrashes.sentry;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.meltarix.portal.cocosconfig.CocosBucketProvider;
import com.meltarix.portal.helper.ConnectivityManagerWrapper;
import com.meltarix.portal.helper.versionhistory.PrefsAppVersionHistoryFactory;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.mail.BuildConfig;
import com.meltarix.portal.trackingcrashes.sentry.provider.ApplicationInformationProvider;
import com.meltarix.portal.trackingcrashes.sentry.provider.BatteryInformationProvider;
import com.meltarix.portal.trackingcrashes.sentry.provider.DeviceInformationProvider;
import com.meltarix.portal.trackingcrashes.sentry.provider.MemoryInformationProvider;
import com.meltarix.portal.trackingcrashes.sentry.provider.RootInformationProvider;
import com.meltarix.portal.trackingcrashes.sentry.provider.ScreenInformationProvider;
import com.meltarix.portal.trackingcrashes.sentry.provider.StorageInformationProvider;

import io.sentry.event.EventBuilder;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class MailEventBuilderHelper extends SentryCustomEventBuilderHelper {

    /**
     * Values attached with withTag; filled only in init and read on every event.
     */
    private final Map<String, String> tags = new HashMap<>();

    /**
     * Values attached with withExtra rather than as tags; filled alongside the tags in init.
     */
    private final Map<String, String> extras = new HashMap<>();

    private final Context context;

    private final ConnectivityManagerWrapper connectivityManagerWrapper;

    private final CocosBucketProvider cocosBucketProvider;

    MailEventBuilderHelper(Context context,
        StorageInformationProvider storageInformationProvider,
        RootInformationProvider rootInformationProvider,
        ApplicationInformationProvider applicationInformationProvider,
        BatteryInformationProvider batteryInformationProvider,
        DeviceInformationProvider deviceInformationProvider,
        ScreenInformationProvider screenInformationProvider,
        MemoryInformationProvider memoryInformationProvider,
        ConnectivityManagerWrapper connectivityManagerWrapper,
        CocosBucketProvider cocosBucketProvider) {
        super(context,
            storageInformationProvider,
            rootInformationProvider,
            applicationInformationProvider,
            batteryInformationProvider,
            deviceInformationProvider,
            screenInformationProvider,
            memoryInformationProvider,
            connectivityManagerWrapper
        );

        this.connectivityManagerWrapper = connectivityManagerWrapper;
        this.context = context;
        this.cocosBucketProvider = cocosBucketProvider;
        // Must run after the fields are assigned, because getNetworkType reads
        // connectivityManagerWrapper, getVersionHistory reads context, and the bucket line reads
        // cocosBucketProvider.
        init();
    }

    private void init() {
        tags.put("app_brand", BuildConfig.FLAVOR);
        tags.put("onlinestorage_version", BuildConfig.ONLINESTORAGE_VERSION);
        tags.put("apk_source", BuildConfig.APK_SOURCE);
        tags.put("webview_version", getWebViewVersion());
        tags.put("network_type", getNetworkType());

        extras.put("build_type", BuildConfig.BUILD_TYPE);
        extras.put("number_of_accounts", getNumberOfAccounts());
        extras.put("version_history", getVersionHistory());
        extras.put("cocos_bucket", String.valueOf(cocosBucketProvider.getBucket()));
    }

    @Override
    public void helpBuildingEvent(final EventBuilder eventBuilder) {
        // The superclass runs first, so its data is on the builder before the fixed release,
        // environment and mail-specific entries are added.
        super.helpBuildingEvent(eventBuilder);
        eventBuilder.withRelease(BuildConfig.VERSION_NAME);
        eventBuilder.withEnvironment("live");
        eventBuilder.withServerName("");

        // HashMap iteration order is unspecified, which is harmless here because each entry is
        // added under its own key.
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            eventBuilder.withTag(tag.getKey(), tag.getValue());
        }
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            eventBuilder.withExtra(extra.getKey(), extra.getValue());
        }
    }

    private String getNumberOfAccounts() {
        // The count is the length of the stored accounts array turned into text, so two configured
        // accounts give "2".
        return String.valueOf(ComponentProvider.getApplicationComponent().getPreferences().getAccounts().length);
    }

    private String getVersionHistory() {
        return new PrefsAppVersionHistoryFactory().appVersionHistoryInfo(context).versionHistory();
    }

    /**
     * Looks up the system WebView package by name and returns its versionName. Any exception, such
     * as the package not being installed, is logged, and the method falls through to the "not
     * available" text.
     */
    private String getWebViewVersion() {
        try {
            PackageInfo webViewPackage = context.getPackageManager()
                .getPackageInfo("com.google.android.webview", 0);
            if (webViewPackage != null) {
                return webViewPackage.versionName;
            }
        } catch (Exception e) {
            Timber.e(e, "Cannot get version of Android System WebView");
        }
        return "not available";
    }

    /**
     * The order of checks matters. No connectivity wins first, then WiFi is reported even if
     * mobile data is also available, and only after that is the mobile subtype decoded. Anything
     * else becomes "unknown".
     */
    private String getNetworkType() {
        if (!connectivityManagerWrapper.isConnectedToInternet()) {
            return "no_connection";
        }
        if (connectivityManagerWrapper.hasWifi()) {
            return "WIFI";
        }
        if (connectivityManagerWrapper.hasMobileInternet()) {
            return decodeMobileNetworkType(connectivityManagerWrapper.getActiveNetworkType());
        }
        return "unknown";
    }

    /**
     * Maps a mobile network subtype to a generation label. For example, NETWORK_TYPE_HSDPA fails
     * the 2G test, passes the HSPA check inside is3gNetwork and gives "3G". LTE gives "4G", and
     * any subtype not listed gives "unknown".
     */
    private String decodeMobileNetworkType(int networkType) {
        if (is2gNetwork(networkType)) {
            return "2G";
        }
        if (is3gNetwork(networkType)) {
            return "3G";
        }
        if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
            return "4G";
        }
        return "unknown";
    }

    /**
     * UMTS and all four HSPA variants count as 3G.
     */
    private boolean is3gNetwork(int networkType) {
        return (networkType == TelephonyManager.NETWORK_TYPE_UMTS) || isHspaNetwork(networkType);
    }

    /**
     * GPRS, EDGE and CDMA are the subtypes labelled 2G.
     */
    private boolean is2gNetwork(int networkType) {
        return (networkType == TelephonyManager.NETWORK_TYPE_GPRS) || (networkType == TelephonyManager.NETWORK_TYPE_EDGE) ||
            (networkType == TelephonyManager.NETWORK_TYPE_CDMA);
    }

    private boolean isHspaNetwork(int networkType) {
        return (networkType == TelephonyManager.NETWORK_TYPE_HSPA) ||
            (networkType == TelephonyManager.NETWORK_TYPE_HSDPA) ||
            (networkType == TelephonyManager.NETWORK_TYPE_HSUPA) ||
            (networkType == TelephonyManager.NETWORK_TYPE_HSPAP);
    }

}

/*
 * Attaches device and app state to every Sentry event as extras. The constructor only stores the
 * providers it is given, and nothing is read until Sentry calls helpBuildingEvent while building
 * an event, so each value describes the moment of that event rather than app start. Each provider
 * is queried once per event, and its result is stored under a fixed snake_case key that any query
 * on the reported events must match. A provider that throws stops the extras after it from being
 * added for that event, for example the application provider when its package lookup fails.
 */
package com.meltarix.portal.trackingcrashes.sentry;

import android.content.Context;

import com.meltarix.portal.helper.ConnectivityManagerWrapper;
import com.meltarix.portal.trackingcrashes.sentry.provider.ApplicationInformationProvider;
import com.meltarix.portal.trackingcrashes.sentry.provider.BatteryInformationProvider;
import com.meltarix.portal.trackingcrashes.sentry.provider.DeviceInformationProvider;
import com.meltarix.portal.trackingcrashes.sentry.provider.MemoryInformationProvider;
import com.meltarix.portal.trackingcrashes.sentry.provider.RootInformationProvider;
import com.meltarix.portal.trackingcrashes.sentry.provider.ScreenInformationProvider;
import com.meltarix.portal.trackingcrashes.sentry.provider.StorageInformationProvider;

import io.sentry.event.EventBuilder;
import io.sentry.event.helper.EventBuilderHelper;

public class SentryCustomEventBuilderHelper implements EventBuilderHelper {

    private final StorageInformationProvider storageInformationProvider;
    private final RootInformationProvider rootInformationProvider;
    private final ApplicationInformationProvider applicationInformationProvider;
    private final BatteryInformationProvider batteryInformationProvider;
    private final DeviceInformationProvider deviceInformationProvider;
    private final ScreenInformationProvider screenInformationProvider;
    private final MemoryInformationProvider memoryInformationProvider;
    private final ConnectivityManagerWrapper connectivityManagerWrapper;

    /**
     * The providers are kept for the helper's whole lifetime, so one set of them serves every
     * event built afterwards.
     */
    public SentryCustomEventBuilderHelper(Context context,
        StorageInformationProvider storageInformationProvider,
        RootInformationProvider rootInformationProvider,
        ApplicationInformationProvider applicationInformationProvider,
        BatteryInformationProvider batteryInformationProvider,
        DeviceInformationProvider deviceInformationProvider,
        ScreenInformationProvider screenInformationProvider,
        MemoryInformationProvider memoryInformationProvider,
        ConnectivityManagerWrapper connectivityManagerWrapper) {
        this.storageInformationProvider = storageInformationProvider;
        this.rootInformationProvider = rootInformationProvider;
        this.applicationInformationProvider = applicationInformationProvider;
        this.batteryInformationProvider = batteryInformationProvider;
        this.deviceInformationProvider = deviceInformationProvider;
        this.screenInformationProvider = screenInformationProvider;
        this.memoryInformationProvider = memoryInformationProvider;
        this.connectivityManagerWrapper = connectivityManagerWrapper;
    }

    /**
     * Each line below reads live state, so building one event costs a package lookup, a sticky
     * battery broadcast query, several file checks, a storage stat and a memory query.
     */
    @Override
    public void helpBuildingEvent(EventBuilder eventBuilder) {
        eventBuilder.withExtra("free_internal_storage", storageInformationProvider.getFreeInternalStorage());
        eventBuilder.withExtra("rooted", rootInformationProvider.isRooted());
        eventBuilder.withExtra("app_version_name", applicationInformationProvider.getVersionName());
        // A percentage, or -1 when the system reports no usable level.
        eventBuilder.withExtra("battery_level", batteryInformationProvider.getBatteryLevel());
        eventBuilder.withExtra("device", deviceInformationProvider.getDevice());
        // Size and density come from the same provider as two separate extras: width x height in
        // pixels, and dpi.
        eventBuilder.withExtra("screen_size", screenInformationProvider.getScreenSize());
        eventBuilder.withExtra("screen_density", screenInformationProvider.getScreenDensity());
        eventBuilder.withExtra("available_memory", memoryInformationProvider.getAvailableMemory());
        eventBuilder.withExtra("connected", connectivityManagerWrapper.isConnectedToInternet());
    }
}

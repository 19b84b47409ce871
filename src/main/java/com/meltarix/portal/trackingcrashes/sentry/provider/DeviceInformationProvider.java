/*
 * Names the device as manufacturer and model joined by one space.
 */
package com.meltarix.portal.trackingcrashes.sentry.provider;

import android.os.Build;

public class DeviceInformationProvider {

    public String getDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}

/*
 * Returns the bytes available to the app on the data partition, read through StatFs on each call.
 */
package com.meltarix.portal.trackingcrashes.sentry.provider;

import android.os.Environment;
import android.os.StatFs;

public class StorageInformationProvider {

    public long getFreeInternalStorage() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }
}

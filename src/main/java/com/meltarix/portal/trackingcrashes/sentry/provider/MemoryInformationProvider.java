/*
 * Reports the system's available memory in bytes from ActivityManager, filling a fresh MemoryInfo
 * on each call so no state carries over between calls.
 */
package com.meltarix.portal.trackingcrashes.sentry.provider;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryInformationProvider {

    private final Context context;

    public MemoryInformationProvider(Context context) {
        this.context = context;
    }

    public long getAvailableMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }
}

/*
 * Describes the display from the context's resources, read fresh on each call: size as width x
 * height in pixels, such as 1080x1920, following the current orientation, and density in dpi.
 */
package com.meltarix.portal.trackingcrashes.sentry.provider;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenInformationProvider {

    private final Context context;

    public ScreenInformationProvider(Context context) {
        this.context = context;
    }

    public String getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public int getScreenDensity() {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}

/*
 * Reads the app's own version name from its installed package info, and wraps the checked lookup
 * failure in an unchecked IllegalStateException so callers need no try block.
 */
package com.meltarix.portal.trackingcrashes.sentry.provider;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApplicationInformationProvider {

    private final Context context;

    public ApplicationInformationProvider(Context context) {
        this.context = context;
    }

    public String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Guesses whether the device is rooted by checking a fixed list of su binary and Superuser app
 * paths, and returns true at the first path that exists.
 */
package com.meltarix.portal.trackingcrashes.sentry.provider;

import java.io.File;

public class RootInformationProvider {

    private static final String[] SU_PATHS = {
        "/system/bin/su",
        "/system/xbin/su",
        "/sbin/su",
        "/system/app/Superuser.apk",
    };

    public boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Reports the battery charge as a whole percentage from the sticky battery broadcast, and returns
 * -1 whenever the level can't be known.
 */
package com.meltarix.portal.trackingcrashes.sentry.provider;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryInformationProvider {

    private final Context context;

    public BatteryInformationProvider(Context context) {
        this.context = context;
    }

    public int getBatteryLevel() {
        // A null receiver registers nothing and only returns the last sticky battery intent, or
        // null if there is none.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return -1;
        }
        // Integer math truncates: level 45 of scale 50 gives 90, and level 2 of scale 3 gives 66.
        return level * 100 / scale;
    }
}

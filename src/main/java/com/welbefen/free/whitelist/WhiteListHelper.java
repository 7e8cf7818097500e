package com.welbefen.free.whitelist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Checks and asks that the app be left out of battery optimization, so that its alarms and
 * services run in the background.
 */
public class WhiteListHelper {

    /** MainActivity.onActivityResult waits for this request code. */
    public static final int IGNORE_BATTERY_OPTIMIZATION_REQUEST_CODE = 22;

    public boolean canRunInBackground(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // True only after the user has allowed the exemption for this package.
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public void launchIgnoreBatteryOptimization(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The request action needs the package: uri naming this app, or the system has nothing to
        // ask about.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, IGNORE_BATTERY_OPTIMIZATION_REQUEST_CODE);
    }
}

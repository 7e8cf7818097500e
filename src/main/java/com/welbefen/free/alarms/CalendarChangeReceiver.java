/*
 * On any broadcast, recomputes the next backup alarm through CalendarBackupAlarmBusiness while
 * holding a partial wake lock. The finally releases the lock even if that call throws, and
 * onReceive catches any exceptions.
 */
package com.welbefen.free.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.welbefen.free.model.CalendarBackupAlarmBusiness;

public class CalendarChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            performCalendarChangeReceiveActions(context);

        } catch (Exception e) {
        }
    }

    private void performCalendarChangeReceiveActions(Context context) {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AppName:CalendarChangeReceiver");

        try {

            // The lock is acquired without a timeout, so only the release in finally ends it.
            wakeLock.acquire();

            new CalendarBackupAlarmBusiness().processNextBackupAlarm(context);

        } catch (Exception e) {
        } finally {
            wakeLock.release();
        }

    }
}

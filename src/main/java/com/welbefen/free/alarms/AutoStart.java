/*
 * Restores scheduled work after a device boot or a change of the system clock. onReceive filters
 * the action. performAutoStartActions then holds a partial wake lock while it reschedules alarms,
 * the next backup alarm and calendar sync, and initializes marks after boot actions only.
 */
package com.welbefen.free.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.welbefen.free.model.AlarmBusiness;
import com.welbefen.free.model.CalendarBackupAlarmBusiness;
import com.welbefen.free.model.CalendarEventActionsBusiness;
import com.welbefen.free.model.SyncCalendarBusiness;

public class AutoStart extends BroadcastReceiver {

    private static final String BOOT_COMPLETED_ACTION = "android.intent.action.BOOT_COMPLETED";
    private static final String QUICK_BOOT_COMPLETED_ACTION = "android.intent.action.QUICKBOOT_POWERON";
    private static final String HTC_QUICK_BOOT_COMPLETED_ACTION = "com.htc.intent.action.QUICKBOOT_POWERON";
    private static final String TIME_SET_ACTION = "android.intent.action.TIME_SET";

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            if (isBootAction(intent.getAction()) || intent.getAction().equals(TIME_SET_ACTION)) {
                performAutoStartActions(context, intent.getAction());
            }

        } catch (Exception e) {
        }

    }

    /**
     * Accepts the standard boot action and two quick-boot variants; calling equals on the constant
     * gives false for a null action.
     */
    private boolean isBootAction(String action) {

        return BOOT_COMPLETED_ACTION.equals(action) ||
                QUICK_BOOT_COMPLETED_ACTION.equals(action) ||
                HTC_QUICK_BOOT_COMPLETED_ACTION.equals(action);
    }

    private void performAutoStartActions(Context context, String action) {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AppName:AutoStart");

        try {

            // The wake lock keeps the CPU running until the rescheduling calls return, and the
            // finally releases it even when a call throws.
            wakeLock.acquire();

            // All the steps share one try, so an exception in any step skips the steps after it.
            new AlarmBusiness().RescheduleAlarms(context);

            new CalendarBackupAlarmBusiness().processNextBackupAlarm(context);

            new SyncCalendarBusiness().rescheduleSync(context);

            // Marks are initialized after boot but not after a clock change.
            if (isBootAction(action)) new CalendarEventActionsBusiness().initializeMarks(context);

        } catch (Exception e) {
        } finally {
            wakeLock.release();
        }

    }
}

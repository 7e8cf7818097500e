/*
 * Turns a backup alarm broadcast into event actions. For the BACKUP_ALARM action carrying a
 * positive alarmTime extra, it wraps that time in an AroundNowDto and hands it to
 * CalendarEventActionsBusiness.
 */
package com.welbefen.free.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbefen.free.model.AroundNowDto;
import com.welbefen.free.model.CalendarEventActionsBusiness;

public class BackupAlarmReceiver extends BroadcastReceiver {

    public static final String BACKUP_ALARM_ACTION = "com.welbefen.free.alarms.BACKUP_ALARM";
    public static final String KEY_ALARM_TIME_EXTRA = "alarmTime";

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            if (intent.getAction().equalsIgnoreCase(BACKUP_ALARM_ACTION) && intent != null && intent.hasExtra(KEY_ALARM_TIME_EXTRA)) {

                long alarmTime = intent.getLongExtra(KEY_ALARM_TIME_EXTRA, 0);

                // getLongExtra returns the default 0 when the extra is not a long, so such intents
                // are skipped along with non-positive times.
                if (alarmTime > 0) {

                    AroundNowDto aroundNowDto = new AroundNowDto();
                    aroundNowDto.setAlarmTime(alarmTime);

                    new CalendarEventActionsBusiness().performEventReceiverActions(context, aroundNowDto);
                }
            }
        } catch (Exception e) {
        }

    }

}

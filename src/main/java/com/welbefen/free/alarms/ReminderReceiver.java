/*
 * Handles the calendar provider's event reminder broadcast. When the broadcast carries a positive
 * alarmTime extra, that time goes into an AroundNowDto passed to CalendarEventActionsBusiness, the
 * same path BackupAlarmReceiver uses for its backup alarms.
 */
package com.welbefen.free.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.welbefen.free.model.AroundNowDto;
import com.welbefen.free.model.CalendarEventActionsBusiness;

public class ReminderReceiver extends BroadcastReceiver {

    /**
     * Same key string as BackupAlarmReceiver.KEY_ALARM_TIME_EXTRA, kept private here.
     */
    private static final String KEY_ALARM_TIME_EXTRA = "alarmTime";

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            if (intent.getAction().equalsIgnoreCase(CalendarContract.ACTION_EVENT_REMINDER) && intent != null && intent.hasExtra(KEY_ALARM_TIME_EXTRA)) {

                long alarmTime = intent.getLongExtra(KEY_ALARM_TIME_EXTRA, 0);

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
